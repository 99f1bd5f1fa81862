/*
 * The answer to completing or acting on an advertisement, carrying the participation details.
 */
package com.ralnezo.sdk.model;

public class RewardResponse extends GadResponse {
    private Participation participation;

    public Participation getParticipation() {
        return participation;
    }
}
