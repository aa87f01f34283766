/*
 * Packs and parses ARGB colours held in an int, with alpha in the top eight bits; an alpha of 255
 * means opaque.
 */
package app.util2;

public final class ColorUtils {
    public static final int getAlpha(final int color) {
        return (color & 0xFF_00_00_00) >>> 24;
    }
    public static final int withAlpha(final int color, final int alpha) {
        // Only the low eight bits of alpha survive the shift into the top byte.
        return (color & 0x00_FF_FF_FF) | (alpha << 24);
    }
    public static final boolean isOpaque(final int color) {
        return (getAlpha(color) == 255);
    }

    /**
     * Null, or a string left empty after the '#' replacement, gives opaque black. Otherwise the
     * string is normalised to eight hex digits, parsed, and cast to int.
     */
    public static final int parseColor(final String colorString) {
        if (null != colorString) {
            String drop = StringUtils.replaceLiteralRaw(colorString, "#", "");
            final int length = drop.length();
            if (length == 0) {
                return 0xFF_00_00_00;
            }
            if (length == 3 || length == 4) {
                // Short forms: every digit is doubled, #RGB also gets an opaque alpha.
                String result = "";
                for (int i = 0; i < length; ++i) {
                    result += drop.charAt(i);
                    result += drop.charAt(i);
                }
                drop = result;
                if (length == 3) {
                    drop = "FF" + drop;
                }
            }
            else if (length == 6) {
                drop = "FF" + drop;
            }
            else if (length > 8) {
                drop = drop.substring(0, 8);
            }
            else if (length < 6) {
                drop = "FF" + drop + StringUtils.repeat(drop.charAt(length-1), 6-length);
            }
            else if (length == 7) {
                drop = drop.charAt(0) + drop;
            }
            return (int) MathUtils.parseHexLong(drop);
        }
        return 0xFF_00_00_00;
    }

}
