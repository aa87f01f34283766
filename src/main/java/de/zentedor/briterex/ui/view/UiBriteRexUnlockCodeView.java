/*
 * Shows an unlock code as an image under an optional title and subtitle, all inflated from one
 * layout. The constructor reads title and subtitle from XML attributes, finds the three child
 * views and hides each text view whose text is empty. Afterwards setTexts replaces both texts, and
 * the two setCode overloads replace the image from text or from raw bytes. The static decoder
 * applies the same text normalization as setCode(String) but hands back the decoded bytes instead
 * of an image.
 */
package de.zentedor.briterex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtils;

import app.util.Assertions;
import app.util.Base64Codec;
import app.util.BitmapUtils;

import app.util2.ArrayUtils;
import app.util2.StringUtils;

import resources2.LayoutIds;
import app.res.StyleableIds;
import res.ViewIds;

public final class UiBriteRexUnlockCodeView extends InflatingLayout {
    /**
     * Returns null rather than an empty array, so callers need only a null check; e.g. the input
     * "\r\n" is empty after normalization and yields null.
     */
    public static final byte[] decodeBase64Code(final String code) {
        if (StringUtils.isEmpty(code)) return null;
        // Spaces become '+' and CR/LF are dropped, because '+' is in the Base64 alphabet and
        // spaces and line breaks are not.
        final String unescaped = code.replaceAll("\\u0020", "+").replaceAll("[\\r\\n]", "");
        if (StringUtils.isEmpty(unescaped)) return null;

        final byte[] buffer = Base64Codec.decode(unescaped, false);
        if (ArrayUtils.isEmptyBytes(buffer)) return null;
        return buffer;
    }

    /**
     * Null or empty text hides the view, any other text shows it, and the text is written either
     * way.
     */
    private final static void setTextOrHide(final TextView view, final CharSequence text) {
        ViewUtils.setVisible(view, StringUtils.isNotEmpty(text));
        ViewUtils.setTextSafe(view, text);
    }

    private static final int[] styleableAttrs = StyleableIds.UNLOCK_CODE_ATTRS;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView codeImageView;

    public UiBriteRexUnlockCodeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.readLayoutAttributes(this.obtainOwnStyledArray(attrs, styleableAttrs));
    }

    @Override
    protected final boolean shouldDispatchToChildren() { return false; }

    @Override
    protected final int getLayoutId() { return LayoutIds.UNLOCK_CODE; }

    private final void readLayoutAttributes(final TypedArray attrs) {
        String title = null; String subtitle = null;
        if (attrs != null) {
            try {
                // Only attributes actually set in XML are visited; any other index trips the debug
                // assertion when assertions are enabled.
                for (int i = 0, count = attrs.getIndexCount(); i < count; ++i) {
                    final int index = attrs.getIndex(i);
                    if (index == StyleableIds.TITLE) title = attrs.getString(index);
                    else if (index == StyleableIds.SUBTITLE) subtitle = attrs.getString(index);
                    else if (Assertions.ENABLED) Assertions.expectNotSame(this, "Unhandled Index: " + index);
                }
            } finally {
                // Recycled in finally so the TypedArray goes back to the framework even if reading
                // throws.
                attrs.recycle();
            }
        }

        this.titleView = (TextView)this.findViewInternal(ViewIds.title);
        this.subtitleView = (TextView)this.findViewInternal(ViewIds.SUBTITLE);
        this.codeImageView = (ImageView)this.findViewInternal(ViewIds.CODE_IMAGE);

        setTextOrHide(this.titleView, title);
        setTextOrHide(this.subtitleView, subtitle);
        // Outside the layout editor the image starts empty until setCode supplies one.
        if ((this.codeImageView != null) && !this.isInEditMode()) this.codeImageView.setImageBitmap(null);
    }

    public final void setCode(final String code) {
        if (this.codeImageView != null) {
            if (StringUtils.isNotEmpty(code)) {
                // The view's previous bitmap is released before the new one is decoded and
                // assigned.
                BitmapUtils.releaseView(this.codeImageView);
                final String unescaped = code.replaceAll("\\u0020", "+").replaceAll("[\\r\\n]", "");
                this.codeImageView.setImageBitmap(BitmapUtils.decodeBitmap(unescaped));
            } else this.codeImageView.setImageBitmap(null);
        }
    }

    public final void setCode(final byte[] data) {
        if (this.codeImageView != null) {
            // Null or empty data clears the image instead of decoding.
            if (ArrayUtils.isEmptyBytes(data)) this.codeImageView.setImageBitmap(null);
            else this.codeImageView.setImageBitmap(BitmapUtils.decodeByteArray(data));
        }
    }

    public final void setTexts(final CharSequence titleText, final CharSequence subtitleText) {
        setTextOrHide(this.titleView, titleText);
        setTextOrHide(this.subtitleView, subtitleText);
    }
}
