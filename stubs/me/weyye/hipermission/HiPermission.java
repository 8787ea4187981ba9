/*
 * Part of a small working replacement for the HiPermission library, which no registry serves.
 * When a permission is missing, a dialog explains it; its positive button asks the system for the
 * missing permissions and reports each item once the system has answered and the activity is back.
 */
package me.weyye.hipermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which shows its own dialog with each item's icon and requests from its own
 * activity, this uses a plain AlertDialog of item names, never shows icons and requests through
 * the given activity; with a context that is not an activity, items are reported without any
 * request.
 */
public class HiPermission {
    private static final int REQUEST_CODE = 0x4850;

    private final Context mContext;
    private String mTitle;
    private String mMsg;
    private List<PermissionItem> mItems = new ArrayList<PermissionItem>();
    private int mAnimStyle;
    private int mStyle;

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        mTitle = title;
        return this;
    }

    public HiPermission msg(String msg) {
        mMsg = msg;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        mItems = items;
        return this;
    }

    public HiPermission animStyle(int animStyle) {
        mAnimStyle = animStyle;
        return this;
    }

    public HiPermission style(int style) {
        mStyle = style;
        return this;
    }

    public void checkMutiPermission(final PermissionCallback callback) {
        if (missingPermissions().isEmpty()) {
            callback.onFinish();
            return;
        }
        StringBuilder message = new StringBuilder(mMsg);
        for (PermissionItem item : mItems) {
            message.append('\n').append(item.name);
        }
        AlertDialog dialog = new AlertDialog.Builder(mContext, mStyle)
                .setTitle(mTitle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request(callback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onClose();
                    }
                })
                .create();
        dialog.getWindow().setWindowAnimations(mAnimStyle);
        dialog.show();
    }

    private void request(final PermissionCallback callback) {
        List<String> missing = missingPermissions();
        if (missing.isEmpty() || !(mContext instanceof Activity)) {
            report(callback);
            return;
        }
        // The system's prompt covers the activity; its answer is in once the activity is resumed.
        final Activity activity = (Activity) mContext;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed == activity) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    report(callback);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    private void report(PermissionCallback callback) {
        boolean allGranted = true;
        for (int i = 0; i < mItems.size(); i++) {
            String permission = mItems.get(i).permission;
            if (isGranted(permission)) {
                callback.onGuarantee(permission, i);
            } else {
                allGranted = false;
                callback.onDeny(permission, i);
            }
        }
        if (allGranted) {
            callback.onFinish();
        }
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<String>();
        for (PermissionItem item : mItems) {
            if (!isGranted(item.permission)) {
                missing.add(item.permission);
            }
        }
        return missing;
    }

    private boolean isGranted(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
