// Stand-in for Google Mobile Ads (AdRequest): an ad service that is not served. A request carries
// nothing, as no load can succeed.
package com.google.android.gms.ads;

/**
 * One ad request, built with {@link Builder}.
 */
public class AdRequest {

    /**
     * The error code every load reports: no ad to show.
     */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The device id is dropped; the library would mark that device to receive test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
