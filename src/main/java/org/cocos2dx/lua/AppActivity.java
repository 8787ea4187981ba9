/*
 * Hosts the Cocos2d-x game and ties it to GameApiHelper. onCreate hands this activity to
 * PermissionUtils and then to GameApiHelper. Each lifecycle, new-intent, result and configuration
 * callback is passed to the matching GameApiHelper method after the superclass has handled it.
 * loadUrl lays a web page over the game view.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lorvevio.chuangqi.api.GameApiHelper;
import com.lorvevio.chuangqi.utils.PermissionUtils;
import com.lorvevio.chuangqi.widget.CQWebView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionUtils.init(this);
        GameApiHelper.init(this);
    }

    /** 在游戏界面上方打开网页 **/
    public void loadUrl(String url) {
        // A new CQWebView is made on every call, so pages stack. addContentView appends it as the
        // last child of the content frame, above the game, which is where AppJobsTest looks for
        // it. Because it creates views, it belongs on the UI thread.
        CQWebView webView = new CQWebView(this);
        addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameApiHelper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameApiHelper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameApiHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameApiHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameApiHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameApiHelper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameApiHelper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and data are passed on unchanged, including the null data
        // that the lifecycle test sends.
        GameApiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameApiHelper.onConfigurationChanged(newConfig);
    }
}
