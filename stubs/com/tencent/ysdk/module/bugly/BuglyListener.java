/* Stand-in for Tencent YSDK (not the real SDK): only what the plugin calls. */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
