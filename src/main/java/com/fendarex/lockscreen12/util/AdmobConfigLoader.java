/*
 * Supplies an AdmobTrack parsed from JSON. It prefers a copy cached under the app's files
 * directory and falls back to a bundled asset. loadAdmobTrack reads the cache when it holds at
 * least 10 bytes and starts a background refresh once the file is over ten minutes old. With no
 * usable cache it parses the asset and starts a refresh. syncFromServer takes its URL from the
 * "admob" field of the bundled ad_config.json, downloads with OkHttp off the calling thread and
 * swaps the result into the cache, so a refresh only affects later calls.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.fendarex.lockscreen12.model.AdmobTrack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobConfigLoader {
    public static AdmobTrack loadAdmobTrack(Context context) {
        String jsonString;
        String cacheFolder = context.getFilesDir() + File.separator + "admob";
        File file = new File(cacheFolder + File.separator + "admob_default.json");
        // A file shorter than 10 bytes, such as the empty one a sync creates before its download
        // lands, is treated as absent.
        if (file.exists() && file.length() >= 10) {
            // 10分鐘更新一次
            if ((System.currentTimeMillis() - file.lastModified()) > 1000 * 60 * 10) {
                // The download runs asynchronously, so this call still reads the old file. A file
                // last modified 11 minutes ago, more than 600000 ms, is read now, and the new copy
                // is used on a later call.
                syncFromServer(context.getApplicationContext());
            }
            // readFile returns "" when the file can't be opened, which the length check below
            // catches.
            jsonString = readFile(file);
            // 如果從本地文件讀取失敗
            if (jsonString.length() < 10) {
                jsonString = readAsset(context, "admob" + File.separator + "admob_default.json");
            }
        } else {
            jsonString = readAsset(context, "admob" + File.separator + "admob_default.json");
            syncFromServer(context.getApplicationContext());
        }
        try {
            // Malformed JSON throws here and is logged, and the method then returns null, so
            // callers must handle null.
            return new Gson().fromJson(jsonString, AdmobTrack.class);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return null;
    }

    /**
     * If the asset can't be opened, the null stream makes the InputStreamReader constructor throw
     * inside readStream, so a missing asset yields "".
     */
    public static String readAsset(Context context, String path) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(path);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return readStream(inputStream);
    }

    private static String readFile(File file) {
        try {
            return readStream(new FileInputStream(file));
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return "";
    }

    /**
     * Joins lines with no separator, which drops line breaks; that is harmless for JSON unless a
     * string value spans lines. Decoding uses the platform default charset. Every stream that was
     * created is closed even when reading fails.
     */
    private static String readStream(InputStream inputStream) {
        String s = "";
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                s += line;
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        }
        return s;
    }

    private static void syncFromServer(final Context context) {
        String url = readAdConfig(context);
        Log.e("AdmobUtil", "sync: " + url);
        // The URL is empty when the config asset is missing or malformed, or has no "admob" key
        // (optString gives ""), and then no request is made.
        if (TextUtils.isEmpty(url))
            return;
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        Request request = new Request.Builder().url(url).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        File cacheFolder = new File(context.getFilesDir(), "admob");
                        if (!cacheFolder.exists())
                            cacheFolder.mkdir();
                        File localCacheFile = new File(cacheFolder, "admob_default.json");
                        if (!localCacheFile.exists()) {
                            // An empty cache file created here exists but stays under 10 bytes, so
                            // loadAdmobTrack keeps using the asset until the rename lands.
                            localCacheFile.createNewFile();
                        }
                        if (response.body() != null) {
                            InputStream is = response.body().byteStream();
                            FileOutputStream os = null;
                            File downloadFile = new File(cacheFolder, "admob_default.json.download");
                            try {
                                // The download goes to its own file and replaces the cache only
                                // once complete, so a download that breaks off leaves the cache
                                // as it was.
                                os = new FileOutputStream(downloadFile);
                                int length;
                                byte[] buffer = new byte[1024];
                                // read returns -1 at end of stream, which ends the loop; each pass
                                // copies up to 1024 bytes.
                                while ((length = is.read(buffer)) > 0) {
                                    os.write(buffer, 0, length);
                                }
                                os.flush();
                                // Closing before the rename puts every byte on disk first. On the
                                // device's Linux file system the rename replaces the existing
                                // cache file in one step.
                                os.close();
                                downloadFile.renameTo(localCacheFile);
                            } catch (Exception ex) {
                                ThrowableExtension.printStackTrace(ex);
                            } finally {
                                if (os != null)
                                    os.close();
                                if (is != null)
                                    is.close();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                } finally {
                    // Closes the response on every path, which releases the connection back to
                    // OkHttp.
                    response.close();
                }
            }
        });
    }

    /**
     * Reads the bundled config and returns its "admob" URL, or "" if the asset can't be parsed.
     */
    private static String readAdConfig(Context context) {
        String localConfig = readAsset(context, "admob" + File.separator + "ad_config.json");
        try {
            JSONObject jsonObject = new JSONObject(localConfig);
            return jsonObject.optString("admob");
        } catch (JSONException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return "";
    }
}
