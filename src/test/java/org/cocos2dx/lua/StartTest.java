/*
 * Covers the splash step. With storage mounted, accepting the storage prompt must start
 * AppActivity, finish the splash and save a device id, and creating the game must then log the
 * TalkingDataGA init and the SDK's init success. Declining must leave the splash as it is.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lorvevio.chuangqi.utils.DeviceUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantingStorageOpensTheGameAndSavesADeviceId() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = GameTestBase.acceptSplashPrompt();

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        File saved = new File(Environment.getExternalStorageDirectory(), "td/deviceId");
        // getDeviceId reads the same file back, so the two are equal only if the file holds the id
        // as a single line with no trailing newline.
        assertEquals(DeviceUtils.getDeviceId(), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        // The game is created from the very intent the splash started.
        Robolectric.buildActivity(AppActivity.class, started).setup();
        GameTestBase.waitForLog("TalkingDataGA", "init ");
        GameTestBase.waitForLog("Chuanqi", "sdk初始化成功");
    }

    @Test
    public void closingThePromptStaysOnTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No permission is granted before the negative button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
