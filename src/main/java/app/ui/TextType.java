/*
 * Five text kinds looked up by name, ignoring case, with a numeric fallback. fromString tests
 * String, Integer, Float, Double and Html in that order. Any other value is read as a localised
 * integer and mapped by ordinal through EnumUtil.fromOrdinalOrFirst.
 */
package app.ui;

import app.util2.EnumUtil;
import app.util2.StringUtils;

public enum TextType {
    ttString,
    ttInteger,
    ttFloat,
    ttDouble,
    ttHtml;

    private static final TextType fromOrdinal(int ordinal) {
        return EnumUtil.fromOrdinalOrFirst(values(), ordinal);
    }

    public static final TextType fromString(String value) {
        boolean found = StringUtils.equalsIgnoreCase(value, "String");
        if (found) {
            return ttString;
        } else {
            found = StringUtils.equalsIgnoreCase(value, "Integer");
            if (found) {
                return ttInteger;
            } else {
                found = StringUtils.equalsIgnoreCase(value, "Float");
                if (found) {
                    return ttFloat;
                } else {
                    found = StringUtils.equalsIgnoreCase(value, "Double");
                    if (found) {
                        return ttDouble;
                    } else {
                        found = StringUtils.equalsIgnoreCase(value, "Html");
                        // Example: "html" gives ttHtml, while "3" matches no name and, if it
                        // parses as 3, gives ordinal 3, ttDouble.
                        return found ? ttHtml : fromOrdinal(StringUtils.fromLocalisedStringAsInt(value));
                    }
                }
            }
        }
    }
}
