/*
 * A server answer carrying the user's missions, plus the shared code and message.
 */
package com.ralnezo.sdk.model;

import java.util.ArrayList;

public class MissionListResponse extends GadResponse {
    private ArrayList<Mission> items;

    public ArrayList<Mission> getItems() {
        return items;
    }
}
