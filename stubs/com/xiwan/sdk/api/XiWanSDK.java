/* Stand-in for the XiWan SDK (not the real SDK): only what the plugin calls. A login answers with
 * an account it makes; a payment answers unpaid unless a test sets paid. */
package com.xiwan.sdk.api;

import android.app.Activity;
import android.content.Context;

import com.xiwan.sdk.common.user.UserInfo;

import java.util.UUID;

public class XiWanSDK {
    public interface Callback {
        void onResult(int code, String msg);
    }

    /** Set by tests: whether payments are paid. */
    public static boolean paid;
    /** The role that entered the game: "serverId/roleId/roleName". */
    public static String enteredRole;
    private static Context sContext;
    private static UserInfo sUser;

    public static void init(Context context) {
        sContext = context;
    }

    public static void login(Activity activity, Callback callback) {
        if (sContext == null) {
            callback.onResult(1, "未初始化");
            return;
        }
        sUser = new UserInfo();
        sUser.uid = "xw" + UUID.randomUUID().toString().substring(0, 8);
        sUser.token = UUID.randomUUID().toString();
        callback.onResult(0, "登录成功");
    }

    public static UserInfo getUserInfo() {
        return sUser;
    }

    /** Takes the user of a channel login that the SDK server vouched for. */
    private static boolean initL(UserInfo userInfo) {
        if (userInfo.uid == null || userInfo.uid.isEmpty()) {
            return false;
        }
        sUser = userInfo;
        return true;
    }

    public static void pay(Activity activity, String orderId, String payData, Callback callback) {
        if (sUser == null) {
            callback.onResult(2, "未登录");
        } else {
            callback.onResult(paid ? 0 : 2, paid ? "支付成功" : "未支付");
        }
    }

    public static void exit(Activity activity, Callback callback) {
        sUser = null;
        callback.onResult(0, "退出");
    }

    public static void enterGame(String serverId, String roleId, String roleName) {
        enteredRole = serverId + "/" + roleId + "/" + roleName;
    }
}
