/*
 * Shows a QQ and a WeChat button from the layout xiwan_ysdk_login_select; each click makes the
 * helper YSDK's user listener and starts that platform's login. The dialog is not cancelable and
 * nothing here dismisses it, so it stays until the helper closes it.
 */
package com.lorvetor.sdk.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.tencent.ysdk.api.YSDKApi;

/**
 * Lets the player log in with QQ or WeChat. It stays open until a verified login closes it.
 */
public class LoginSelectDialog extends Dialog {

    public LoginSelectDialog(Activity activity, final YSdkHelper helper) {
        super(activity);
        setTitle("选择登录方式");
        setCancelable(false);
        // Layout and button ids are resolved by name at runtime; a missing name gives 0.
        setContentView(AbsSDKPlugin.getResId("xiwan_ysdk_login_select", "layout", activity));
        findViewById(AbsSDKPlugin.getResId("xiwan_ysdk_btn_qq", "id", activity))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set again on each click, so the helper receives this login's result even
                        // if the listener changed since.
                        YSDKApi.setUserListener(helper);
                        helper.loginByQQ();
                    }
                });
        findViewById(AbsSDKPlugin.getResId("xiwan_ysdk_btn_wx", "id", activity))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YSDKApi.setUserListener(helper);
                        helper.loginByWx();
                    }
                });
    }
}
