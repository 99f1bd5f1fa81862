/*
 * A server answer carrying the user's rewards, plus the shared code and message.
 */
package com.ralnezo.sdk.model;

import java.util.ArrayList;

public class RewardListResponse extends GadResponse {
    private ArrayList<Reward> items;

    public ArrayList<Reward> getItems() {
        return items;
    }
}
