/*
 * Login tests on the YSDK path: a configured platform logs in directly, otherwise the player picks
 * in LoginSelectDialog, and saved tokens bring up AutoLoginDialog first. Outcomes are recorded in
 * told as login:userId or loginFailed:message; the assertions expect the server to issue user ids
 * as u_ plus the saved openid.
 */
package com.lorvetor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.xiwan.sdk.api.XiWanSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends PluginTestBase {

    /**
     * The openid kept in preferences, or empty once cleared.
     */
    private static String saved() {
        return AbsSDKPlugin.getStringFromSp(YSdkHelper.KEY_YSDK_OPENID, "");
    }

    private void saveTokens(String openid, String accessToken) {
        AbsSDKPlugin.putStringToSp(YSdkHelper.KEY_YSDK_OPENID, openid);
        AbsSDKPlugin.putStringToSp(YSdkHelper.KEY_YSDK_ACCESS_TOKEN, accessToken);
    }

    private static <T extends Dialog> T awaitDialog(Class<T> type) throws InterruptedException {
        // Dialogs open from posted or worker callbacks, so wait until the newest one has the type
        // and is showing.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void configuredPlatformLogsInAVerifiedNewUser() throws Exception {
        enableGdt();
        login();
        // The user id is u_ plus the saved openid, the saved platform is 1, and XiWan's user info
        // carries the same uid.
        assertEquals("login:u_" + saved(), told.get(0));
        assertEquals(1, AbsSDKPlugin.getIntFromSp(YSdkHelper.KEY_YSDK_PLATFORM, -1));
        assertEquals("u_" + saved(), XiWanSDK.getUserInfo().uid);
        // REGISTER arrives asynchronously, so it is awaited before the exact check.
        await(() -> GDTAction.actions.contains("REGISTER"));
        assertEquals("[REGISTER]", GDTAction.actions.toString());
    }

    @Test
    public void withoutAConfiguredPlatformThePlayerChooses() throws Exception {
        // An empty usdk_extra object leaves no preset platform; onUSDKInit must run again to
        // reload the meta-data.
        settings().putString("usdk_extra", "{}");
        plugin.onUSDKInit();
        // With QQ reported missing, the QQ button only shows a toast and the dialog stays open.
        YSDKApi.qqInstalled = false;
        plugin.login(activity);
        Dialog dialog = awaitDialog(LoginSelectDialog.class);
        dialog.findViewById(AbsSDKPlugin.getResId("xiwan_ysdk_btn_qq", "id", activity)).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("还没安装手机QQ哦", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(AbsSDKPlugin.getResId("xiwan_ysdk_btn_wx", "id", activity)).performClick();
        awaitTold(1);
        // A verified WeChat login closes the dialog.
        await(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals("login:u_" + saved(), told.get(0));
    }

    @Test
    public void autoLoginContinuesWithTheSavedTokens() throws Exception {
        saveTokens("openid1", "token1");
        plugin.login(activity);
        awaitDialog(AutoLoginDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitTold(1);
        // Continuing with openid1 yields user u_openid1.
        assertEquals("[login:u_openid1]", told.toString());
    }

    @Test
    public void switchingAccountClearsTheTokensAndOffersTheChoice() throws Exception {
        saveTokens("openid1", "token1");
        plugin.login(activity);
        awaitDialog(AutoLoginDialog.class).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitDialog(LoginSelectDialog.class);
        // Switching clears the saved openid before the choice is shown.
        assertEquals("", saved());
    }

    @Test
    public void aRejectedTokenIsClearedAndTheChoiceOffered() throws Exception {
        saveTokens("openid1", "expired");
        // The server rejects this token, so continuing fails, clears the tokens and reopens the
        // choice.
        server.rejectedTokens.add("expired");
        plugin.login(activity);
        awaitDialog(AutoLoginDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitDialog(LoginSelectDialog.class);
        assertEquals("[loginFailed:登录已失效，请重新登录]", told.toString());
        assertEquals("", saved());
    }

    @Test
    public void aLoginWhileLoggedInIsOnlyReported() throws Exception {
        login();
        String first = saved();
        // A second login while logged in is sent with logintype 1 and saves the new platform 2,
        // yet the current user keeps the first id and the game hears nothing more.
        YSDKApi.login(ePlatform.WX);
        await(() -> server.requests.stream().anyMatch(r -> String.valueOf(r.get("infojson")).contains("\"logintype\":1")));
        await(() -> AbsSDKPlugin.getIntFromSp(YSdkHelper.KEY_YSDK_PLATFORM, -1) == 2);
        assertFalse(first.equals(saved()));
        assertTrue(AbsSDKPlugin.getCurrentUser().getUserId().endsWith(first));
        assertEquals(1, told.size());
    }

    @Test
    public void anExpiredLoginTellsTheGameAndClearsTheTokens() throws Exception {
        login();
        // With loginFlag 3100 the next YSDK login ends as the second listener call, a failure
        // message, and the saved tokens are cleared.
        YSDKApi.loginFlag = 3100;
        YSDKApi.login(ePlatform.QQ);
        awaitTold(2);
        assertEquals("loginFailed:您尚未登录或者之前的登录已过期，请重试", told.get(1));
        assertEquals("", saved());
    }
}
