/* Stand-in for Tencent YSDK (not the real SDK): only what the plugin calls. */
package com.tencent.ysdk.framework.common;

/** What every YSDK callback result carries. */
public class BaseRet {
    public int flag;
    public String msg;
    public int platform;
}
