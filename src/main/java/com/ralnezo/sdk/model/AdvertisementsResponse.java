/*
 * A server answer with the advertisement list and the point unit's name, on top of GadResponse's
 * code and message.
 */
package com.ralnezo.sdk.model;

import java.util.ArrayList;

public class AdvertisementsResponse extends GadResponse {
    /**
     * The name of the media's point unit.
     */
    private String unit;
    private ArrayList<Advertisement> items;

    public String getUnit() {
        return unit;
    }

    public ArrayList<Advertisement> getItems() {
        return items;
    }
}
