/*
 * Holds ad-unit lists that Gson parses from JSON, one list per placement: banner, home-screen
 * interstitial, interstitial and two native placements. Each list element is a small bean with ad,
 * appid, id and quantity. The @SerializedName annotations tie JSON keys to fields, and keys
 * without an annotation match the field name as written. A key missing from the JSON leaves its
 * list null, so callers must check for null before iterating.
 */
package com.fendarex.lockscreen12.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdmobTrack {
    /**
     * Read from the JSON key "banner", because Gson uses the field name when no annotation is
     * present.
     */
    private List<BannerBean> banner;
    @SerializedName("home_interstitial")
    private List<InterstitialBean> homeInterstitial;
    private List<InterstitialBean> interstitial;
    @SerializedName("native_11")
    private List<NativeBean> native11;
    /**
     * The JSON key native is a Java keyword and can't be a field name, so the field has another
     * name and the annotation maps it back.
     */
    @SerializedName("native")
    private List<NativeBean> nativeX;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public List<InterstitialBean> getHomeInterstitial() {
        return homeInterstitial;
    }

    public List<InterstitialBean> getInterstitial() {
        return interstitial;
    }

    public List<NativeBean> getNative11() {
        return native11;
    }

    public List<NativeBean> getNativeX() {
        return nativeX;
    }

    public void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    public void setHomeInterstitial(List<InterstitialBean> homeInterstitial) {
        this.homeInterstitial = homeInterstitial;
    }

    public void setInterstitial(List<InterstitialBean> interstitial) {
        this.interstitial = interstitial;
    }

    public void setNative11(List<NativeBean> native11) {
        this.native11 = native11;
    }

    public void setNativeX(List<NativeBean> nativeX) {
        this.nativeX = nativeX;
    }

    /**
     * Element of both the interstitial and home_interstitial lists; BannerBean and NativeBean
     * below carry the same four fields as separate types.
     */
    public static class InterstitialBean {
        private String ad;
        private String appid;
        private String id;
        /**
         * A primitive, so when the JSON omits quantity it stays 0 instead of null.
         */
        private int quantity;

        public String getAd() {
            return ad;
        }

        public String getAppid() {
            return appid;
        }

        public String getId() {
            return id;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setAd(String ad) {
            this.ad = ad;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * Element of the banner list only.
     */
    public static class BannerBean {
        private String ad;
        private String appid;
        private String id;
        private int quantity;

        public String getAd() {
            return ad;
        }

        public String getAppid() {
            return appid;
        }

        public String getId() {
            return id;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setAd(String ad) {
            this.ad = ad;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * Element type shared by the native and native_11 lists.
     */
    public static class NativeBean {
        private String ad;
        private String appid;
        private String id;
        private int quantity;

        public String getAd() {
            return ad;
        }

        public String getAppid() {
            return appid;
        }

        public String getId() {
            return id;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setAd(String ad) {
            this.ad = ad;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }
}
