/*
 * Dialog that either retries login with the YSDK tokens kept in preferences or discards them and
 * offers the login choice. The positive button hands the saved values to helper.tokenCheck, which
 * decides the outcome; the negative button clears the saved access info before opening
 * LoginSelectDialog, as LoginTest checks.
 */
package com.lorvetor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lorvetor.sdk.bridge.AbsSDKPlugin;

/**
 * Offers the account saved by the last verified login: continue with its tokens, or switch
 * account.
 */
public class AutoLoginDialog extends AlertDialog {

    public AutoLoginDialog(final Activity activity, final YSdkHelper helper) {
        super(activity);
        // Back presses and outside taps do not dismiss it, so one of the two buttons must be
        // chosen.
        setCancelable(false);
        setMessage("继续使用上次登录的账号？");
        setButton(BUTTON_POSITIVE, "继续登录", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Values are read when the button is pressed; missing strings default to empty and
                // a missing platform to -1, and the literal 0 is passed as tokenCheck's seventh
                // argument.
                helper.tokenCheck(activity,
                        AbsSDKPlugin.getStringFromSp(YSdkHelper.KEY_YSDK_OPENID, ""),
                        AbsSDKPlugin.getStringFromSp(YSdkHelper.KEY_YSDK_ACCESS_TOKEN, ""),
                        AbsSDKPlugin.getStringFromSp(YSdkHelper.KEY_YSDK_PAY_TOKEN, ""),
                        AbsSDKPlugin.getStringFromSp(YSdkHelper.KEY_YSDK_PF, ""),
                        AbsSDKPlugin.getStringFromSp(YSdkHelper.KEY_YSDK_PF_KEY, ""),
                        0, AbsSDKPlugin.getIntFromSp(YSdkHelper.KEY_YSDK_PLATFORM, -1));
            }
        });
        setButton(BUTTON_NEGATIVE, "切换账号", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing first means a later login cannot pick up the discarded tokens;
                // LoginTest then finds an empty saved openid.
                helper.clearAccessInfo();
                helper.showLoginSelectDialog();
            }
        });
    }
}
