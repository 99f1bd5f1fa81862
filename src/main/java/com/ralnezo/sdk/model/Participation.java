/*
 * Holds a single participation value, filter1, returned with join and reward answers.
 */
package com.ralnezo.sdk.model;

public class Participation {
    private String filter1;

    public String getFilter1() {
        return filter1;
    }
}
