// Stand-in for Facebook Audience Network (Ad): an ad service whose served AAR needs Google
// artifacts that are not served. No ad is ever delivered.
package com.facebook.ads;

/**
 * An ad as the listener callbacks name it.
 */
public interface Ad {
}
