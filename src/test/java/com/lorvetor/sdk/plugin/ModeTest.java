/*
 * Drives YingYongBaoSDKPlugin through login, pay, role entry, logout and exit in both of its
 * modes. The mode follows whether SdkServer reports the channel as switched. Each test logs in
 * with the base class's login helper and then reads the game's callbacks from told in the order
 * they came, so told.get(1) is the second callback.
 */
package com.lorvetor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.tencent.ysdk.api.YSDKApi;
import com.xiwan.sdk.api.XiWanSDK;

import org.junit.Test;

public class ModeTest extends PluginTestBase {

    /**
     * Records that the exit callback ran, so told shows where exit falls among the other
     * callbacks.
     */
    private final OnExitListener exit = new OnExitListener() {
        public void onExit() {
            told.add("exit");
        }
    };

    @Test
    public void aSwitchedChannelGoesThroughXiWan() throws Exception {
        server.switched = true;
        login();
        // SdkServer's 1101 answer prefixes the login's uniquekey with u_, so this shows that the
        // uniquekey sent was the XiWan uid.
        assertEquals("login:u_" + XiWanSDK.getUserInfo().uid, told.get(0));
        assertTrue(plugin.isInternalPlugin());

        plugin.pay(activity, new PayInfo("o1", "{}", ""));
        awaitTold(2);
        // The failure carries the unpaid message from XiWanSDK.pay. lastRecharge stays null, so
        // YSDK never saw the order.
        assertEquals("payFailed:未支付", told.get(1));
        assertNull(YSDKApi.lastRecharge);
        plugin.onEnterGame(new RoleInfo("1", "r1", "Hero"));
        assertEquals("1/r1/Hero", XiWanSDK.enteredRole);
        plugin.exit(activity, null, exit);
        assertEquals("exit", told.get(2));
        assertNull(XiWanSDK.getUserInfo());
    }

    @Test
    public void theModeChangesOnlyOnTheServersAnswer() throws Exception {
        login();
        assertFalse(plugin.isInternalPlugin());
        server.switched = true;
        login();
        assertTrue(plugin.isInternalPlugin());
        // With the server stopped the login fails, yet the plugin stays internal, so only an
        // answer from the server changes the mode.
        server.stop();
        plugin.login(activity);
        awaitTold(3);
        assertEquals("loginFailed:登录失败.", told.get(2));
        assertTrue(plugin.isInternalPlugin());
    }

    @Test
    public void logoutClearsTheUserAndYsdksTokens() throws Exception {
        login();
        plugin.logout(activity);
        awaitTold(2);
        assertEquals("logout", told.get(1));
        assertFalse(AbsSDKPlugin.isLogin());
        assertTrue(YSDKApi.calls.contains("logout"));
        // The saved YSDK openid now reads back as the empty default.
        assertEquals("", AbsSDKPlugin.getStringFromSp(YSdkHelper.KEY_YSDK_OPENID, ""));
    }

    @Test
    public void exitInYsdkModeIsTheBridgesDefault() {
        plugin.exit(activity, null, exit);
        // In YSDK mode the game gets the exit callback and nothing else.
        assertEquals("[exit]", told.toString());
    }
}
