/*
 * Immutable order the game builds and passes to pay; XiWanSdkHelper forwards the order id and pay
 * data unchanged to XiWan's pay call.
 */
package com.lorvetor.sdk.api;

/**
 * An order the game pays: the SDK server's order id, its pay data (JSON) and the order's flag.
 */
public class PayInfo {
    private final String serverOrderId;
    /**
     * A JSON object string; GameExample sends serverid, money, iscanchange and ext in it.
     */
    private final String serverPayData;
    private final String flagMsg;

    public PayInfo(String serverOrderId, String serverPayData, String flagMsg) {
        this.serverOrderId = serverOrderId;
        this.serverPayData = serverPayData;
        this.flagMsg = flagMsg;
    }

    public String getServerOrderId() {
        return serverOrderId;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public String getFlagMsg() {
        return flagMsg;
    }
}
