/*
 * Asks for runtime permissions through the HiPermission dialog in two places: a microphone request
 * from the game activity, and a splash-screen request that moves the app on to AppActivity once
 * finished. The static mActivity set by init is the only link to the game screen, so init must run
 * before applyVoicePerrmission. The voice request is made only for channel types accepted by
 * containOPPOChannel, and its callbacks record the outcome in the shared isApply flag. On the
 * splash path, onFinish hands control to redirectTo, which starts the game screen and then closes
 * the splash screen.
 */
package com.lorvevio.chuangqi.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.cy.lhhc.R;
import com.quicksdk.Extend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SplashActivity;

public class PermissionUtils {
    public static final String TAG = "PermissionUtils";

    private static PermissionUtils permissionUtils;

    /**
     * Lazily creates one shared instance. It is synchronized so that two threads calling at once
     * cannot each build one. Every other member is static, so the instance carries no state.
     */
    public static synchronized PermissionUtils getInstance() {
        if (permissionUtils == null) {
            permissionUtils = new PermissionUtils();
        }
        return permissionUtils;
    }

    /**
     * Set only by init. applyVoicePerrmission reads it for its strings and dialog context, so on
     * that path it fails with a null pointer if init was never called.
     */
    private static AppActivity mActivity;


    public static void init(AppActivity appActivity) {
        mActivity = appActivity;
    }
    /**
     * True only after the voice dialog's onFinish. Close, deny and onGuarantee all set it back to
     * false.
     */
    private static Boolean isApply = false;
    /**
     *  申请录音权限
     */
    public static void applyVoicePerrmission() {
        if (true == PermissionUtils.containOPPOChannel()) {
            // On these API levels the method returns without showing anything, leaving isApply
            // unchanged.
            if (Build.VERSION.SDK_INT < 23) {
                return;
            }
            //Android6.0开始需要动态申请权限
            List<PermissionItem> permissonItems = new ArrayList<PermissionItem>();
            // A single item: the microphone permission with its label and icon. The list is what
            // HiPermission checks and asks for.
            permissonItems.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, mActivity.getString(R.string.permission_voice), R.drawable.permission_ic_sensors));
            HiPermission.create(mActivity)
                    .title(mActivity.getString(R.string.permission_cus_title))
                    .permissions(permissonItems)
                    .msg(mActivity.getString(R.string.permission_cus_voice))
                    .animStyle(R.style.PermissionAnimModal)
                    .style(R.style.PermissionDefaultGreenStyle)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                            Log.i("PermissionUtils", "onClose");
                            isApply = false;
                            Log.e(TAG, "isApply:" + String.valueOf(isApply));
                        }

                        @Override
                        public void onFinish() {
                            isApply = true;
                            Log.e(TAG, "isApply:" + String.valueOf(isApply));
                        }

                        @Override
                        public void onDeny(String permission, int position) {

                            Log.i("PermissionUtils", "onDeny");
                            isApply = false;
                            Log.e(TAG, "isApply:" + String.valueOf(isApply));
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            Log.i("PermissionUtils", "onGuarantee");
                            isApply = false;
                            Log.e(TAG, "isApply:" + String.valueOf(isApply));
                        }

                    });
        }

    }
    /**
     * 判断渠道是否是OPPO
     */
    public static Boolean containOPPOChannel() {
        // Channel types are compared as text. The number from getChannelType is turned into a
        // string and matched exactly against each comma-separated entry, so a type of 23 matches
        // but 230 does not.
        String str = "23,0"; //OPPO
        String type = String.valueOf(Extend.getInstance().getChannelType());
        boolean isContain = Arrays.asList(str.split(",")).contains(type);
        Log.e(TAG, String.valueOf(isContain));
        return isContain;
    }
    /**
     * Unlike the voice request, this takes its permission list from the caller and runs on any API
     * level. Only onFinish moves on; close, deny and the per-item callbacks just log, so the
     * splash screen stays open in those cases.
     */
    public static void dealSplashPermission(List<PermissionItem> permissonItems, Context context, SplashActivity activity) {
        Log.e(TAG,"chuanqi : dealSplashPermission" + System.currentTimeMillis());
        HiPermission.create(context)
                .title(context.getString(R.string.permission_cus_title))
                .permissions(permissonItems)
                .msg(context.getString(R.string.permission_cus_msg))
                .animStyle(R.style.PermissionAnimModal)
                .style(R.style.PermissionDefaultGreenStyle)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Log.i("PermissionUtils", "onClose");
                    }

                    @Override
                    public void onFinish() {
                        Log.e(TAG,"Channel : dealSplashPermission onFinish " + System.currentTimeMillis());
                        // Waits 100 ms before leaving the splash screen. new Handler() binds to
                        // the looper of the thread running onFinish, so that thread must have one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                redirectTo(activity);
                            }
                        }, 100);
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Log.i("PermissionUtils", "onDeny");
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Log.i("PermissionUtils", "onGuarantee");
                    }

                });
    }
    /**
     * The game activity is started before the splash activity finishes, and
     * DeviceUtils.trySaveDeviceIdWithRandom is called in between.
     */
    public static void redirectTo(SplashActivity activity) {
        Intent intent = new Intent(activity, AppActivity.class);
        activity.startActivity(intent);
        DeviceUtils.trySaveDeviceIdWithRandom();
        activity.finish();
    }
}
