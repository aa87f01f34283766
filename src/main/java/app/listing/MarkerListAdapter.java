/*
 * Fills ListView rows for ImageRequest items. bindItem hands each row to the public static
 * bindView, which other ArrayAdapters can call too. bindView sets colors, padding, title,
 * subtitle, icon and image size from the item's StyleBuilder, and an optional ImageAdapterListener
 * can replace the colors and the icon. It then loads the image from a resource id, or from the
 * item's stream when that id is zero, and the listener can take over either load. With previewOnly
 * set it stops before any image is loaded.
 */
package app.listing;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.IdRes;
import resources2.LayoutIds;
import app.ui.ImageAdapterListener;
import app.ui.ItemClickListener;
import app.util.FileHelper;
import app.util.IoUtils;
import app.util2.ImageRequest;
import app.util2.StringUtils;
import app.util2.StyleBuilder;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtil;

import java.io.InputStream;
import java.util.List;

/**
 *   A ListView adapter showing image request items.
 *   <p>
 *     Each item can show a title, a subtitle, an icon and an image,
 *     styled by the item's style builder.
 *     An ImageAdapterListener, if set, can supply colors and the icon
 *     and can take over loading of the image.
 *   </p>
 *
 * @param <Marker>       Marker type of the image requests
 * @see ImageRequest
 * @see SelectableListAdapter
 */
@SuppressLint("ViewConstructor")
public class MarkerListAdapter<Marker> extends SelectableListAdapter<ImageRequest<Marker>> {

    //region Constructors

    public MarkerListAdapter(BaseActivity context, List<? extends ImageRequest<Marker>> data, ListView listView, ItemClickListener<ImageRequest<Marker>> clickListener) {
        // No listener, column width 0, showLabel true and image sizes 0, so the style values
        // decide the image size.
        this(context, data, listView, clickListener, null, 0, true, 0, 0);
    }

    public MarkerListAdapter(BaseActivity context, List<? extends ImageRequest<Marker>> data, ListView listView, ItemClickListener<ImageRequest<Marker>> clickListener, ImageAdapterListener<Marker> markerListener) {
        // Like the first constructor but with a listener and showLabel false.
        this(context, data, listView, clickListener, markerListener, 0, false, 0, 0);
    }

    @SuppressWarnings("unchecked")
    public MarkerListAdapter(BaseActivity context, List<? extends ImageRequest<Marker>> data, ListView listView, ItemClickListener<ImageRequest<Marker>> clickListener, ImageAdapterListener<Marker> markerListener, int columnWidth, boolean pushLabel, int markerWidth, int markerHeight) {
        // The raw cast lets a wildcard list reach a superclass that wants the exact element type.
        super(context, markerLayoutRes, (List<ImageRequest<Marker>>) (List) data, listView, clickListener, columnWidth);
        this.labelProvider = markerListener;
        this.showLabel = pushLabel;
        this.itemWidth = markerWidth;
        this.itemHeight = markerHeight;
    }

    //endregion Constructors

    //region Implementation

    private static final void applyTextStyle(TextView textView, boolean bold, boolean italic) {
        if (null != textView) {
            // Bold and italic map to one of four typeface styles; the null family keeps the
            // default typeface.
            textView.setTypeface(null, bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL);
        }
    }

    private static final <Marker> void bindViewWithDefaults(ArrayAdapter<?> adapter, View view, ImageRequest<Marker> item, int position, ImageAdapterListener<Marker> markerListener, boolean showLabel, int itemWidth, int itemHeight) {
        // Binds fully, image loading included.
        bindView(adapter, view, item, position, markerListener, showLabel, itemWidth, itemHeight, false);
    }

