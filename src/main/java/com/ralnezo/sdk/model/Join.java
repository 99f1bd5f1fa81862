/*
 * Pairs an advertisement with the user's join status for it, as listed in a join list answer.
 */
package com.ralnezo.sdk.model;

public class Join {
    private Advertisement advertisement;
    /**
     * 1 once the advertisement is complete.
     */
    private int status;

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public int getStatus() {
        return status;
    }
}
