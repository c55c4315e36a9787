/*
 * Reads the JSON asset umeng_config into one string and pulls app_key, channel and push_secret
 * from it into a TrackInfo. readConfig calls readAsset, which opens the asset and hands the stream
 * to readStream to join its lines. Each failure along that path is printed and swallowed, so
 * readConfig always returns a TrackInfo, possibly with empty fields.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class UmengConfigReader {

    /**
     * Holds the three values readConfig found. Only the key and the channel have getters; toString
     * prints all three.
     */
    public static class TrackInfo {
        private String appKey;
        private String channel;
        private String pushSecret;

        public TrackInfo(String appKey, String channel, String pushSecret) {
            this.appKey = appKey;
            this.channel = channel;
            this.pushSecret = pushSecret;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getChannel() {
            return channel;
        }


        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("UMTrack{");
            sb.append("appKey='").append(appKey).append('\'');
            sb.append(", channel='").append(channel).append('\'');
            sb.append(", pushSecret='").append(pushSecret).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * The keys are read in order, and getString throws when a key is missing, which stops the
     * rest. So if channel is absent, push_secret stays empty even when present, while app_key
     * keeps its value. Text that is not valid JSON, including an empty string, leaves all three
     * fields empty.
     */
    public static TrackInfo readConfig(Context context) {
        String configJson = readAsset(context, "umeng_config");
        String appKey = "";
        String channel = "";
        String pushSecret = "";
        try {
            appKey = new JSONObject(configJson).getString("app_key");
            channel = new JSONObject(configJson).getString("channel");
            // An empty channel falls back to the package name, so "channel": "" yields the app's
            // own package name.
            channel = channel.length() == 0 ? context.getPackageName() : channel;
            pushSecret = new JSONObject(configJson).getString("push_secret");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new TrackInfo(appKey, channel, pushSecret);
    }

    /**
     * If opening the asset fails, iStream stays null and readStream still runs. The
     * InputStreamReader constructor then throws on null, readStream catches it, and the result is
     * an empty string.
     */
    private static String readAsset(Context context, String fileName) {
        InputStream iStream = null;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            iStream = assetManager.open(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return readStream(iStream);
    }

    private static String readStream(InputStream iStream) {
        String jsonString = "";
        InputStreamReader isReader = null;
        BufferedReader bReader = null;
        try {
            isReader = new InputStreamReader(iStream);
            bReader = new BufferedReader(isReader);
            String inputString;
            // readLine drops line terminators, so the lines are joined directly. JSON needs no
            // newlines between tokens, so the joined text parses the same way.
            while ((inputString = bReader.readLine()) != null) {
                jsonString = jsonString + inputString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure in one does not skip the others.
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isReader != null) {
                try {
                    isReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonString;
    }
}
