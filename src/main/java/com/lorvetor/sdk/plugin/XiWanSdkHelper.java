/*
 * Wraps the XiWan SDK for YingYongBaoSDKPlugin. login runs XiWan's login, verifies the returned
 * token with the SDK server on a new thread, then records the user and reports the outcome through
 * the bridge's static methods. pay, exit and onEnterGame pass straight to XiWan, and their result
 * codes are mapped onto the bridge's notify calls or the exit callback.
 */
package com.lorvetor.sdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.UserInfo;
import com.xiwan.sdk.api.XiWanSDK;

import java.util.Hashtable;

/**
 * Hands login, pay, exit and enter-game to the XiWan SDK when the SDK server switched this
 * channel to it; a XiWan login is verified by the SDK server like a YSDK one.
 */
public class XiWanSdkHelper {

    private YingYongBaoSDKPlugin mSDKPlugin;

    public XiWanSdkHelper(YingYongBaoSDKPlugin sdkPlugin) {
        this.mSDKPlugin = sdkPlugin;
    }

    public void init(Context context) {
        XiWanSDK.init(context);
    }

    public void login(final Activity activity) {
        XiWanSDK.login(activity, new XiWanSDK.Callback() {
            @Override
            public void onResult(int code, String msg) {
                // Any nonzero code is a failure whose message reaches the game unchanged.
                if (code != 0) {
                    AbsSDKPlugin.notifyLoginFailed(msg);
                    return;
                }
                // Read right after the successful callback; uid becomes the uniquekey and token
                // the accessToken.
                final com.xiwan.sdk.common.user.UserInfo xwUserInfo = XiWanSDK.getUserInfo();
                // tokenVerify blocks on network I/O, so it runs on its own thread; the notify
                // calls post the outcome back to the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Hashtable<String, Object> params = new Hashtable<String, Object>();
                        params.put("accessToken", xwUserInfo.token);
                        // Both values are sent as given and end up inside infojson next to
                        // uniquekey.
                        params.put("logintype", 0);
                        params.put("loginfrom", 3);
                        AbsSDKPlugin.TokenVerifyResponse resp = mSDKPlugin.tokenVerify(activity, xwUserInfo.uid, params);
                        // null means no usable answer and gets a fixed message; a rejected
                        // verification passes the server's message on.
                        if (resp == null) {
                            AbsSDKPlugin.notifyLoginFailed("登录失败.");
                        } else if (resp.isSuccess()) {
                            UserInfo userInfo = AbsSDKPlugin.createUsdkUserInfo(resp);
                            // Stored before success is posted, so isLogin is already true when
                            // onLoginSuccess runs.
                            mSDKPlugin.setCurrentUser(userInfo);
                            AbsSDKPlugin.notifyLoginSuccess(userInfo);
                        } else {
                            AbsSDKPlugin.notifyLoginFailed(resp.getRespMsg());
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * @param isSwitch true in switched mode, false for a "cgxp_official" order in YSDK mode
     */
    public void pay(Activity activity, PayInfo payInfo, boolean isSwitch) {
        // isSwitch only affects this log line; both modes pay the same way.
        AbsSDKPlugin.debug("--xiwan pay, isSwitch=" + isSwitch);
        XiWanSDK.pay(activity, payInfo.getServerOrderId(), payInfo.getServerPayData(), new XiWanSDK.Callback() {
            @Override
            public void onResult(int code, String msg) {
                // 0 is success and 1 cancel; any other code is a failure carrying XiWan's message.
                if (code == 0) {
                    AbsSDKPlugin.notifyPaySuccess();
                } else if (code == 1) {
                    AbsSDKPlugin.notifyPayCancel();
                } else {
                    AbsSDKPlugin.notifyPayFailed(msg);
                }
            }
        });
    }

    public void exit(Activity activity, RoleInfo roleInfo, final OnExitListener listener) {
        XiWanSDK.exit(activity, new XiWanSDK.Callback() {
            @Override
            public void onResult(int code, String msg) {
                // Only code 0 lets the game exit; on any other code the listener is never called.
                if (code == 0) {
                    listener.onExit();
                }
            }
        });
    }

    public void onEnterGame(RoleInfo roleInfo) {
        // Forwards the three role fields unchanged.
        XiWanSDK.enterGame(roleInfo.getServerId(), roleInfo.getRoleId(), roleInfo.getRoleName());
    }
}
