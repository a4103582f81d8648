/*
 * Checks how the plugin pays in YSDK mode and how it reports the outcome to the game and to GDT.
 * The @Before logs in with GDT on and waits for the REGISTER action that the login reports. It
 * then empties told and the GDT actions, so each test sees only what its own payment caused.
 * YSDKApi.payState decides the recharge result, and SdkServer.paidOrders decides the server's 1102
 * answer on whether the order arrived.
 */
package com.lorvetor.sdk.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;
import com.xiwan.sdk.api.XiWanSDK;

import org.junit.Before;
import org.junit.Test;

public class PayTest extends PluginTestBase {

    /**
     * The recharge arguments come from this data: serverid becomes the zone, money the amount,
     * iscanchange the flag and ext the YSDK extension, as the first test checks.
     */
    private static final String PAY_DATA = "{\"serverid\":\"2\",\"money\":\"6\",\"iscanchange\":true,\"ext\":\"e1\"}";

    @Before
    public void logIn() throws Exception {
        enableGdt();
        login();
        // Waiting for REGISTER before clearing keeps the login's own report out of the cleared
        // list.
        await(() -> GDTAction.actions.contains("REGISTER"));
        told.clear();
        GDTAction.actions.clear();
    }

    private void pay(String orderId, String flagMsg) throws InterruptedException {
        plugin.pay(activity, new PayInfo(orderId, PAY_DATA, flagMsg));
        // Each payment ends in one callback to the game, so waiting for one is enough.
        awaitTold(1);
    }

    @Test
    public void ysdkRechargesWithTheServerPayDataAndTheCoin() throws Exception {
        pay("o1", "");
        // With the default payState 2 the recharge fails, yet COMPLETE_ORDER is still reported to
        // GDT.
        assertEquals("[payFailed:支付失败]", told.toString());
        assertEquals("[COMPLETE_ORDER]", GDTAction.actions.toString());
        Object[] recharge = YSDKApi.lastRecharge;
        assertArrayEquals(new Object[]{"2", "6", true, "e1"},
                new Object[]{recharge[0], recharge[1], recharge[2], recharge[4]});
        // Only the length of appResData is checked, not its content.
        assertTrue(((byte[]) recharge[3]).length > 0);
    }

    @Test
    public void aPaidOrderTheServerConfirmsIsReportedAsPurchase() throws Exception {
        YSDKApi.payState = 0;
        server.paidOrders.add("o1");
        pay("o1", "");
        assertEquals("[paid]", told.toString());
        // PURCHASE follows COMPLETE_ORDER only because the server confirmed o1 as paid.
        assertEquals("[COMPLETE_ORDER, PURCHASE]", GDTAction.actions.toString());
    }

    @Test
    public void anUnconfirmedOrderIsAskedAgainAfterTheNextLogin() throws Exception {
        YSDKApi.payState = 0;
        pay("o2", "");
        // A successful recharge that the server has not confirmed fails with a message containing
        // SdkServer's 1102 unpaid text, and its order id is kept in key_ysdk_unconfirmed_orders.
        assertEquals("[payFailed:查询未到账]", told.toString());
        assertTrue(AbsSDKPlugin.getStringFromSp("key_ysdk_unconfirmed_orders", "").contains("o2"));

        server.paidOrders.add("o2");
        plugin.logout(activity);
        login();
        // The next login asks about the kept order again. Once the server reports it paid, the
        // list is stored as the empty JSON array.
        await(() -> "[]".equals(AbsSDKPlugin.getStringFromSp("key_ysdk_unconfirmed_orders", "")));
        assertEquals("[]", AbsSDKPlugin.getStringFromSp("key_ysdk_unconfirmed_orders", ""));
    }

    @Test
    public void cancelTellsTheGame() throws Exception {
        YSDKApi.payState = 1;
        pay("o1", "");
        assertEquals("[payCancel]", told.toString());
    }

    @Test
    public void aCgxpOfficialOrderGoesToXiWanAfterAXiWanLogin() throws Exception {
        XiWanSDK.paid = true;
        // The cgxp_official flag sends the order to XiWanSDK.pay even though the channel is not
        // switched, so lastRecharge stays null.
        pay("o3", "cgxp_official");
        assertEquals("[paid]", told.toString());
        assertNull(YSDKApi.lastRecharge);
    }
}
