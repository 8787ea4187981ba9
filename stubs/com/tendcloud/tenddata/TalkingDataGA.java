/*
 * Stand-in for the TalkingData game analytics SDK (an outside service, not rebuilt here): it only logs.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TalkingDataGA {

    public static void init(Context context, String appId, String channelId) {
        Log.i("TalkingDataGA", "init appId=" + appId + " channelId=" + channelId);
    }
}
