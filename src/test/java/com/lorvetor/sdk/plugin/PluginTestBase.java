/*
 * Sets up each plugin test in a Robolectric activity. It resets the static state of the YSDK, GDT
 * and XiWan classes, starts an SdkServer on the URL in the manifest settings, and builds the
 * plugin with a listener that appends each callback to told as a string. Tests call plugin methods
 * and then use await, which advances the main looper where callbacks are posted, until told grows
 * or a condition holds.
 */
package com.lorvetor.sdk.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.lorvetor.sdk.api.OnSDKListener;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.UserInfo;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;
import com.xiwan.sdk.api.XiWanSDK;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * Starts the plugin as the game does, against the SDK server stand-in, and keeps what the game is
 * told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    protected Activity activity;
    protected YingYongBaoSDKPlugin plugin;
    protected SdkServer server;
    /**
     * A thread-safe list, so appends from whatever thread the plugin calls back on are visible to
     * the test. Entries are the callback name plus its argument, e.g. payFailed:msg.
     */
    protected final List<String> told = new CopyOnWriteArrayList<>();

    @Before
    public void startPlugin() throws Exception {
        // These classes keep static state across tests, so every field a test may change is reset
        // here. Otherwise one test's payState or recorded calls would leak into the next.
        YSDKApi.calls.clear();
        YSDKApi.qqInstalled = true;
        YSDKApi.loginFlag = 0;
        YSDKApi.payState = 2;
        YSDKApi.lastRecharge = null;
        // Drops the listener of the previous test's plugin, which would otherwise still receive
        // login answers.
        YSDKApi.setUserListener(null);
        // A null userActionSetId keeps GDTAction.logAction from recording, so GDT stays off unless
        // a test calls enableGdt.
        GDTAction.userActionSetId = null;
        GDTAction.actions.clear();
        XiWanSDK.paid = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new SdkServer(settings().getString("usdk_server_url"));
        plugin = new YingYongBaoSDKPlugin(activity);
        plugin.setSDKListener(new OnSDKListener() {
            public void onLoginSuccess(UserInfo userInfo) {
                told.add("login:" + userInfo.getUserId());
            }

            public void onLoginFailed(String msg) {
                told.add("loginFailed:" + msg);
            }

            public void onLogout() {
                told.add("logout");
            }

            public void onPaySuccess() {
                told.add("paid");
            }

            public void onPayFailed(String msg) {
                told.add("payFailed:" + msg);
            }

            public void onPayCancel() {
                told.add("payCancel");
            }
        });
        // onUSDKInit reads the settings, which is why enableGdt calls it again after changing
        // them.
        plugin.onUSDKInit();
        plugin.onCreate(activity);
    }

    @After
    public void stopServer() {
        // Frees the port, since the next test's server binds the same host and port, and
        // HttpServer.create would fail on a port still in use.
        server.stop();
    }

    /** The SDK's settings as the manifest ships them; a test changes them before onUSDKInit. */
    protected static Bundle settings() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // This is the live meta-data bundle of the shadowed package, so a putString here is seen
        // the next time the settings are read.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /** Sets both GDT keys, so that onUSDKInit initialises GDT. */
    protected void enableGdt() {
        settings().putString("usdk_params", "{\"UserActionSetID\":\"1200\",\"AppSecretKey\":\"k\"}");
        plugin.onUSDKInit();
    }

    protected void login() throws InterruptedException {
        plugin.login(activity);
        // Waits for one callback more than told already holds, which is the login's success or
        // failure.
        awaitTold(told.size() + 1);
        // YSDK's tokens are saved after the game is told, the platform last.
        await(() -> plugin.isInternalPlugin() || AbsSDKPlugin.getIntFromSp(YSdkHelper.KEY_YSDK_PLATFORM, -1) > 0);
    }

    protected void awaitTold(int n) throws InterruptedException {
        // On a timeout the assertion fails with the callbacks received so far in its message.
        await(() -> told.size() >= n);
        assertTrue("told " + told, told.size() >= n);
    }

    /** Runs the main looper, its clock included, until the condition holds or 3 s have passed. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the main looper's clock 100 ms, running whatever is due, and sleeps 10
        // ms of wall time so work on other threads, such as the server's, can finish. After 300
        // rounds the loop simply ends, so callers check the condition themselves.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
