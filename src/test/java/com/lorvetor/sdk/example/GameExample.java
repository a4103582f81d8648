/*
 * Drives the plugin as a game would under Robolectric: wires a listener, loads the config, starts
 * SdkServer at the configured URL, then runs login, pay, enter-game, logout and exit in turn. Each
 * listener call is printed and counted, and await advances the main looper until the count reaches
 * the step's number, because results arrive from worker threads through main-thread posts.
 */
package com.lorvetor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.OnSDKListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.bridge.UserInfo;
import com.lorvetor.sdk.plugin.YingYongBaoSDKPlugin;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * The game's part: creates the plugin with its activity, hands the bridge its listener, calls the
 * jobs and prints what it is told. Runs against the SDK server stand-in (-Dswitched=true switches
 * the channel to XiWan).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Number of listener calls so far; await(n) waits for the nth.
     */
    private int told;

    private void tell(String what) {
        System.out.println("game told: " + what);
        told++;
    }

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YingYongBaoSDKPlugin plugin = new YingYongBaoSDKPlugin(activity);
        plugin.setSDKListener(new OnSDKListener() {
            public void onLoginSuccess(UserInfo userInfo) {
                tell("login success, userId=" + userInfo.getUserId() + ", new user=" + userInfo.isNewUser());
            }

            public void onLoginFailed(String msg) {
                tell("login failed: " + msg);
            }

            public void onLogout() {
                tell("logout");
            }

            public void onPaySuccess() {
                tell("pay success");
            }

            public void onPayFailed(String msg) {
                tell("pay failed: " + msg);
            }

            public void onPayCancel() {
                tell("pay cancelled");
            }
        });
        plugin.onApplicationCreate(activity.getApplication());
        plugin.onUSDKInit();
        // Created after onUSDKInit because it serves the URL read from meta-data.
        SdkServer server = new SdkServer(plugin.getSDKConfig().getServerUrl());
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; absent,
        // the channel stays unswitched.
        server.switched = Boolean.getBoolean("switched");
        plugin.onCreate(activity);
        // Records the activity before login, as a real activity's lifecycle would.
        plugin.onResume(activity);

        plugin.login(activity);
        await(1);
        System.out.println("switched to XiWan: " + plugin.isInternalPlugin());
        plugin.pay(activity, new PayInfo("order-1",
                "{\"serverid\":\"1\",\"money\":\"6\",\"iscanchange\":false,\"ext\":\"order-1\"}", ""));
        // Waits for the pay outcome, the second listener call.
        await(2);
        RoleInfo role = new RoleInfo("1", "role-1", "Hero");
        plugin.onEnterGame(role);
        plugin.logout(activity);
        // logout posts onLogout, the third call.
        await(3);
        plugin.exit(activity, role, new OnExitListener() {
            public void onExit() {
                tell("exit");
            }
        });
        server.stop();
    }

    private void await(int n) throws InterruptedException {
        // Up to 300 rounds: each advances the main looper's clock by 100 ms, running due posts,
        // then sleeps 10 ms of real time so worker threads can progress. It returns silently when
        // the count is reached or rounds run out.
        for (int i = 0; i < 300 && told < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
