/*
 * Lists safety system kinds with no codes or behaviour beyond their ordinals; stUnknown is
 * declared last.
 */
package app.device2;

public enum SafetyType {
    stHva,
    stLimex,
    stSafeT,
    stSafeFloor,
    stUnknown;
}
