/* Stand-in for Tencent YSDK (not the real SDK): only what the plugin calls. A login answers with an
 * account it makes; a payment answers unpaid unless a test sets payState to 0. */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class YSDKApi {
    /** Set by tests: whether QQ is installed, the flag logins answer with, the pay state (2: failed). */
    public static boolean qqInstalled = true;
    public static int loginFlag = 0;
    public static int payState = 2;
    /** What reached YSDK: the activity calls, and the last recharge's arguments. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static Object[] lastRecharge;
    private static UserListener sUserListener;

    public static void onCreate(Activity activity) {
        calls.add("onCreate");
    }

    /**
     * An empty body that drops the listener, while YSDK keeps it to add extra data to Bugly crash
     * reports.
     */
    public static void setBuglyListener(BuglyListener listener) {
    }

    public static void setUserListener(UserListener listener) {
        sUserListener = listener;
    }

    public static boolean isPlatformInstalled(ePlatform platform) {
        return platform != ePlatform.QQ || qqInstalled;
    }

    /**
     * Answers at once, on the main looper, with a made-up account, whereas YSDK first takes the
     * user through QQ or WeChat sign-in.
     */
    public static void login(ePlatform platform) {
        final UserListener listener = sUserListener;
        final UserLoginRet ret = new UserLoginRet();
        ret.flag = loginFlag;
        ret.platform = platform.ordinal();
        if (ret.flag == 0) {
            String id = UUID.randomUUID().toString().replace("-", "");
            ret.open_id = id;
            ret.setTokens("access_" + id, "pay_" + id);
            ret.pf = "ysdk_" + platform;
            ret.pf_key = "pfkey_" + id;
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.OnLoginNotify(ret);
                }
            });
        }
    }

    public static void logout() {
        calls.add("logout");
    }

    /**
     * No payment screen is shown: the test-set payState is posted straight back, unlike YSDK's
     * recharge.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, final PayListener listener) {
        lastRecharge = new Object[]{zoneId, saveValue, isCanChange, appResData, ysdkExt};
        final PayRet ret = new PayRet();
        ret.payState = payState;
        ret.realSaveNum = payState == 0 ? Integer.parseInt(saveValue) : 0;
        ret.extendInfo = ysdkExt;
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    public static void handleIntent(Intent intent) {
        calls.add("handleIntent");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
