// Stand-in for Facebook Audience Network (AdError): an ad service whose served AAR needs Google
// artifacts that are not served. Loads always end with the no-fill error.
package com.facebook.ads;

/**
 * Why an ad load failed.
 */
public class AdError {

    static final AdError NO_FILL = new AdError("No fill");

    /**
     * Only a message is kept; the library's AdError also carries an error code.
     */
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
