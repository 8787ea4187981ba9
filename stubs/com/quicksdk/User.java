/*
 * Part of the QuickSDK stand-in (the channel SDK's sign-in and billing services are not rebuilt here).
 * Signing in shows a small dialog with an account field; the account signs in as it is typed.
 */
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();

    public static User getInstance() {
        return instance;
    }

    /**
     * The token here is a fresh random UUID rather than one QuickSDK issues, the user name equals
     * the typed uid, and no channel login screen appears.
     */
    public void login(Activity activity) {
        final EditText account = new EditText(activity);
        account.setHint("account");
        new AlertDialog.Builder(activity)
                .setTitle("QuickSDK")
                .setView(account)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String uid = account.getText().toString().trim();
                        if (uid.isEmpty()) {
                            QuickSDK.getInstance().loginNotifier.onFailed("empty account", "");
                        } else {
                            String token = UUID.randomUUID().toString();
                            QuickSDK.getInstance().loginNotifier.onSuccess(new UserInfo(uid, uid, token));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QuickSDK.getInstance().loginNotifier.onCancel();
                    }
                })
                .show();
    }

    public void logout(Activity activity) {
        Log.i(QuickSDK.TAG, "logout");
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        Log.i(QuickSDK.TAG, "setGameRoleInfo " + roleInfo + " create=" + isCreate);
    }
}
