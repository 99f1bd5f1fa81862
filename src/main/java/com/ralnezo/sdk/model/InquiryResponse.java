/*
 * A server answer carrying the received inquiry along with the shared code and message.
 */
package com.ralnezo.sdk.model;

public class InquiryResponse extends GadResponse {
    private Inquiry inquiry;

    public Inquiry getInquiry() {
        return inquiry;
    }
}
