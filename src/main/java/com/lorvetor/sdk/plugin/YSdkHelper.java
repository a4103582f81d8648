/*
 * Bridges YSDKApi login and recharge into the AbsSDKPlugin notifications for one plugin instance.
 * After a start-up delay, login either shows AutoLoginDialog for a saved openid, starts a QQ or WX
 * login for the configured platform, or lets the user pick in LoginSelectDialog. OnLoginNotify
 * receives the result: a first login goes through tokenCheck on a background thread, which
 * verifies the tokens with the server, runs the reflective XiWanSDK step, publishes the user and
 * persists the tokens, while a login made when already logged in is only reported through
 * loginReport. pay records the server order id that OnPayNotify later validates, and
 * clearAccessInfo erases saved tokens on logout, on flag 3100 and on a rejected token. onCreate
 * must run first, since it sets the static activity and the init time that login and
 * showLoginSelectDialog depend on.
 */
package com.lorvetor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.xiwan.sdk.api.XiWanSDK;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.SDKConfig;
import com.lorvetor.sdk.bridge.UserInfo;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Registered as the bugly listener in onCreate, as the user listener only on the
 * configured-platform branch of login, and passed as the pay listener to each recharge call.
 */
public class YSdkHelper implements UserListener, BuglyListener, PayListener {

    /**
     * Keys for the values saveAccessInfo writes and clearAccessInfo resets; login reads only the
     * openid key, and a non-empty value there means an earlier login was saved.
     */
    public static final String KEY_YSDK_OPENID = "key_ysdk_openid";
    public static final String KEY_YSDK_ACCESS_TOKEN = "key_ysdk_access_token";
    public static final String KEY_YSDK_PAY_TOKEN = "key_ysdk_pay_token";
    public static final String KEY_YSDK_PF = "key_ysdk_pf";
    public static final String KEY_YSDK_PF_KEY = "key_ysdk_pf_key";
    public static final String KEY_YSDK_PLATFORM = "key_ysdk_platform";

    private YingYongBaoSDKPlugin mSDKPlugin;
    private LoginSelectDialog mLoginSelectDialog;
    /**
     * Static, so it is shared by every instance and holds the activity from the latest onCreate;
     * showLoginSelectDialog dereferences it, so calling that before onCreate throws.
     */
    private static Activity mActivity = null;
    /**
     * Wall-clock milliseconds of onCreate; login compares the current time against it to choose
     * the start delay.
     */
    private long mInitTime;
    /**
     * True from a login call until its delayed task starts, so repeated taps in that window only
     * show a message.
     */
    private boolean mIsLoginPending;

    /**
     * Returns the plugin as its AbsSDKPlugin base type; OnPayNotify uses it to read the current
     * user.
     */
    public AbsSDKPlugin getSdkPlugin() {
        return mSDKPlugin;
    }

    /**
     * Reset to false at each login and set true only after the reflective initL call accepts the
     * user in tokenCheck.
     */
    private boolean isXWLoginSuccess;
    /**
     * Server order id of the latest pay call; the verification thread in OnPayNotify reads it when
     * it runs, so it holds whichever pay came last.
     */
    private String mPlatformOrderId;

    public YSdkHelper(YingYongBaoSDKPlugin sdkPlugin) {
        this.mSDKPlugin = sdkPlugin;
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
        YSDKApi.onCreate(activity);
        YSDKApi.setBuglyListener(this);
        // Recorded after YSDKApi.onCreate so login can hold back requests made right after
        // start-up.
        mInitTime = System.currentTimeMillis();
    }

