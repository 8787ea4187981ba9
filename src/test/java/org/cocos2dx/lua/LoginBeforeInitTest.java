/*
 * Calls login before any AppActivity exists and checks that the login still runs once the activity
 * has started the SDK. A login answer that arrives before any Lua handler is set must be held
 * without a Lua call. setLoginCallbackHandler then names the handler, which receives the answer.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevio.chuangqi.api.GameApiHelper;
import com.lorvevio.chuangqi.server.LoginServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Needs the app's static state fresh, as at a process start: its own test class. */
@RunWith(RobolectricTestRunner.class)
public class LoginBeforeInitTest {

    @Test
    public void earlyLoginRunsAfterInitAndEarlyAnswerWaitsForTheCallback() throws Exception {
        LoginServer loginServer = GameTestBase.startLoginServer();
        GameApiHelper.login();
        Robolectric.buildActivity(AppActivity.class).setup();
        GameTestBase.signIn("erin");

        GameTestBase.waitForLog("Chuanqi", "checkLogin result: ");
        // Leaves 200 ms for a stray Lua call to appear before asserting that none was made.
        Thread.sleep(200);
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").isEmpty());
        GameApiHelper.setLoginCallbackHandler(8);
        assertEquals("0_erin", new JSONObject(GameTestBase.waitForLuaCall(8)).getString("sid"));
        loginServer.stop();
    }
}
