/*
 * Maps access modes to integer codes and to text keywords. The codes are ordinals, so fromCode and
 * getCode round-trip only while the declaration order stays fixed.
 */
package app.device2;

import app.util2.EnumUtil;

public enum AccessState {
    daUnknown,

    daWithoutDrufi,
    daWithDrufi,

    daWithFilterTemporary;

    public static final AccessState fromCode(int code) {
        return EnumUtil.fromOrdinalOrFirst(values(), code);
    }

    public static final AccessState fromNullableCode(Integer code) {
        // A null code yields null rather than any constant.
        return code == null ? null : fromCode(code.intValue());
    }

    public final int getCode() {
        return ordinal();
    }

    public final static AccessState parse(String drufi) {
        // drufi must not be null. Matching ignores case, so "DRUFI" gives daWithDrufi, and any
        // other word such as "filter" gives daUnknown.
        if (drufi.equalsIgnoreCase("noDrufi"))
            return daWithoutDrufi;
        if (drufi.equalsIgnoreCase("drufi"))
            return daWithDrufi;
        if (drufi.equalsIgnoreCase("tempFilter"))
            return daWithFilterTemporary;
        return daUnknown;
    }
}
