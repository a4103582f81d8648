/*
 * Immutable holder of three manifest meta-data strings; any may be null when its key is missing.
 * AbsSDKPlugin reads serverUrl for every request and exposes params through getSDKParams.
 */
package com.lorvetor.sdk.bridge;

/**
 * The SDK's settings, as onUSDKInit loads them from the manifest's meta-data.
 */
public class SDKConfig {
    private final String serverUrl;
    private final String extra;
    private final String params;

    public SDKConfig(String serverUrl, String extra, String params) {
        this.serverUrl = serverUrl;
        this.extra = extra;
        this.params = params;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getExtra() {
        return extra;
    }

    public String getParams() {
        return params;
    }
}
