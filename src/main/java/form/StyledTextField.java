/*
 * Provides the shared base for form fields backed by a TextView subtype, storing text, boldness,
 * typeface style, gravity and a start icon and applying them after the subclass builds its view.
 * The Derivative parameter lets every setter return the concrete field type through self().
 * Parcelling extends ViewField's state in a fixed order: the text when full or when keepHintOnSave
 * says so, then the style attributes when full. Subclasses append their own values after calling
 * super.
 */
package form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.widget.TextView;

import de.zentedor.tools.ui.ViewUtil;

import app.util.ParcelUtils;
import app.util.BundleState;

import app.text.CompositeText;

public abstract class StyledTextField<E extends TextView, Derivative extends StyledTextField<E, Derivative>> extends ViewField<E> {
    private CompositeText text = null;
    private boolean bold = false;
    private Integer textStyle = null;
    private Integer gravity = null;
    private Integer drawableRes = null;

    /**
     * Subclasses must return this, otherwise chained setters would act on another object.
     */
    protected abstract Derivative self();

    /**
     * Both view state methods pass only the current view, so they have nothing to do when no view is
     * attached.
     */
    @Override public final void restoreViewState(final BundleState md, final String key) {
        md.restoreViewState(key, getView());
    }

    @Override public final void saveViewState(final BundleState md, final String key) {
        md.saveViewState(key, getView());
    }

    /**
     * Subclasses return true to have the text parcelled in partial saves too, that is, when
     * ViewField writes full as false because the view is retained.
     */
    protected boolean keepHintOnSave() {
        return false;
    }

    @Override protected void restoreState(final Parcel in, final boolean full) {
        super.restoreState(in, full);
        if (full || keepHintOnSave()) {
            text = CompositeText.readNullable(in);
        }
        if (full) {
            textStyle = ParcelUtils.readNullableInt(in);
            gravity = ParcelUtils.readNullableInt(in);
            drawableRes = ParcelUtils.readNullableInt(in);
            bold = ParcelUtils.readBoolean(in);
        }
    }

    @Override public void syncFromView() {
        // void, to be overwritten when needed
    }

    @Override protected void saveState(final Parcel dest, final boolean full) {
        super.saveState(dest, full);
        if (full || keepHintOnSave()) {
            CompositeText.writeNullable(dest, text);
        }
        if (full) {
            ParcelUtils.writeNullableInt(dest, textStyle);
            ParcelUtils.writeNullableInt(dest, gravity);
            ParcelUtils.writeNullableInt(dest, drawableRes);
            ParcelUtils.writeBoolean(dest, bold);
        }
    }

    protected abstract E newView(Context ctx);

    @Override protected final E createView(final Context ctx) {
        // The subclass view comes first, so the common text and style applied below override
        // anything newView set for them.
        final E res = newView(ctx);
        ViewUtil.applyText(res, text == null ? null : text.getCachedText(ctx), bold);
        // Applies the style to the default typeface, since no typeface is given.
        if (textStyle != null) res.setTypeface(null, textStyle);
        if (gravity != null) res.setGravity(gravity);
        if (drawableRes != null) {
            final Drawable drawable = ViewUtil.getDrawable(ctx, drawableRes);
            if (drawable != null) {
                // From API 17 the icon goes on the start side, which follows layout direction;
                // older versions only support the left side.
                if (Build.VERSION.SDK_INT >= 17) {
                    res.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                } else {
                    res.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
                // Five density-independent pixels, converted to pixels for the view's display.
                res.setCompoundDrawablePadding(ViewUtil.dpToPx(res, 5.0F));
            }
        }
        return res;
    }

    public final Derivative setDrawableRes(final int drawableRes) {
        // Zero is stored as null, so setDrawableRes(0) removes the icon.
        this.drawableRes = drawableRes == 0 ? null : drawableRes;
        return self();
    }

    public final Derivative setGravity(final int gravity) {
        this.gravity = gravity;
        return self();
    }

    /**
     * Gets the component of the text view in which a text can be customized
     * @return a text
     */
    public final CompositeText getText() {
        if (text == null) this.text = new CompositeText();
        return text;
    }

    public final Derivative setTextRes(final int res) {
        getText().setResId(res);
        return self();
    }

    public final Derivative asBold() {
        bold = true;
        return self();
    }

    public final Derivative setTextStyle(final int textStyle) {
        this.textStyle = textStyle;
        return self();
    }
}
