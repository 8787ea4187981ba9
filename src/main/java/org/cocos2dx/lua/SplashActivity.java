/*
 * Asks for external storage write access before the game starts. One PermissionItem with its
 * prompt text and icon goes to PermissionUtils.dealSplashPermission, with this activity as both
 * arguments. StartTest shows that accepting starts AppActivity and finishes the splash, while
 * declining stays here.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.cy.lhhc.R;
import com.lorvevio.chuangqi.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.PermissionItem;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<PermissionItem> permissonItems = new ArrayList<PermissionItem>();
        permissonItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.permission_storage), R.drawable.permission_ic_storage));
        PermissionUtils.dealSplashPermission(permissonItems, this, this);
    }
}