    /**
     * 统一登录入口
     *
     * @param activity
     */
    public synchronized void login(final Activity activity) {
        // 登录进行中
        if (mIsLoginPending) {
            AbsSDKPlugin.showMsg("正在登录，请稍候...");
            return;
        }
        // Cleared here so a true value from an earlier attempt cannot carry into this one.
        isXWLoginSuccess = false;
        mIsLoginPending = true;
        // 初始化后 2 秒内发起的登录延迟执行
        long delayTime = (System.currentTimeMillis() - mInitTime) > 2 * 1000 ? 0 : 2 * 1000;
        // The delay is all or nothing: a login 500 ms after onCreate waits the full 2000 ms rather
        // than the remaining 1500, while one at 2001 ms runs at once.
        AbsSDKPlugin.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared as soon as the task starts, so a second login is accepted once this one
                // has moved on to a dialog or a YSDK call.
                mIsLoginPending = false;
                String openid = AbsSDKPlugin.getStringFromSp(KEY_YSDK_OPENID, "");
                // A non-empty openid means saveAccessInfo ran for an earlier login and nothing has
                // cleared it since, so the auto-login dialog is offered instead of a fresh login.
                if (!TextUtils.isEmpty(openid)) {
                    AutoLoginDialog dialog = new AutoLoginDialog(activity, YSdkHelper.this);
                    dialog.show();
                } else {
                    // 从配置中读取登录平台
                    SDKConfig sdkConfig = mSDKPlugin.getSDKConfig();
                    String extra = sdkConfig.getExtra();
                    // Stays 0 when extra is null, not JSON, or lacks an int ysdk_platform, which
                    // sends the user to the selection dialog.
                    int platform = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(extra);
                        platform = jsonObject.getInt("ysdk_platform");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // channel 1 - QQ; 2 - 微信
                    if (platform == 1 || platform == 2) {
                        // Registered only on this branch, right before the YSDK login whose result
                        // arrives in OnLoginNotify.
                        YSDKApi.setUserListener(YSdkHelper.this);
                        if (platform == 1) {
                            loginByQQ();
                        } else {
                            loginByWx();
                        }
                    } else {
                        // 未指定平台，由用户选择
                        showLoginSelectDialog();
                    }
                }
            }
        }, delayTime);

    }

    /**
     * QQ 登录
     */
    public void loginByQQ() {
        // Only QQ is checked before logging in; when it is absent a message is shown and no YSDK
        // login is started.
        if (YSDKApi.isPlatformInstalled(ePlatform.QQ)) {
            YSDKApi.login(ePlatform.QQ);
        } else {
            AbsSDKPlugin.showMsg("还没安装手机QQ哦");
        }
    }

    /**
     * 微信登录
     */
    public void loginByWx() {
        YSDKApi.login(ePlatform.WX);
    }

    /**
     * 显示登录方式选择对话框
     */
    public void showLoginSelectDialog() {
        // tokenCheck calls this from its background thread; a dialog is made on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Kept in a field so tokenCheck can dismiss it after a verified login and avoid
                // opening a second one after a rejected token.
                mLoginSelectDialog = new LoginSelectDialog(mActivity, YSdkHelper.this);
                mLoginSelectDialog.show();
            }
        });
    }

    /**
     * 账号登录回调
     *
     * @param loginRet 具体的返回值参照 UserLoginRet
     */
    @Override
    public void OnLoginNotify(UserLoginRet loginRet) {
        AbsSDKPlugin.debug("--OnLoginNotify. ret.flag=" + loginRet.flag);
        // Only flag 0 carries tokens; every other value becomes a login-failed notification with
        // its own message, and only 3100 also wipes the saved tokens.
        switch (loginRet.flag) {
            case 0:
                String accessToken = loginRet.getAccessToken();
                String payToken = loginRet.getPayToken();
                String openid = loginRet.open_id;
                String pf = loginRet.pf;
                String pf_key = loginRet.pf_key;
                int platform = loginRet.platform;
                if (AbsSDKPlugin.isLogin()) {
                    // 已登录时为切换账号，只做登录上报
                    loginReport(openid, accessToken, payToken, pf, pf_key, 1, platform);
                    // Saving after a switch replaces the stored tokens with the new account's, so
                    // the next login call sees the new openid.
                    saveAccessInfo(openid, accessToken, payToken, pf, pf_key, platform);
                } else {
                    // A first login passes logintype 0 and waits for server verification before
                    // anything is saved.
                    tokenCheck(AbsSDKPlugin.getCurrentActivity(),
                            openid, accessToken, payToken, pf, pf_key, 0, platform);
                }
                break;
            case 1001:
                AbsSDKPlugin.notifyLoginFailed("用户取消授权，请重试");
                break;
            case 1002:
                AbsSDKPlugin.notifyLoginFailed("QQ登录失败，请重试");
                break;
            case 1003:
                AbsSDKPlugin.notifyLoginFailed("QQ登录异常，请重试");
                break;
            case 1004:
                AbsSDKPlugin.notifyLoginFailed("手机未安装手Q，请安装后重试");
                break;
            case 1005:
                AbsSDKPlugin.notifyLoginFailed("手机手Q版本太低，请升级后重试");
                break;
            case 2000:
                AbsSDKPlugin.notifyLoginFailed("手机未安装微信，请安装后重试");
                break;
            case 2001:
                AbsSDKPlugin.notifyLoginFailed("手机微信版本太低，请升级后重试");
                break;
            case 2002:
                AbsSDKPlugin.notifyLoginFailed("用户取消授权，请重试");
                break;
            case 2003:
                AbsSDKPlugin.notifyLoginFailed("用户拒绝了授权，请重试");
                break;
            case 2004:
                AbsSDKPlugin.notifyLoginFailed("微信登录失败，请重试");
                break;
            case 3100:
                AbsSDKPlugin.notifyLoginFailed("您尚未登录或者之前的登录已过期，请重试");
                // Clearing the openid makes the next login skip the auto-login dialog.
                clearAccessInfo();
                break;
            case 3101:
                // 账号未实名认证
                AbsSDKPlugin.notifyLoginFailed("您的账号没有进行实名认证，请实名认证后重试");
                break;
            default:
                AbsSDKPlugin.notifyLoginFailed("登录失败，请重试");
                break;
        }
    }

    // 关系链回调(用户信息)
    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        String rsp = "";
        rsp += "flag:" + ret.flag + "\n";
        rsp += "msg:" + ret.msg + "\n";
        rsp += "platform:" + ret.platform + "\n";
        if (ret.persons != null && ret.persons.size() > 0) {
            PersonInfo personInfo = ret.persons.firstElement();
            rsp += "UserInfoResponse json: \n"
                    + "nick_name: " + personInfo.nickName + "\n"
                    + "open_id: " + personInfo.openId + "\n"
                    + "userId: " + personInfo.userId + "\n"
                    + "gender: " + personInfo.gender + "\n"
                    + "picture_small: " + personInfo.pictureSmall + "\n"
                    + "picture_middle: " + personInfo.pictureMiddle + "\n"
                    + "picture_large: " + personInfo.pictureLarge + "\n"
                    + "provice: " + personInfo.province + "\n"
                    + "city: " + personInfo.city + "\n"
                    + "country: " + personInfo.country + "\n";
        } else {
            rsp += "relationRet.persons is bad";
        }
    }

    // 唤醒回调
    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        if (ret.flag == 3302 || ret.flag == 3303) {
            // 这两种唤醒状态不做处理
        }
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        return null;
    }

    // 监听bugly上报
    @Override
    public String OnCrashExtMessageNotify() {
        return null;
    }

    /**
     * token 校验
     *
     * @param openid
     * @param accessToken
     * @param payToken
     * @param pf
     * @param pfkey
     * @param logintype   0-初始登录， 1-切换账号
     * @param platform
     */
    protected void tokenCheck(final Activity activity, final String openid, final String accessToken,
                              final String payToken, final String pf, final String pfkey, final int logintype, final int platform) {

        // Runs on a new thread because tokenVerify returns its response directly; every path,
        // including a thrown exception, ends in either a success or a failure notification.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("openid", openid);
                    params.put("accessToken", accessToken);
                    params.put("payToken", payToken);
                    params.put("pf", pf);
                    params.put("pfkey", pfkey);

                    //设置登录的各种状态
                    params.put("logintype", logintype);
                    // Platform 1 gives loginfrom 1; every other value gives 2, so platform 2
                    // yields 2 and so would 0 or -1.
                    params.put("loginfrom", (platform == 1) ? 1 : 2);

                    AbsSDKPlugin.TokenVerifyResponse resp = mSDKPlugin.tokenVerify(activity, openid, params);
                    if (null != resp) {
                        if (resp.isSuccess()) {
                            UserInfo channelUserInfo = AbsSDKPlugin.createUsdkUserInfo(resp);
                            // SDK 通用部分处理
                            com.xiwan.sdk.common.user.UserInfo xwUserInfo = parseUserJson(resp.uSdkExt);
                            // A null result, from a missing or malformed userinfo field, skips the
                            // XiWanSDK step and the login still succeeds with isXWLoginSuccess
                            // left false.
                            if (xwUserInfo != null) {
                                if (doOperateAfterChannelLogin(xwUserInfo)) {
                                    isXWLoginSuccess = true;
                                } else {
                                    // A rejected initL ends the attempt before the user is set or
                                    // the tokens are saved, so the next login starts from scratch.
                                    AbsSDKPlugin.notifyLoginFailed("登录失败");
                                    return;
                                }
                            }
                            // The current user is set before the success notification so code
                            // reacting to it can already read the user.
                            mSDKPlugin.setCurrentUser(channelUserInfo);
                            AbsSDKPlugin.notifyLoginSuccess(channelUserInfo);

                            // Tokens are persisted only after a verified login; this is what lets
                            // the next login offer auto-login.
                            saveAccessInfo(openid, accessToken, payToken, pf, pfkey, platform);
                            if (mLoginSelectDialog != null && mLoginSelectDialog.isShowing()) {
                                mLoginSelectDialog.dismiss();
                                mLoginSelectDialog = null;
                            }
                            // 尝试重新上报订单信息
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        PlatformOrderValidateHelper.localOrderValidate();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            // 新用户上报注册
                            if (channelUserInfo.isNewUser()) {
                                // isNewUser comes from the verify response, so REGISTER is logged
                                // once per account the server reports as new.
                                mSDKPlugin.gdtLogAction("REGISTER");
                            }
                        } else {
                            AbsSDKPlugin.notifyLoginFailed(resp.getRespMsg());
                            // A rejected token is cleared so the next login will not offer it
                            // again, and the selection dialog reopens unless one was already
                            // created.
                            clearAccessInfo();
                            if (mLoginSelectDialog == null) {
                                showLoginSelectDialog();
                            }
                        }
                    } else {
                        // A null response is reported as a failure without clearing the saved
                        // tokens.
                        AbsSDKPlugin.notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AbsSDKPlugin.notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }

    // 登录上报
    private void loginReport(final String openid, final String accessToken, final String payToken,
                             final String pf, final String pfkey, final int logintype, final int platform) {
        // Failures here are only printed; OnLoginNotify has already saved the new tokens without
        // waiting for this request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> thirdParams = new Hashtable<String, Object>();
                    thirdParams.put("openid", openid);
                    thirdParams.put("accessToken", accessToken);
                    thirdParams.put("payToken", payToken);
                    thirdParams.put("pf", pf);
                    thirdParams.put("pfkey", pfkey);

                    //设置登录的各种状态
                    thirdParams.put("logintype", logintype);
                    thirdParams.put("loginfrom", (platform == 1) ? 1 : 2);

                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    // Builds infojson from uniquekey set to the openid plus every third-party
                    // parameter, so the server gets the same fields tokenCheck sends, flattened
                    // into one JSON string under command 1101.
                    JSONObject obj = new JSONObject();
                    obj.put("uniquekey", openid);
                    if (null != thirdParams && thirdParams.size() > 0) {
                        for (String key : thirdParams.keySet()) {
                            obj.put(key, thirdParams.get(key));
                        }
                    }
                    params.put("cmd", 1101);
                    params.put("infojson", obj.toString());
                    AbsSDKPlugin.httpRequest(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 支付
     *
     * @param payInfo
     */
    public void pay(Activity activity, PayInfo payInfo) {
        // 保存订单
        mPlatformOrderId = payInfo.getServerOrderId();
        // With no server pay data the method returns without starting a recharge or sending any
        // notification, though mPlatformOrderId has already been overwritten.
        String serverPayData = payInfo.getServerPayData();
        if (!TextUtils.isEmpty(serverPayData)) {
            try {
                JSONObject job = new JSONObject(serverPayData);
                // Missing fields fall back to empty strings and iscanchange to false instead of
                // throwing.
                String zoneId = job.optString("serverid", "");
                String saveValue = job.optString("money", "");
                boolean isCanChange = job.optBoolean("iscanchange", false);
                String ysdkExt = job.optString("ext", "");

                // The coin drawable goes to YSDKApi.recharge as PNG bytes; if it cannot be decoded
                // bmp is null, compress throws and the catch reports a pay failure.
                Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),
                        AbsSDKPlugin.getResId("xiwan_ysdk_coin", "drawable", this.mSDKPlugin.getContext()));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the bytes.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] appResData = baos.toByteArray();
                YSDKApi.recharge(zoneId, saveValue, isCanChange, appResData, ysdkExt, this);
            } catch (Exception e) {
                e.printStackTrace();
                AbsSDKPlugin.notifyPayFailed("支付失败.");
            }
        }
    }

    /**
     * 支付回调
     */
    @Override
    public void OnPayNotify(PayRet ret) {
        AbsSDKPlugin.debug("--OnPayNotify, ret=" + ret.ret);
        // With ret.ret 0 the outcome is read from payState; otherwise it is read from flag, and
        // unknown flags fall to the generic failure message.
        if (ret.ret == 0) {
            switch (ret.payState) {
                case 0: {
                    String payResult = "用户支付成功，支付金额" + ret.realSaveNum
                            + ";使用渠道：" + ret.payChannel
                            + ";发货状态：" + ret.provideState
                            + ";业务类型：" + ret.extendInfo
                            + ";建议查询余额：" + ret.toString();
                    AbsSDKPlugin.debug("--payresult, str=" + payResult);
                    // Even with payState 0, success is reported only when orderValidate confirms
                    // the order for the current user; otherwise the order is saved with
                    // saveOrderContent and a failure is reported.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String orderId = mPlatformOrderId;
                            // Reads the user that tokenCheck stored with setCurrentUser.
                            String userId = getSdkPlugin().getCurrentUser().getUserId();
                            if (PlatformOrderValidateHelper.orderValidate(orderId, userId)) {
                                AbsSDKPlugin.notifyPaySuccess();
                                mSDKPlugin.gdtLogAction("PURCHASE");
                            } else {
                                PlatformOrderValidateHelper.saveOrderContent(orderId, userId);
                                AbsSDKPlugin.notifyPayFailed("查询未到账");
                            }
                        }
                    }).start();
                    break;
                }
                case 1: {
                    AbsSDKPlugin.notifyPayCancel();
                    break;
                }
                case 2: {
                    AbsSDKPlugin.notifyPayFailed("支付失败");
                    break;
                }
                case -1: {

                    AbsSDKPlugin.notifyPayFailed("支付结果未知");
                    break;
                }
                // Any other payState sends no notification at all.
                default:
                    break;
            }
        } else {
            // 支付失败的结果
            switch (ret.flag) {
                case 3100:
                    AbsSDKPlugin.notifyPayFailed("登陆态过期，请重新登陆");
                    break;
                case 4002:
                    AbsSDKPlugin.notifyPayFailed("支付失败，参数错误");
                    break;
                case 4001:
                    AbsSDKPlugin.notifyPayFailed("用户取消支付");
                    break;
                case -1:
                    AbsSDKPlugin.notifyPayFailed("支付异常");
                    break;
                default:
                    AbsSDKPlugin.notifyPayFailed("支付异常");
                    break;
            }
        }
    }

    /**
     * 退出登录.
     */
    public void logout(Activity activity) {
        // The listener is removed before logging out, and the saved tokens are cleared so the next
        // login skips the auto-login dialog.
        YSDKApi.setUserListener(null);
        YSDKApi.logout();
        clearAccessInfo();

    }

    // *********** 必须响应的生命周期**********************************

    public void onResume(Activity activity) {
        // Each lifecycle method forwards to the YSDKApi call for the same stage; onActivityResult
        // and onNewIntent pass on only the result or intent, not the activity.
        YSDKApi.onResume(activity);
    }

    public void onRestart(Activity activity) {
        YSDKApi.onRestart(activity);
    }

    public void onPause(Activity activity) {
        YSDKApi.onPause(activity);
    }

    public void onStop(Activity activity) {
        YSDKApi.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        YSDKApi.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent data) {
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent newIntent) {
        YSDKApi.handleIntent(newIntent);
    }

    // ***************************************************************

    private void saveAccessInfo(String openid, String accessToken, String payToken, String pf, String pfkey, int platform) {
        // Writes the same key set that clearAccessInfo resets; platform is stored as an int,
        // everything else as strings.
        AbsSDKPlugin.putStringToSp(KEY_YSDK_OPENID, openid);
        AbsSDKPlugin.putStringToSp(KEY_YSDK_ACCESS_TOKEN, accessToken);
        AbsSDKPlugin.putStringToSp(KEY_YSDK_PAY_TOKEN, payToken);
        AbsSDKPlugin.putStringToSp(KEY_YSDK_PF, pf);
        AbsSDKPlugin.putStringToSp(KEY_YSDK_PF_KEY, pfkey);
        AbsSDKPlugin.putIntToSp(KEY_YSDK_PLATFORM, platform);
    }

    public void clearAccessInfo() {
        // Values are overwritten with empty strings rather than removed; login tests the openid
        // with TextUtils.isEmpty, so an empty value reads the same as never saved.
        AbsSDKPlugin.putStringToSp(KEY_YSDK_OPENID, "");
        AbsSDKPlugin.putStringToSp(KEY_YSDK_ACCESS_TOKEN, "");
        AbsSDKPlugin.putStringToSp(KEY_YSDK_PAY_TOKEN, "");
        AbsSDKPlugin.putStringToSp(KEY_YSDK_PF, "");
        AbsSDKPlugin.putStringToSp(KEY_YSDK_PF_KEY, "");
        AbsSDKPlugin.putIntToSp(KEY_YSDK_PLATFORM, -1);
    }

    // 通过反射调用 XiWanSDK.initL 完成渠道登录后的处理
    private boolean doOperateAfterChannelLogin(com.xiwan.sdk.common.user.UserInfo userInfo) {
        boolean isSuccess = false;
        try {
            // Looked up by name and made accessible so initL can be called even if it is not
            // public; Method.invoke ignores the XiWanSDK.class receiver when initL is static.
            Class<?> sdkClass = Class.forName("com.xiwan.sdk.api.XiWanSDK");
            Method initMethod = sdkClass.getDeclaredMethod("initL", com.xiwan.sdk.common.user.UserInfo.class);
            initMethod.setAccessible(true);
            // Any failure, including a missing method or a null return that fails to unbox, leaves
            // the result false.
            isSuccess = (Boolean) initMethod.invoke(XiWanSDK.class, userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;

    }

    /**
     * Expects an object whose userinfo field holds the user as a JSON string for Gson; any parse
     * error yields null, which tokenCheck treats as skipping the XiWanSDK step.
     */
    private com.xiwan.sdk.common.user.UserInfo parseUserJson(String json) {
        com.xiwan.sdk.common.user.UserInfo userInfo = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            userInfo = new Gson().fromJson(jsonObj.getString("userinfo"), com.xiwan.sdk.common.user.UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * True only after initL accepted the user in the latest login; stays false when parseUserJson
     * returned null.
     */
    public boolean isXWLoginSuccess() {
        return isXWLoginSuccess;
    }
}
