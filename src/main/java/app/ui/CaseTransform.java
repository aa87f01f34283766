/*
 * Maps a name or number onto one of three case modes and applies the chosen mode to text.
 * fromString first compares the value against each label, ignoring case. If no label matches, it
 * reads the value as a localised integer and picks a constant by ordinal through
 * EnumUtil.fromOrdinalOrFirst. transform turns null into an empty string before changing case, so
 * it never hands null back.
 */
package app.ui;

import app.util2.EnumUtil;
import app.util2.StringUtils;

public enum CaseTransform {
    ctNormal("Normal"),
    ctUpperCase("UpperCase"),
    ctLowerCase("LowerCase");

    private final String label;

    private CaseTransform(String label) {
        this.label = label;
    }

    public static final CaseTransform fromOrdinal(int ordinal) {
        return EnumUtil.fromOrdinalOrFirst(values(), ordinal);
    }

    public static final CaseTransform fromString(String value) {
        boolean found = false;
        CaseTransform[] values = values();
        int index = 0;
        int count = values.length;

        while (!found && index < count) {
            if (StringUtils.equalsIgnoreCase(value, values[index].label)) {
                found = true;
            } else {
                ++index;
            }
        }

        CaseTransform result;
        if (found) {
            result = values[index];
        } else {
            // Example: "UPPERCASE" matches the label of ctUpperCase at index 1, while "2" matches
            // no label and, if it parses as 2, selects ctLowerCase by ordinal.
            result = fromOrdinal(StringUtils.fromLocalisedStringAsInt(value));
        }

        return result;
    }

    public final String transform(String value) {
        String result = StringUtils.nullToEmpty(value);
        switch (this) {
            case ctUpperCase:
                result = StringUtils.toUpperCaseSafe(result);
                break;
            case ctLowerCase:
                result = StringUtils.toLowerCaseSafe(result);
                break;
            default:
                break;
        }

        return result;
    }
}
