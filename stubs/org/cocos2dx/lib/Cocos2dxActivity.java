/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here). The game's Lua scripts
 * run on the engine's GL thread; there is no GL thread here, so tasks for it run on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Unlike the engine's, onCreate here creates no GL view.
 */
public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
