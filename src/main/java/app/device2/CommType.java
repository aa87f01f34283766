/*
 * Pairs each communication channel with a string resource id; getCode returns that id and not an
 * ordinal.
 */
package app.device2;

import resources2.StringIds;

public enum CommType {
    dctInternet(StringIds.comm_internet),
    dctBluetooth(StringIds.comm_bluetooth);

    private final int code;

    private CommType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
