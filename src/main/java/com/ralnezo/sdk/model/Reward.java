/*
 * Pairs an advertisement with the points the user earned from it.
 */
package com.ralnezo.sdk.model;

public class Reward {
    private Advertisement advertisement;
    private int point;

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public int getPoint() {
        return point;
    }
}
