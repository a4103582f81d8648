/* Stand-in for Tencent YSDK (not the real SDK): only what the plugin calls. */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None, QQ, WX
}
