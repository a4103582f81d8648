/*
 * Game-side callbacks for login, logout and pay outcomes; AbsSDKPlugin's notify methods and logout
 * always invoke them on the main thread.
 */
package com.lorvetor.sdk.api;

import com.lorvetor.sdk.bridge.UserInfo;

/**
 * The game's listener: the bridge's notify* calls hand it the login, logout and pay results.
 */
public interface OnSDKListener {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String msg);

    void onLogout();

    void onPaySuccess();

    void onPayFailed(String msg);

    void onPayCancel();
}
