/*
 * Gives each test a new LoginServer, reached through the JVM's HTTP proxy settings, and an
 * AppActivity driven through create, start and resume. It also offers static helpers that classes
 * not extending it use too: accepting the splash prompt, signing in through the SDK's dialog, and
 * waiting for log lines. Log lines are how tests see what reached Lua and the SDK.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.lorvevio.chuangqi.server.LoginServer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the game as Android does, with the login server stand-in behind the app's fixed URLs. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected LoginServer loginServer;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startGame() throws IOException {
        loginServer = startLoginServer();
        // setup takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopLoginServer() {
        loginServer.stop();
    }

    static LoginServer startLoginServer() throws IOException {
        LoginServer server = new LoginServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Grants the storage permission and presses the splash prompt's positive button. */
    static SplashActivity acceptSplashPrompt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The permission is granted before the click so that the check following the click sees
        // storage as granted.
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks that fall due within the next 100 ms of looper time, giving
        // delayed work after the click a chance to run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return splash;
    }

    /** Types an account into the SDK's sign-in dialog and presses OK. */
    static void signIn(String account) {
        // Idles first so that a dialog posted by login is showing. The dialog's view must be the
        // EditText.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(account);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the log line of the given tag that starts with the prefix and returns the rest. */
    static String waitForLog(String tag, String prefix) throws InterruptedException {
        // Gives up after 10 s. Each round idles the main looper so that posted callbacks get a
        // chance to log.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                // Any line of the tag logged so far counts, and the first match wins.
                if (item.msg.startsWith(prefix)) {
                    return item.msg.substring(prefix.length());
                }
            }
            Thread.sleep(20);
        }
        fail("no " + tag + " log starting with " + prefix);
        // This line is never reached, since fail throws; it only satisfies the compiler.
        return null;
    }

    /** What the Lua function with the given id was called with. */
    static String waitForLuaCall(int luaFunctionId) throws InterruptedException {
        // The trailing space keeps ids apart. For id 3 the prefix is "callLuaFunctionWithString 3
        // ", which a call to 31 doesn't match. The rest of the line is the string Lua received.
        return waitForLog("Cocos2dxLuaJavaBridge", "callLuaFunctionWithString " + luaFunctionId + " ");
    }
}
