/*
 * Checks GameApiHelper's SDK jobs other than login, through the lines logged under the QuickSDK
 * tag and through what reaches Lua. These cover the logout and exit callbacks, role reports, the
 * voice permission prompt by level and channel, and a payment built from its arguments plus the
 * stored role.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cy.lhhc.R;
import com.lorvevio.chuangqi.api.GameApiHelper;
import com.quicksdk.Extend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class SdkJobsTest extends GameTestBase {

    @Test
    public void logoutCallsTheLuaLogoutCallback() throws Exception {
        GameApiHelper.setLogoutCallbackHandler(11);
        GameApiHelper.logout();
        // The logout handler receives an empty string.
        assertEquals("", waitForLuaCall(11));
    }

    @Test
    public void roleReportsReachTheSdk() {
        // The arguments are roleID, roleName, level, serverID, serverName, balance, vip, party and
        // createTime, as the first expected report shows.
        GameApiHelper.setEnterServerData("r1", "Hero", "12", "z1", "Zone1", "3", "500", "Guild", "1700000000");
        shadowOf(Looper.getMainLooper()).idle();
        GameApiHelper.setLevelUpgrade("r1", "Hero", "13", "z1", "Zone1", "3", "500", "Guild", "1700000000");
        shadowOf(Looper.getMainLooper()).idle();
        GameApiHelper.setCreateRole("r2", "Newbie", "1", "z2", "Zone2");
        // Each call's report is logged only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> reports = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuickSDK")) {
            if (item.msg.startsWith("setGameRoleInfo ")) {
                reports.add(item.msg);
            }
        }
        assertEquals(3, reports.size());
        // The expected strings pin which field each argument lands in for each call, including the
        // balance of 0 on a level-up and the fields reported for a new role. Reordering arguments
        // in GameApiHelper changes them.
        assertEquals("setGameRoleInfo serverID=z1 serverName=Zone1 roleName=Hero roleID=r1 balance=3 vip=500"
                + " level=12 party=Guild createTime=1700000000 create=false", reports.get(0));
        assertEquals("setGameRoleInfo serverID=z1 serverName=Zone1 roleName=Hero roleID=r1 balance=0 vip=500"
                + " level=13 party=Guild createTime=1700000000 create=false", reports.get(1));
        assertEquals("setGameRoleInfo serverID=1 serverName=z2 roleName=Newbie roleID=r2 balance=0 vip=0"
                + " level=1 party= createTime=Zone2 create=true", reports.get(2));
    }

    @Test
    public void voicePermissionIsAskedFromLevel70OnItsChannels() {
        GameApiHelper.setLevelUpgrade("r1", "Hero", "69", "z1", "Zone1", "3", "500", "Guild", "1");
        shadowOf(Looper.getMainLooper()).idle();
        // At level 69 no dialog of any kind is shown.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        GameApiHelper.setLevelUpgrade("r1", "Hero", "70", "z1", "Zone1", "3", "500", "Guild", "1");
        shadowOf(Looper.getMainLooper()).idle();
        // At level 70 exactly one dialog appears, and its message contains the voice permission
        // text.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains(activity.getString(R.string.permission_voice)));

        // On channel 5 no further prompt appears even at level 80, so the shown count stays at 1.
        // finally puts channel 0 back for later tests.
        Extend.getInstance().channelType = 5;
        try {
            GameApiHelper.setLevelUpgrade("r1", "Hero", "80", "z1", "Zone1", "3", "500", "Guild", "1");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            Extend.getInstance().channelType = 0;
        }
    }

    @Test
    public void payOrdersFromTheArgumentsAndTheStoredRole() throws Exception {
        GameApiHelper.setRoleData("r9", "Mage", "45", "z1", "Zone1");
        // A price of 600 gives amount=6.0 and count=60. The second field of "z1,o9,r5" becomes
        // cpOrderID=o9, and the channel id 4100 is appended to the extras.
        GameApiHelper.pay(600, "元宝", 1001, 1, "z1,o9,r5", 0);

        String order = waitForLog("QuickSDK", "pay ");
        // The role fields come from the earlier setRoleData call, not from pay's arguments.
        assertTrue(order, order.startsWith(
                "cpOrderID=o9 goodsName=元宝 count=60 amount=6.0 goodsID=1001 extras=z1,o9,r5,4100 role: "
                + "serverID=z1 serverName=Zone1 roleName=Mage roleID=r9 "));
        assertTrue(order, order.contains(" level=45 "));
        // The SDK's result for this order is logged as unpaid.
        assertTrue(order, order.endsWith(" -> unpaid"));
    }

    @Test
    public void exitCallsTheLuaHandlerWithNothing() throws Exception {
        GameApiHelper.exit(21);
        // exit sends handler 21 an empty string.
        assertEquals("", waitForLuaCall(21));
    }
}
