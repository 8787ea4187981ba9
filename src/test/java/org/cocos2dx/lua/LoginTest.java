/*
 * Drives the whole login path. A Lua handler id is registered, and login shows the SDK's sign-in
 * dialog. The typed account leads to a request to LoginServer, whose JSON answer, or "null",
 * reaches the Lua function with that id. The sid is the channel type, an underscore and the
 * account, as 0_alice and 17_bob show.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvevio.chuangqi.api.GameApiHelper;
import com.quicksdk.Extend;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends GameTestBase {

    /**
     * Extend is one shared instance that outlives each test, so a changed channel type must be put
     * back.
     */
    @After
    public void backToChannelZero() {
        Extend.getInstance().channelType = 0;
    }

    @Test
    public void signedInAccountGetsTheServersAnswer() throws Exception {
        GameApiHelper.setLoginCallbackHandler(3);
        GameApiHelper.login();
        signIn("alice");

        JSONObject answer = new JSONObject(waitForLuaCall(3));
        assertEquals(0, answer.getInt("code"));
        assertEquals("0_alice", answer.getString("sid"));
        // LoginServer echoes chl_username only when the request carried it, so its absence shows
        // that channel 0 sends none.
        assertFalse(answer.has("chl_username"));
    }

    @Test
    public void channel17SendsTheUserName() throws Exception {
        Extend.getInstance().channelType = 17;
        GameApiHelper.setLoginCallbackHandler(4);
        GameApiHelper.login();
        signIn("bob");

        JSONObject answer = new JSONObject(waitForLuaCall(4));
        assertEquals(0, answer.getInt("code"));
        assertEquals("17_bob", answer.getString("sid"));
        // On channel 17 the request carries the account as chl_username.
        assertEquals("bob", answer.getString("chl_username"));
    }

    @Test
    public void emptyAccountFailsWithoutARequest() throws Exception {
        GameApiHelper.setLoginCallbackHandler(5);
        GameApiHelper.login();
        signIn("");

        waitForLog("Chuanqi", "登陆失败");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chuanqi")) {
            // No checkLogin line means no request was sent for the empty account.
            assertFalse(item.msg, item.msg.startsWith("checkLogin"));
        }
    }

    @Test
    public void unreachableServerGivesNull() throws Exception {
        // Binding a socket and then closing it yields a port that nothing listens on. Pointing the
        // proxy there makes the request fail, and the Lua function receives the text "null".
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        GameApiHelper.setLoginCallbackHandler(6);
        GameApiHelper.login();
        signIn("carol");

        assertEquals("null", waitForLuaCall(6));
    }

    @Test
    public void switchedAccountIsCheckedAndTheNextLoginSkipped() throws Exception {
        GameApiHelper.setLoginCallbackHandler(7);
        // A successful account switch reported by the SDK triggers its own check, answered to
        // handler 7 without any login call.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("dave", "dave", "token1"));
        assertEquals("0_dave", new JSONObject(waitForLuaCall(7)).getString("sid"));

        // The first login after a switch shows no dialog; the one after it signs in as usual.
        GameApiHelper.login();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        GameApiHelper.login();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
