/*
 * A server answer carrying the user's joins, plus the shared code and message.
 */
package com.ralnezo.sdk.model;

import java.util.ArrayList;

public class JoinListResponse extends GadResponse {
    private ArrayList<Join> items;

    public ArrayList<Join> getItems() {
        return items;
    }
}
