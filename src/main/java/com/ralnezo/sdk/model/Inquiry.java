package com.ralnezo.sdk.model;

/**
 * A received inquiry.
 */
public class Inquiry {
}
