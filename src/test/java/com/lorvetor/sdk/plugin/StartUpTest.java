/*
 * Checks that onUSDKInit turns GDT on only when usdk_params holds both UserActionSetID and
 * AppSecretKey.
 */
package com.lorvetor.sdk.plugin;

import static org.junit.Assert.assertEquals;

import com.qq.gdt.action.GDTAction;

import org.junit.Test;

public class StartUpTest extends PluginTestBase {

    @Test
    public void gdtIsInitialisedOnlyWhenBothKeysAreSet() {
        enableGdt();
        assertEquals("1200", GDTAction.userActionSetId);
        plugin.gdtLogAction("START_APP");
        assertEquals("[START_APP]", GDTAction.actions.toString());

        // Without AppSecretKey the plugin stops passing actions to GDT, since GDTAction would
        // still record them with its old id.
        settings().putString("usdk_params", "{\"UserActionSetID\":\"1200\"}");
        plugin.onUSDKInit();
        plugin.gdtLogAction("REGISTER");
        assertEquals("[START_APP]", GDTAction.actions.toString());
    }
}
