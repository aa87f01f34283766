/*
 * Two constants separating known SSID types from custom ones.
 */
package app.device.protocol;

public enum SsidType {
    wstKnownSsid,
    wstCustomSsid;
}
