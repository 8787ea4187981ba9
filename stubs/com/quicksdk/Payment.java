/*
 * Part of the QuickSDK stand-in (the channel SDK's sign-in and billing services are not rebuilt here).
 * No money is taken here: every order is logged and answered unpaid.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment instance = new Payment();

    public static Payment getInstance() {
        return instance;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.i(QuickSDK.TAG, "pay " + orderInfo + " role: " + roleInfo + " -> unpaid");
        // onFailed fires before pay returns, and onSuccess or onCancel never fire.
        QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "");
    }
}
