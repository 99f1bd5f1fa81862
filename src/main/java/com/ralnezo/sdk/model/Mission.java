/*
 * Pairs an advertisement with the review state of the user's mission submission for it;
 * MissionAdapter reads both.
 */
package com.ralnezo.sdk.model;

public class Mission {
    private Advertisement advertisement;
    /**
     * 0 while the submission is reviewed, 1 once it is accepted.
     */
    private int status;

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public int getStatus() {
        return status;
    }
}
