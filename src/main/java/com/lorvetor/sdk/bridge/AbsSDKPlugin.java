/*
 * Base class each channel plugin extends. It keeps the latest constructed plugin in a static, so
 * the static helpers (server requests, preferences, main-thread posting, notify*) all act on that
 * instance. The game must call setSDKListener and onUSDKInit first, because the notify calls read
 * the listener and every request reads the configured server URL. Lifecycle hooks record the
 * newest activity for getCurrentActivity. A subclass's login passes the channel's token through
 * tokenVerify, then setCurrentUser, then notifyLoginSuccess.
 */
package com.lorvetor.sdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.OnSDKListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bridge between the game and a channel plugin. The game creates the plugin, hands it its
 * listener and calls the jobs; the plugin answers through the static notify* calls, which reach
 * the game's listener on the UI thread. The SDK server speaks form posts and answers a JSON array
 * of {cmd, code, message, data}.
 */
public abstract class AbsSDKPlugin {

    private static final String TAG = "USDK";
    /**
     * Set by every constructor, so the last plugin created wins; all static members read through
     * it and throw NullPointerException before any plugin exists.
     */
    private static AbsSDKPlugin sInstance;

    private final Context mContext;
    private SDKConfig mSDKConfig;
    private OnSDKListener mListener;
    /**
     * Written from worker threads (XiWanSdkHelper sets it after verification) and read from
     * others; volatile makes each write visible across threads.
     */
    private volatile UserInfo mCurrentUser;
    /**
     * The most recent activity passed to onCreate, onStart or onResume; the later hooks never
     * clear it.
     */
    private Activity mActivity;

    public AbsSDKPlugin(Context context) {
        mContext = context;
        // Registering here makes this plugin the target of every static helper.
        sInstance = this;
    }

    public Context getContext() {
        return mContext;
    }

    public void setSDKListener(OnSDKListener listener) {
        mListener = listener;
    }

    public void onApplicationCreate(Application app) {
    }

    /**
     * Loads the SDK's settings from the manifest's meta-data.
     */
    public void onUSDKInit() {
        Bundle meta;
        try {
            // Reads the application's meta-data bundle; a key missing from it simply leaves that
            // SDKConfig field null.
            meta = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked so callers need not declare the checked exception.
            throw new IllegalStateException(e);
        }
        // A new config replaces the old on each call, so running onUSDKInit again picks up changed
        // meta-data, as LoginTest does after editing usdk_extra.
        mSDKConfig = new SDKConfig(meta.getString("usdk_server_url"), meta.getString("usdk_extra"),
                meta.getString("usdk_params"));
    }

    public SDKConfig getSDKConfig() {
        return mSDKConfig;
    }

