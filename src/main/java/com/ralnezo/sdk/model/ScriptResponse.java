/*
 * The answer to the script, prepare and setup calls; it carries only the code and message.
 */
package com.ralnezo.sdk.model;

public class ScriptResponse extends GadResponse {
}
