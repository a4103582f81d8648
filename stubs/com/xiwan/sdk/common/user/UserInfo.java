/* Stand-in for the XiWan SDK (not the real SDK): its user, as the SDK server's userinfo gives it. */
package com.xiwan.sdk.common.user;

public class UserInfo {
    public String uid;
    public String token;
}
