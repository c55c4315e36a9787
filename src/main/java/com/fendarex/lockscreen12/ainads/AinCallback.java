/*
 * Receives a finished ad load: its source url and the filtered ads.
 */
package com.fendarex.lockscreen12.ainads;

import java.util.List;

public interface AinCallback {
    void onStart(String url);

    void onComplete(String url, List<AinAd> ads);
}
