/*
 * Routes a game's login, payment, exit and lifecycle calls to one of two helper wrappers, chosen
 * by a flag fetched from a server at login. It also reports app-start and order events to
 * GDTAction when its keys are configured. login runs a background request with cmd 1103, and the
 * reply sets mIsSwitch; loginInner then runs on the UI thread and picks mXiWanSdkHelper when the
 * flag is set, else mYSdkHelper. pay, logout, exit, onEnterGame and isInternalPlugin read
 * mIsSwitch, so their route depends on a prior login reply, while lifecycle callbacks always go to
 * mYSdkHelper.
 */
package com.lorvetor.sdk.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qq.gdt.action.GDTAction;
import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class YingYongBaoSDKPlugin extends AbsSDKPlugin {

    private YSdkHelper  mYSdkHelper;
    private XiWanSdkHelper mXiWanSdkHelper;

    /**
     * False until a login reply with code 1 and data.state 1 sets it. It is written from the login
     * worker thread.
     */
    private boolean mIsSwitch;
    /**
     * Set at the start of login and cleared at the end of the worker thread, so overlapping login
     * calls are dropped.
     */
    private boolean isLogining;
    /**
     * True only when onUSDKInit found both GDTAction keys; gdtLogAction does nothing while this is
     * false.
     */
    private boolean mIsGdtInited;

    public YingYongBaoSDKPlugin(Context context) {
        super(context);
        mYSdkHelper = new YSdkHelper(this);
        mXiWanSdkHelper = new XiWanSdkHelper(this);
    }

    @Override
    public void onApplicationCreate(Application app) {

    }

    @Override
    public void onUSDKInit() {
        super.onUSDKInit();
        String userActionSetID = null;
        String appSecretKey = null;
        String paramsJson = getSDKParams();
        try {
            // optString returns an empty string for a missing key, and a parse failure leaves both
            // values null. Either way the check below fails and GDTAction stays uninitialized.
            JSONObject job = new JSONObject(paramsJson);
            userActionSetID = job.optString("UserActionSetID");
            appSecretKey = job.optString("AppSecretKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(userActionSetID) && !TextUtils.isEmpty(appSecretKey)) {
            GDTAction.init(getContext().getApplicationContext(), userActionSetID, appSecretKey);
            mIsGdtInited = true;
            debug("--GDTAction is inited");
        } else {
            mIsGdtInited = false;
            debug("--GDTAction is not inited");
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        mYSdkHelper.onCreate(activity);
    }

    @Override
    public synchronized void login(final Activity activity) {
        // Because the method is synchronized, the check and set of isLogining are atomic against
        // other login calls. A call made while a request is in flight returns with no dialog and
        // no login.
        if (!isLogining) {
            isLogining = true;

            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("正在连接服务器，请稍候...");
            dialog.setCancelable(false);
            dialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Hashtable<String, Object> params = new Hashtable<>();
                    // The request carries only the command number; the matching reply entry must
                    // carry the same cmd.
                    params.put("cmd", 1103);
                    String respJsonStr = httpRequest(params);
                    Log.d("111", "respJsonStr=" + respJsonStr);
                    if (!TextUtils.isEmpty(respJsonStr)) {
                        try {
                            // The reply is expected as a JSON array of objects with cmd, code and
                            // message, and only the first cmd 1103 entry is used. For example,
                            // [{"cmd":1103,"code":1,"message":"","data":{"state":1}}] sets the
                            // flag true, while state 0 or a missing state sets it false. A code
                            // other than 1 leaves the flag unchanged. getInt and getString throw
                            // on a missing field, which ends the loop with the flag as it was.
                            JSONArray jsonArray = new JSONArray(respJsonStr);
                            int size = jsonArray.length();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    int cmd = jsonObj.getInt("cmd");
                                    int code = jsonObj.getInt("code");
                                    jsonObj.getString("message");
                                    if (cmd == 1103) {
                                        if (code == 1) {
                                            JSONObject data = jsonObj.getJSONObject("data");
                                            mIsSwitch = data.optInt("state") == 1;
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Login proceeds even when the request failed or returned nothing, using
                    // whatever mIsSwitch already holds.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginInner(activity);
                        }
                    });
                    // The dialog is dismissed and isLogining cleared right after posting, which
                    // can happen before loginInner has run.
                    dialog.dismiss();
                    isLogining = false;
                }
            }).start();
        }
    }

    private void loginInner(Activity activity) {
        // The XiWan helper is initialized on every login, whichever route is taken, since pay can
        // still use it when the flag is off.
        mXiWanSdkHelper.init(activity.getApplicationContext());
        if (mIsSwitch) {
            Log.d("111", "xiwan login.");
            mXiWanSdkHelper.login(activity);
        } else {
            Log.d("111", "ysdk login.");
            mYSdkHelper.login(activity);
        }
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        // START order event is logged on every pay, before routing; it is a no-op without
        // GDTAction keys.
        gdtLogAction("COMPLETE_ORDER");
        if (mIsSwitch) {
            mXiWanSdkHelper.pay(activity, payInfo, true);
        } else {
            String flagMsg = payInfo.getFlagMsg();
            // When not switched, a payment flagged "cgxp_official" goes through the XiWan helper
            // with false as its third argument, but only if mYSdkHelper reports isXWLoginSuccess.
            // Any other payment goes through mYSdkHelper.
            if ("cgxp_official".equals(flagMsg) && mYSdkHelper.isXWLoginSuccess()) {
                mXiWanSdkHelper.pay(activity, payInfo, false);
            } else {
                mYSdkHelper.pay(activity, payInfo);
            }
        }
    }

    @Override
    public void logout(Activity activity) {
        super.logout(activity);
        // When switched, only the base logout runs.
        if (!mIsSwitch) {
            mYSdkHelper.logout(activity);
        }
    }

    @Override
    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        if (mIsSwitch) {
            mXiWanSdkHelper.exit(activity, roleInfo, listener);
        } else {
            super.exit(activity, roleInfo, listener);
        }
    }

    @Override
    public void onEnterGame(RoleInfo roleInfo) {
        super.onEnterGame(roleInfo);
        if (mIsSwitch) {
            mXiWanSdkHelper.onEnterGame(roleInfo);
        }
    }

    @Override
    public boolean isInternalPlugin() {
        // Reads false until a login reply has set the flag.
        return mIsSwitch;
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        mYSdkHelper.onResume(activity);

        // Runs on every resume, so START_APP can be logged many times per session.
        reportAppStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        mYSdkHelper.onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        mYSdkHelper.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        mYSdkHelper.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        mYSdkHelper.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        mYSdkHelper.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
        super.onNewIntent(activity, newIntent);
        mYSdkHelper.onNewIntent(activity, newIntent);
    }

    /**
     * Returns null if the package info lookup throws.
     */
    private String getPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = null;
        try {
            packageName = pm.getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageName;
    }

    /**
     * 上报启动
     */
    private void reportAppStart(final Activity activity) {
        // On API 23 and above, READ_PHONE_STATE must be granted before START_APP is logged. If it
        // is denied, the user sees a toast and is sent to this app's system details settings.
        // Below API 23 the event is logged directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    new PermissionUtils.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            debug("--reportAppStart 111");
                            gdtLogAction("START_APP");
                        }

                        @Override
                        public void onPermissionDenied() {
                            debug("--reportAppStart 333");
                            Toast.makeText(activity,
                                    "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",
                                    Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName(activity)));
                            activity.startActivity(intent);
                        }
                    });
        } else {
            debug("--reportAppStart 222");
            gdtLogAction("START_APP");
        }
    }

    public void gdtLogAction(String actionType) {
        // Skips logging entirely unless onUSDKInit initialized GDTAction.
        if (mIsGdtInited) {
            debug("--gdtLogAction actionType=" + actionType);
            GDTAction.logAction(actionType);
        }
    }
}
