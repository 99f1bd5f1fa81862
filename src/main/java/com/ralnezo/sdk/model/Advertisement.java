/*
 * Holds one advertisement's key, title and page address, read through getters only;
 * GadPerformFragment passes the key back when it loads and completes the advertisement.
 */
package com.ralnezo.sdk.model;

public class Advertisement {
    private String key;
    private String title;
    /**
     * The page the perform screen opens.
     */
    private String url;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