    public String getSDKParams() {
        // Throws NullPointerException if onUSDKInit has not run yet.
        return mSDKConfig.getParams();
    }

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    /**
     * Clears the current user at once, then posts onLogout to the main thread; the listener is
     * looked up when the post runs.
     */
    public void logout(Activity activity) {
        mCurrentUser = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.mListener.onLogout();
            }
        });
    }

    /**
     * Calls back synchronously with no channel confirmation; roleInfo is unused here.
     */
    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        listener.onExit();
    }

    public void onEnterGame(RoleInfo roleInfo) {
        debug("--onEnterGame roleId=" + roleInfo.getRoleId());
    }

    /**
     * False by default; GameExample prints this value as whether the channel switched to XiWan.
     */
    public boolean isInternalPlugin() {
        return false;
    }

    /**
     * onCreate, onStart and onResume all record the activity, so getCurrentActivity returns the
     * latest one.
     */
    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
    }

    public void onResume(Activity activity) {
        mActivity = activity;
    }

    /**
     * The remaining lifecycle hooks do nothing by default.
     */
    public void onRestart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Activity activity, Intent newIntent) {
    }

    /**
     * Posts the params to the SDK server; null when it can't be reached.
     */
    public static String httpRequest(Hashtable<String, Object> params) {
        // Builds a form body: each key and value is URL-encoded as UTF-8 and joined with &, values
        // through String.valueOf, so an Integer cmd 1101 becomes cmd=1101. Field order follows the
        // Hashtable's iteration order, which is unspecified, and a Hashtable accepts no null keys
        // or values.
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            // Every request goes to the single URL loaded by onUSDKInit; a null URL throws here
            // and the method returns null.
            HttpURLConnection conn = (HttpURLConnection) new URL(sInstance.mSDKConfig.getServerUrl()).openConnection();
            // Connect and read limits are 10000 ms each; exceeding either throws and the result is
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Enabling output makes HttpURLConnection send the body as a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // response as one token; an empty body throws NoSuchElementException, and an error
            // status makes getInputStream throw, both ending as null.
            return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            // Every failure becomes null, which callers treat as no answer.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends one command to the SDK server and returns its entry of the reply; null when there is
     * none.
     */
    public static JSONObject request(int cmd, Hashtable<String, Object> params) {
        // Adds cmd to the caller's table itself, so the passed Hashtable is changed and keeps cmd
        // if reused.
        params.put("cmd", cmd);
        String reply = httpRequest(params);
        try {
            // A null reply or one that is not a JSON array throws here and ends as null.
            JSONArray array = new JSONArray(reply);
            for (int i = 0; i < array.length(); i++) {
                // The reply may carry entries for several commands; the first whose cmd matches is
                // returned, so for cmd 1101 a leading {cmd:1102,...} entry is skipped. An entry
                // without an integer cmd throws and stops the search with null.
                if (array.getJSONObject(i).getInt("cmd") == cmd) {
                    return array.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Has the SDK server verify a channel login (cmd 1101, logintype 0); null when it gave no
     * answer.
     */
    public TokenVerifyResponse tokenVerify(Activity activity, String uniquekey, Hashtable<String, Object> params) {
        try {
            // JSONObject(Map) takes the caller's fields (for XiWan: accessToken, logintype,
            // loginfrom), so they travel beside uniquekey inside one infojson string.
            JSONObject info = new JSONObject(params);
            info.put("uniquekey", uniquekey);
            Hashtable<String, Object> req = new Hashtable<String, Object>();
            // Only infojson and cmd reach the server as form fields.
            req.put("infojson", info.toString());
            JSONObject reply = request(1101, req);
            // No reply or no entry for 1101 gives null, which XiWanSdkHelper reports as a fixed
            // login failure message.
            if (reply == null) {
                return null;
            }
            TokenVerifyResponse resp = new TokenVerifyResponse();
            // Only code 1 counts as success; a missing code throws and the whole call returns
            // null.
            resp.success = reply.getInt("code") == 1;
            resp.respMsg = reply.optString("message");
            // data is optional: without it userId stays null and newUser false even on success; a
            // data object without userid throws and yields null.
            JSONObject data = reply.optJSONObject("data");
            if (data != null) {
                resp.userId = data.getString("userid");
                // isnew equal to 1 marks a new user; absent or any other value means false.
                resp.newUser = data.optInt("isnew") == 1;
                resp.uSdkExt = data.optString("ext");
            }
            return resp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Carries only userId and newUser; respMsg and uSdkExt do not reach UserInfo.
     */
    public static UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        return new UserInfo(resp.userId, resp.newUser);
    }

    public static void setCurrentUser(UserInfo userInfo) {
        sInstance.mCurrentUser = userInfo;
    }

    public static UserInfo getCurrentUser() {
        return sInstance.mCurrentUser;
    }

    public static boolean isLogin() {
        // Logged in just means a user is set; logout clears it.
        return sInstance.mCurrentUser != null;
    }

    public static Activity getCurrentActivity() {
        return sInstance.mActivity;
    }

    /**
     * All preference helpers share one private file named usdk, opened through the latest plugin's
     * context.
     */
    private static SharedPreferences getSp() {
        return sInstance.mContext.getSharedPreferences("usdk", Context.MODE_PRIVATE);
    }

    public static String getStringFromSp(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static int getIntFromSp(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static void putStringToSp(String key, String value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following read already sees the new value.
        getSp().edit().putString(key, value).apply();
    }

    public static void putIntToSp(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnUiThreadDelayed(runnable, 0);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        // Always posts to the main looper, even when called on the main thread, so the runnable
        // never runs inline; posts run in order of their due time.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sInstance.mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Looks a resource up by name at runtime; returns 0 when no such resource exists.
     */
    public static int getResId(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Each notify method posts to the main thread, so the listener runs there whatever thread
     * reported the result; it must be set by the time the post runs.
     */
    public static void notifyLoginSuccess(final UserInfo userInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.mListener.onLoginSuccess(userInfo);
            }
        });
    }

    public static void notifyLoginFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.mListener.onLoginFailed(msg);
            }
        });
    }

    public static void notifyPaySuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.mListener.onPaySuccess();
            }
        });
    }

    public static void notifyPayFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.mListener.onPayFailed(msg);
            }
        });
    }

    public static void notifyPayCancel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.mListener.onPayCancel();
            }
        });
    }

    /**
     * The SDK server's answer to a token verification.
     */
    public static class TokenVerifyResponse {
        /**
         * Filled only by tokenVerify, which as the enclosing class can write these private fields.
         */
        private boolean success;
        private String respMsg;
        private String userId;
        private boolean newUser;
        /**
         * The server's ext value from data, empty when data lacks it; public, unlike the other
         * fields.
         */
        public String uSdkExt;

        public boolean isSuccess() {
            return success;
        }

        public String getRespMsg() {
            return respMsg;
        }
    }
}
