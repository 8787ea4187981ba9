/*
 * Walks through a game start as a runnable example. It mounts storage, accepts the splash prompt,
 * and builds AppActivity from the intent the splash started. It then plays the Lua side's login by
 * hand with handler 1 and the account player1, and prints what the Lua function receives.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.lorvevio.chuangqi.api.GameApiHelper;
import com.lorvevio.chuangqi.server.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start example: starts the app as Android does, with Robolectric as the host, then plays the Lua
 * scripts' part in a login. Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void startAndLogIn() throws Exception {
        LoginServer loginServer = GameTestBase.startLoginServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = GameTestBase.acceptSplashPrompt();
        // Building from the splash's intent starts the game the same way the splash launched it.
        Robolectric.buildActivity(AppActivity.class, shadowOf(splash).getNextStartedActivity()).setup();

        // What the Lua scripts do: register the login callback, then log in.
        GameApiHelper.setLoginCallbackHandler(1);
        GameApiHelper.login();
        GameTestBase.signIn("player1");
        System.out.println("Lua login callback received: " + GameTestBase.waitForLuaCall(1));
        loginServer.stop();
    }
}
