/*
 * Keeps a JSON array of {orderid, userid} entries in preferences under one key. saveOrderContent
 * appends an entry and localOrderValidate rechecks each with the server, rewriting the list with
 * the unconfirmed ones. Both are synchronized on the class, so an append cannot be lost between a
 * recheck's read and its write.
 */
package com.lorvetor.sdk.plugin;

import com.lorvetor.sdk.bridge.AbsSDKPlugin;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the SDK server whether an order is paid (cmd 1102), and keeps the orders it has not
 * confirmed yet so that the next login can ask again.
 */
public class PlatformOrderValidateHelper {

    private static final String KEY_ORDERS = "key_ysdk_unconfirmed_orders";

    /**
     * True when the SDK server confirms the order as paid.
     */
    public static boolean orderValidate(String orderId, String userId) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("orderid", orderId);
        params.put("userid", userId);
        JSONObject reply = AbsSDKPlugin.request(1102, params);
        // No reply, a missing code or any code other than 1 counts as unconfirmed.
        return reply != null && reply.optInt("code") == 1;
    }

    public static synchronized void saveOrderContent(String orderId, String userId) {
        try {
            // An absent key starts from an empty array; a stored value that is not a JSON array
            // throws and this order is dropped with a printed trace.
            JSONArray orders = new JSONArray(AbsSDKPlugin.getStringFromSp(KEY_ORDERS, "[]"));
            orders.put(new JSONObject().put("orderid", orderId).put("userid", userId));
            AbsSDKPlugin.putStringToSp(KEY_ORDERS, orders.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks again for each kept order and keeps only those still unconfirmed.
     */
    public static synchronized void localOrderValidate() throws Exception {
        // Makes one blocking request per kept order, so it must run off the main thread; an entry
        // missing orderid or userid throws out and leaves the stored list unchanged.
        JSONArray orders = new JSONArray(AbsSDKPlugin.getStringFromSp(KEY_ORDERS, "[]"));
        JSONArray left = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (!orderValidate(order.getString("orderid"), order.getString("userid"))) {
                left.put(order);
            }
        }
        // Example: three kept orders where only the second is confirmed leaves the first and third
        // stored.
        AbsSDKPlugin.putStringToSp(KEY_ORDERS, left.toString());
    }
}
