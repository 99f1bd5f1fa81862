/*
 * The answer to a mission submission; it adds nothing to the code and message.
 */
package com.ralnezo.sdk.model;

public class MissionResponse extends GadResponse {
}
