package app.res;

import de.zentedor.syr.connect.R;

/**
 * Font family styleables, as androidx.core declares them.
 */
public final class FontStyleable {
    /**
     * The FONT_FAMILY_* indices point into FONT_FAMILY and the other FONT_* indices point into
     * FAMILY_FONT. They are positions in the generated R.styleable arrays, for reading a
     * TypedArray.
     */
    public static final int[] FAMILY_FONT = R.styleable.FontFamilyFont;
    public static final int[] FONT_FAMILY = R.styleable.FontFamily;
    public static final int FONT_FAMILY_AUTHORITY = R.styleable.FontFamily_fontProviderAuthority;
    public static final int FONT_FAMILY_CERTIFICATES = R.styleable.FontFamily_fontProviderCerts;
    public static final int FONT_FAMILY_FALLBACK_NAME = R.styleable.FontFamily_fontProviderSystemFontFamily;
    public static final int FONT_FAMILY_PACKAGE = R.styleable.FontFamily_fontProviderPackage;
    public static final int FONT_FAMILY_QUERY = R.styleable.FontFamily_fontProviderQuery;
    public static final int FONT_FAMILY_STYLE = R.styleable.FontFamily_fontProviderFetchStrategy;
    public static final int FONT_FAMILY_TIMEOUT = R.styleable.FontFamily_fontProviderFetchTimeout;
    public static final int FONT_ITALIC = R.styleable.FontFamilyFont_fontStyle;
    /**
     * Each _FALLBACK index is the android: namespace twin of the attribute named just above it. It
     * is read when the app attribute is not set.
     */
    public static final int FONT_ITALIC_FALLBACK = R.styleable.FontFamilyFont_android_fontStyle;
    public static final int FONT_RESOURCE = R.styleable.FontFamilyFont_font;
    public static final int FONT_RESOURCE_FALLBACK = R.styleable.FontFamilyFont_android_font;
    public static final int FONT_TTC_INDEX = R.styleable.FontFamilyFont_ttcIndex;
    public static final int FONT_TTC_INDEX_FALLBACK = R.styleable.FontFamilyFont_android_ttcIndex;
    public static final int FONT_VARIATION_SETTINGS = R.styleable.FontFamilyFont_fontVariationSettings;
    public static final int FONT_VARIATION_SETTINGS_FALLBACK = R.styleable.FontFamilyFont_android_fontVariationSettings;
    public static final int FONT_WEIGHT = R.styleable.FontFamilyFont_fontWeight;
    public static final int FONT_WEIGHT_FALLBACK = R.styleable.FontFamilyFont_android_fontWeight;
}
