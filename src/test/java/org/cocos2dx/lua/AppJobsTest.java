/*
 * Exercises GameApiHelper's jobs other than login against a running AppActivity: web pages over
 * the game and their script bridge, view intents for links, the apk update with its progress and
 * failure dialogs, the values Lua queries, and lifecycle forwarding. Work posted to the main
 * thread runs only when a test idles the main looper. Background work is awaited by polling with
 * short sleeps.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorvevio.chuangqi.api.GameApiHelper;
import com.lorvevio.chuangqi.widget.CQWebView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AppJobsTest extends GameTestBase {

    /**
     * Idling the main looper runs the work that loadHTML posted. The page is then the last child
     * of the content frame. Its child at index 2 must be the WebView, and that WebView must have
     * loaded exactly this url.
     */
    private CQWebView openPage(String url) {
        GameApiHelper.loadHTML(url);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        CQWebView page = (CQWebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(url, shadowOf((WebView) page.getChildAt(2)).getLastLoadedUrl());
        return page;
    }

    @Test
    public void webPageOpensOverTheGameAndCloses() throws Exception {
        CQWebView page = openPage("http://127.0.0.1/notice.html");
        // The view with id 1 is the page's close control; clicking it detaches the whole page from
        // its parent.
        page.findViewById(1).performClick();
        assertNull(page.getParent());

        page = openPage("http://127.0.0.1/notice.html");
        // The bridge is the object registered under the name tdgame, which is the name page script
        // calls it by.
        Object tdgame = shadowOf((WebView) page.getChildAt(2)).getJavascriptInterface("tdgame");
        Method action = tdgame.getClass().getMethod("actionWithParam", String.class);
        // On current Android, page script can reach only methods that carry @JavascriptInterface,
        // so the annotation is part of what is checked.
        assertTrue(action.isAnnotationPresent(JavascriptInterface.class));
        // Lets the reflective call succeed even when the bridge's class is not public.
        action.setAccessible(true);
        // "share" must leave the page attached.
        action.invoke(tdgame, "share");
        assertNotNull(page.getParent());
        // The page's script calls the bridge on a thread of its own, not on the UI thread.
        final Object[] failure = new Object[1];
        // The array gets round the rule that an anonymous class may capture only final locals.
        // Method.invoke wraps whatever the bridge throws in InvocationTargetException, so getCause
        // keeps the bridge's own exception. join makes that write visible to this thread.
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    action.invoke(tdgame, "close");
                } catch (Exception e) {
                    failure[0] = e.getCause();
                }
            }
        });
        bridge.start();
        bridge.join();
        // The bridge may post its work to the main thread, so the looper is idled before checking
        // that "close" ran without an exception and detached the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failure[0]);
        assertNull(page.getParent());
    }

    @Test
    public void linkOpensInAViewIntent() {
        GameApiHelper.intentToQQ("mqqwpa://im/chat?chat_type=wpa&uin=10001");
        // getNextStartedActivity returns, and removes, the oldest intent the activity started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10001"), started.getData());
    }

    /** Serves the bytes at /game.apk and answers 404 for any other path. */
    private static HttpServer serveApk(final byte[] apk) throws IOException {
        // Port 0 takes a free port, which tests read back through getAddress. The handler
        // registered at "/" sees every path.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/game.apk");
                // A length of -1 sends the 404 with no body. For a hit, the exact length is
                // declared before the bytes are written.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
                if (found) {
                    exchange.getResponseBody().write(apk);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    @Test
    public void apkUpdateDownloadsAndInstalls() throws Exception {
        // External storage is marked mounted before the update is requested; the apk is expected
        // at td/Update/update.apk under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = new byte[20000];
        Arrays.fill(apk, (byte) 7);
        HttpServer server = serveApk(apk);
        try {
            GameApiHelper.updateApp("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
            shadowOf(Looper.getMainLooper()).idle();
            // The progress dialog shows as soon as the posted work runs, before the download ends.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

            Intent install = null;
            // The download completes off the test thread, so this polls for the install intent up
            // to 500 times at 20 ms, which is 10 s.
            for (int i = 0; i < 500 && install == null; i++) {
                Thread.sleep(20);
                install = shadowOf(activity).getNextStartedActivity();
            }
            File file = new File(Environment.getExternalStorageDirectory(), "td/Update/update.apk");
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // This MIME type is Android's package archive type, which routes the file to the
            // package installer.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(Uri.fromFile(file), install.getData());
            // The saved file must match all 20000 served bytes exactly.
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadShowsItsDialogAndOtherUrlsOpenInAViewIntent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HttpServer server = serveApk(new byte[0]);
        try {
            // serveApk answers /missing.apk with a 404, and that must end in the failure dialog.
            GameApiHelper.updateApp("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.apk");
            String message = null;
            for (int i = 0; i < 500 && message == null; i++) {
                Thread.sleep(20);
                // The failure dialog is posted to the main thread, so each poll idles the looper
                // before looking for it.
                shadowOf(Looper.getMainLooper()).idle();
                if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                    message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
                }
            }
            assertEquals("下载失败，请稍后再试", message);
        } finally {
            server.stop(0);
        }

        // A URL like this .html page, unlike the apk URLs above, ends in a view intent rather than
        // a download.
        GameApiHelper.updateApp("http://127.0.0.1/download.html");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/download.html"), started.getData());
    }

    /**
     * The qualifiers give a 640×360 dp landscape screen at mdpi, where one dp is one pixel, so
     * isSpecialPhone reports "640_360".
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void queriesForLua() {
        assertEquals("4100", GameApiHelper.getChannelId());
        assertEquals("lhhc1", GameApiHelper.getAppId());
        assertEquals("quick_4100_0", GameApiHelper.getSdkChannel());
        assertEquals("1.0.0", GameApiHelper.getVersion());
        assertEquals("640_360", GameApiHelper.isSpecialPhone());
        // getYijieValue turns "{0a1b-2c}" into "0A1B2C": the braces and dash are dropped and the
        // letters are upper-cased.
        assertEquals("0A1B2C", GameApiHelper.getYijieValue("{0a1b-2c}"));
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // Clearing drops the log lines from the create, start and resume that setup already ran,
        // so only the calls below are counted.
        ShadowLog.clear();
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        // onActivityResult is protected, but this test shares the activity's package, so it can
        // call it directly with a null intent.
        activity.onActivityResult(1, 0, null);
        controller.pause().stop().destroy();

        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuickSDK")) {
            calls.add(item.msg);
        }
        for (String call : new String[] {"onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onActivityResult", "onDestroy"}) {
            // Only presence is checked, not order or count. On failure, the message prints the
            // whole list of calls.
            assertTrue(calls.toString(), calls.contains(call));
        }
    }
}
