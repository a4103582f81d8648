/*
 * Immutable result of a verified login, built by createUsdkUserInfo and passed to onLoginSuccess;
 * userId is null when the server reply had no data.
 */
package com.lorvetor.sdk.bridge;

/**
 * The user that the SDK server verified.
 */
public class UserInfo {
    private final String userId;
    private final boolean newUser;

    public UserInfo(String userId, boolean newUser) {
        this.userId = userId;
        this.newUser = newUser;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isNewUser() {
        return newUser;
    }
}
