/*
 * Checks that the plugin forwards activity lifecycle calls to YSDKApi, and that resume reports
 * START_APP to GDTAction only once READ_PHONE_STATE is held. A denied request instead shows a
 * toast and opens the app's settings page. plugin, activity, enableGdt and await are inherited
 * from PluginTestBase.
 */
package com.lorvetor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivityLifeTest extends PluginTestBase {

    @Test
    public void activityCallsReachYsdk() {
        plugin.onRestart(activity);
        plugin.onPause(activity);
        plugin.onStop(activity);
        plugin.onDestroy(activity);
        plugin.onActivityResult(activity, 1, 0, null);
        plugin.onNewIntent(activity, new Intent());
        // The leading onCreate was recorded before the test body ran, and onNewIntent reaches YSDK
        // as handleIntent.
        assertEquals("[onCreate, onRestart, onPause, onStop, onDestroy, onActivityResult, handleIntent]",
                YSDKApi.calls.toString());
    }

    @Test
    public void resumeReportsStartAppOncePhoneStateIsGranted() {
        enableGdt();
        // Granting beforehand lets the permission check pass without a system request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        plugin.onResume(activity);
        assertEquals("[onCreate, onResume]", YSDKApi.calls.toString());
        // START_APP is reported during that same resume.
        assertEquals("[START_APP]", GDTAction.actions.toString());
    }

    @Test
    public void aDeniedPhoneStateOpensTheAppSettings() throws Exception {
        enableGdt();
        plugin.onResume(activity);
        // Without the grant, resume starts the system permission request; the test answers it as
        // denied with -1.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        // The answer is handled asynchronously, so the test waits for the toast.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this package's details page, and nothing is reported to
        // GDTAction when denied.
        assertEquals("package:com.lorvetor.sdk.plugin", settings.getDataString());
        assertEquals("[]", GDTAction.actions.toString());
    }
}
