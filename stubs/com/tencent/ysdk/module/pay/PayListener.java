/* Stand-in for Tencent YSDK (not the real SDK): only what the plugin calls. */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
