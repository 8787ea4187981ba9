/*
 * Part of the QuickSDK stand-in (the channel SDK's sign-in and billing services are not rebuilt here).
 * The channel type is 0 unless a test sets another; no extra function is supported.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

public class Extend {
    private static final Extend instance = new Extend();

    /** The channel the game runs on; a test sets it to play another channel. */
    public int channelType = 0;

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return channelType;
    }

    public boolean isFunctionSupported(int functionType) {
        return false;
    }

    public void callFunction(Activity activity, int functionType) {
        Log.i(QuickSDK.TAG, "callFunction " + functionType);
    }
}
