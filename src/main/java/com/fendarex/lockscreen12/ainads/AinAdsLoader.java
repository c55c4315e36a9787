/*
 * Fetches a list of ads from the first URL in a bundled config asset, and falls back to a bundled
 * ad asset when there is no URL or the request fails. Both sources are JSON arrays parsed with
 * Gson, and every path removes entries whose pkn equals the running app's package name. Results go
 * to the caller's AinCallback. The network path reports on OkHttp's callback thread, while the
 * no-URL path reports synchronously on the calling thread.
 */
package com.fendarex.lockscreen12.ainads;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AinAdsLoader {

    /**
     * Parses the bundled ad asset. If the asset text is empty, Gson yields null and the loop
     * throws; the catch turns that into an empty list, as it does for malformed JSON.
     */
    private static List<AinAd> getDefaultAinAds(Context context) {
        try {
            String assetText = getTextFromAssets(context, "ainads.zz");
            List<AinAd> ads = new ArrayList<>();
            Type type = new TypeToken<ArrayList<AinAd>>() {
            }.getType();
            List<AinAd> assetAds = new Gson().fromJson(assetText, type);
            for (AinAd ad : assetAds) {
                if (!TextUtils.equals(context.getPackageName(), ad.getPkn())) {
                    ads.add(ad);
                }
            }
            return ads;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the asset's lines joined with no separator, or an empty string if the asset can't be
     * opened. The finally block closes each stream it managed to create.
     */
    private static String getTextFromAssets(Context context, String fileName) {
        String result = "";
        InputStream is = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        try {
            is = context.getResources().getAssets().open(fileName);
            streamReader = new InputStreamReader(is);
            reader = new BufferedReader(streamReader);
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                result += tempString;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the URL entries from the config asset, or an empty list when the asset is empty or
     * parsing throws.
     */
    private static List<AinUrl> getUrls(Context context) {
        try {
            String assetText = getTextFromAssets(context, "ainads_config.zz");
            Type type = new TypeToken<ArrayList<AinUrl>>() {
            }.getType();
            List<AinUrl> urls = new Gson().fromJson(assetText, type);
            if (urls != null) {
                return urls;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new ArrayList<>();
    }

    public static void loadAinAds(final Context context, final AinCallback callback) {
        List<AinUrl> urls = getUrls(context);
        // Only the first config entry is used; any later URLs are ignored.
        if (urls.size() > 0) {
            final String url = urls.get(0).getUrl();
            OkHttpClient client = new OkHttpClient.Builder().build();
            Request request = new Request.Builder().url(url).get().build();
            // enqueue returns at once, and exactly one of the two callbacks below runs later on an
            // OkHttp worker thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        // A network failure reports an empty url together with the bundled ads, so
                        // callers can tell this fallback apart from a network result.
                        callback.onComplete("", getDefaultAinAds(context));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    List<AinAd> ads = new ArrayList<>();
                    try {
                        // Any status other than 200 leaves ads empty but still reports the real
                        // url, unlike onFailure.
                        if (response.code() == 200) {
                            String result = response.body().string();
                            Type type = new TypeToken<ArrayList<AinAd>>() {
                            }.getType();
                            List<AinAd> netAds = new Gson().fromJson(result, type);
                            for (AinAd netAd : netAds) {
                                if (!TextUtils.equals(context.getPackageName(), netAd.getPkn())) {
                                    ads.add(netAd);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Running in finally closes the response and guarantees one callback even
                        // if string() or parsing throws. In that case the list holds whatever was
                        // added before the exception.
                        response.close();
                        if (callback != null) {
                            callback.onComplete(url, ads);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                // Without a config URL the callback fires synchronously, before loadAinAds
                // returns.
                callback.onComplete("", getDefaultAinAds(context));
            }
        }
    }
}
