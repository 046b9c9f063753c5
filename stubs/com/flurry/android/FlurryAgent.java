/*
 * Stand-in for com.flurry.android.FlurryAgent, the Flurry analytics SDK entry point (no registry
 * serves it). It does nothing: no session is recorded and nothing is sent anywhere.
 * Caller: com.mitavik.mobile.bcr.FlurryBCRActivityBase (onStartSession, onEndSession).
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    /** Would start an analytics session for {@code apiKey}; does nothing here. */
    public static void onStartSession(Context context, String apiKey) {
    }

    /** Would end the analytics session; does nothing here. */
    public static void onEndSession(Context context) {
    }
}