    public static final <Marker> void bindView(ArrayAdapter<?> adapter, View view, ImageRequest<Marker> item, int position, ImageAdapterListener<Marker> markerListener, boolean showLabel, int itemWidth, int itemHeight, boolean previewOnly) {
        // The row layout must contain all four ids, since most of these views are used without a
        // null check.
        ImageView imageView = view.findViewById(IdRes.image);
        TextView labelView = view.findViewById(IdRes.title);
        TextView sizeView = view.findViewById(IdRes.subtitle);
        ImageView iconView = view.findViewById(IdRes.icon);

        StyleBuilder styleBuilder = item.getBuilder(view.getContext());

        // A zero color from the listener falls back to the style value on the next line.
        int backgroundColor = (markerListener != null ? markerListener.onItemResolved(adapter, item, position) : styleBuilder.getPaddingStart());
        view.setBackgroundColor(0 != backgroundColor ? backgroundColor : styleBuilder.getPaddingStart());

        view.setPadding(styleBuilder.getPaddingStart(), styleBuilder.getMargin(), styleBuilder.getPaddingEnd(), styleBuilder.getMargin());
        // With a listener, both text colors come from it instead of the style.
        labelView.setTextColor(markerListener != null ? markerListener.resolveItem(adapter, item, position) : styleBuilder.getTextColor());
        sizeView.setTextColor(markerListener != null ? markerListener.resolveItemHeight(adapter, item, position) : styleBuilder.getStrokeColor());

        String label = item.getFileName();
        String size = item.getAltText();
        boolean hasIcon = item.isUsesCache();
        // A zero resource id means no icon.
        int iconResId = (markerListener != null ? markerListener.resolveItemId(adapter, item, position) : DrawableIds.defaultMarker);

        ViewUtil.setTextWithSize(labelView, label, styleBuilder.getTitleTextSize());
        ViewUtil.setTextWithSize(sizeView, size, styleBuilder.getSubtitleTextSize());

        applyTextStyle(labelView, styleBuilder.isBold(), styleBuilder.isItalic());
        applyTextStyle(sizeView, styleBuilder.isBold(), styleBuilder.isItalic());

        ViewUtil.setVisible(labelView, StringUtils.isNotEmpty(label));
        ViewUtil.setVisible(sizeView, StringUtils.isNotEmpty(size));

        // The icon is shown only when the item uses the cache and an icon id exists.
        if (0 != iconResId) {
            iconView.setImageResource(iconResId);
        }

        ViewUtil.setVisible(iconView, hasIcon && 0 != iconResId);

        /// Update layout
        ViewGroup.LayoutParams viewLayout = imageView.getLayoutParams();
        // Zero sizes take the style values: itemWidth 48 with itemHeight 0 gives 48 by
        // styleBuilder.getMargin(). The params are only replaced when they differ and one side is
        // positive.
        int viewWidth = 0 != itemWidth ? itemWidth : styleBuilder.getPaddingEnd();
        int viewHeight = 0 != itemHeight ? itemHeight : styleBuilder.getMargin();
        if ((viewLayout.width != viewWidth || viewLayout.height != viewHeight) && (viewWidth > 0 || viewHeight > 0)) {
            viewLayout.width = viewWidth;
            viewLayout.height = viewHeight;
            imageView.setLayoutParams(viewLayout);
        }

        // Preview binding stops before any stream is opened.
        if (previewOnly) {
            return;
        }

        /// Load image
        int imageResId = item.getMaxSize();

        // A non-zero resource id wins, and the item stream is only opened when the id is zero.
        InputStream stream = (0 == imageResId ? item.openStream(adapter.getContext()) : null);
        boolean hasImage = (0 != imageResId || stream != null);

        // Either way the image view is visible only when a resource or a stream exists.
        if (!showLabel && !styleBuilder.isInstant()) {
            ViewUtil.setVisible(imageView, hasImage);
        } else {
            ViewUtil.setVisible(imageView, hasImage);
        }

        // When the listener's onStreamDecoded returns true the stream is not closed here and stays
        // with the listener.
        if (stream != null) {
            if (null == markerListener || !markerListener.onStreamDecoded(adapter, imageView, stream, item, position)) {
                // Clipped styles load with the background, border and accent colors.
                if (styleBuilder.isClipped()) {
                    ViewUtil.loadStreamStyled(imageView, stream, styleBuilder.getBackgroundColor(), styleBuilder.getBorderColor(), styleBuilder.getAccentColor());
                } else {
                    ViewUtil.setImageStream(imageView, stream, false);
                }
                IoUtils.closeQuietly(stream);
            }
        } else if (0 != imageResId) {
            // isScaleDown picks the raw-stream path; otherwise the resource is used as a drawable.
            boolean toCenter = item.isScaleDown();
            // A listener returning true from onImageState does the loading itself.
            if (null == markerListener || !markerListener.onImageState(adapter, imageView, imageResId, toCenter, item, position)) {
                boolean styled = styleBuilder.isClipped();
                if (toCenter) {
                    if (styled) {
                        ViewUtil.loadResourceStyled(adapter.getContext(), imageView, imageResId, styleBuilder.getBackgroundColor(), styleBuilder.getBorderColor(), styleBuilder.getAccentColor());
                    } else {
                        stream = FileHelper.openRawResource(view.getContext(), imageResId);
                        ViewUtil.setImageStream(imageView, stream, false);
                        // The raw resource stream is closed after loading, as is the stream from
                        // the item after its built-in loading.
                        IoUtils.closeQuietly(stream);
                    }
                } else {
                    if (styled) {
                        // Only a BitmapDrawable can be styled; any other drawable falls through to
                        // a plain setImageResource.
                        Drawable drawable = ViewUtil.getDrawable(view.getContext(), imageResId);
                        if (null != drawable && drawable instanceof BitmapDrawable) {
                            ViewUtil.setBitmapStyled(imageView, ((BitmapDrawable) drawable).getBitmap(), styleBuilder.getBackgroundColor(), styleBuilder.getBorderColor(), styleBuilder.getAccentColor());
                            return;
                        }
                    }

                    imageView.setImageResource(imageResId);
                }
            }
        }
    }

    //endregion Implementation

    //region Callbacks

    @Override
    protected void bindItem(View view, ImageRequest<Marker> item, int position) {
        // Passes the listener and sizes stored at construction.
        bindViewWithDefaults(this, view, item, position, labelProvider, showLabel, itemWidth, itemHeight);
    }

    //endregion Callbacks

    //region Fields
    private static final int markerLayoutRes = LayoutIds.markerItem;

    /**
     * May be null, in which case style values and the default marker are used.
     */
    private final ImageAdapterListener<Marker> labelProvider;
    /**
     * Read only when choosing image visibility.
     */
    private final boolean showLabel;
    /**
     * Zero width or height means the style value is used.
     */
    private final int itemWidth;
    private final int itemHeight;

    //endregion Fields
}
