/*
 * The answer to submitting a join: the join record and its participation details, along with code
 * and message.
 */
package com.ralnezo.sdk.model;

public class JoinResponse extends GadResponse {
    private Join join;
    private Participation participation;

    public Join getJoin() {
        return join;
    }

    public Participation getParticipation() {
        return participation;
    }
}
