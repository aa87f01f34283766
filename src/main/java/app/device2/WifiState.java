/*
 * Names the Wi-Fi connection states; fromCode resolves an int through EnumUtil.fromOrdinalOrFirst
 * over the constants in declaration order.
 */
package app.device2;

import app.util2.EnumUtil;

public enum WifiState {
    wsIdle,
    wsNoSsidAvailable,
    wsScanComplete,
    wsConnected,
    wsConnectFailed,
    wsConnectionLost,
    wsDisconnected;

    public static final WifiState fromCode(int code) {
        return EnumUtil.fromOrdinalOrFirst(values(), code);
    }
}
