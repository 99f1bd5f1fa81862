/*
 * A server answer carrying a single advertisement along with GadResponse's code and message.
 */
package com.ralnezo.sdk.model;

public class AdvertisementResponse extends GadResponse {
    private Advertisement advertisement;

    public Advertisement getAdvertisement() {
        return advertisement;
    }
}
