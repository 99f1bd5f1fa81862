/*
 * Keeps one GadRepository for the whole process, created when the class loads. init forwards the
 * host's settings to it and, when debug is true, then calls useDebugServer; getRepository hands
 * out that same instance.
 */
package com.ralnezo.sdk;

import android.content.Context;

import com.ralnezo.sdk.repo.GadRepository;

/**
 * The SDK's entry: a host app calls init first; the screens reach the one repository through
 * getRepository.
 */
public class Gad {
    private static final GadRepository sRepository = new GadRepository();

    public static void init(Context context, String mediaKey, String userId, boolean debug) {
        sRepository.init(context, mediaKey, userId, debug);
        if (debug)
            sRepository.useDebugServer(context, true);
    }

    public static GadRepository getRepository() {
        return sRepository;
    }
}
