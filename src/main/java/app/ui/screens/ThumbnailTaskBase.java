/*
 * Base for chart screens whose data request is a thumbnail task built by each subclass from XML
 * parameters. Those parameters are the connection's secondary record key, its label, a default
 * display name and a size derived from the screen. ThumbnailArgs carries the concrete page class,
 * writing its name to the parcel and loading it again on read, so getItemClass names the same
 * subclass after a restore.
 */
package app.ui.screens;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import app.chart.TripSummary;
import execution.Operation;
import app.request.XmlRequest;
import app.res.DimenIds;
import dordetia.RequestFactory;
import app.ui.ValidationException;
import app.util.Assertions;
import app.util.ContextUtils;
import app.util.DisplayName;
import app.util.ParcelUtils;
import app.util2.TaskThread;

import de.zentedor.tools.ui.ViewUtil;

public abstract class ThumbnailTaskBase<Builder extends BaseChartScreen.BaseBuilder<Builder, TripSummary>, ResultData> extends BaseChartScreen<Builder, ResultData, RequestFactory.Request<?, ResultData>> {
    /**
     * Package-private, so subclasses must be in this package.
     */
    ThumbnailTaskBase() {
    }

    @Override
    final RequestFactory.Request<?, ResultData> createFragment(Builder builder) {
        XmlRequest.XmlParams params;
        params = new XmlRequest.XmlParams(this.getThreadSafeContext(),
                builder.connection.getSecondaryRecord().getKey(),
                builder.connection.getLabel(),
                DisplayName.createDefault(), computeThumbnailSize(getContext()));
        return RequestFactory.Request.ofFunction(createThumbnailTask(params));
    }

    // square of the smaller display side minus margins, height at a fixed aspect ratio
    private static final Point computeThumbnailSize(Context context) {
        // Starts at 0,0, so a failed screen-size read falls through to the default width below.
        Point size = new Point(0, 0);
        if (ViewUtil.getScreenSize(context, size)) {
            int topBottom = ViewUtil.getDimensionPixelSize(context, DimenIds.marginOuter) * 2, leftRight = ViewUtil.getDimensionPixelSize(context, DimenIds.marginInner);
            size.x = size.y = Math.min(size.x, size.y);
            // Example: on a 1080 by 1920 screen with marginOuter 16 and marginInner 24, the width
            // is 1080 - (48 + 32) = 1000 and the height is round(1000 × 0.6792453) = 679.
            size.x -= ((leftRight * 2) + topBottom);
        }
        // Covers both a failed size read and margins wider than the screen.
        if (size.x < 1) {
            size.x = ViewUtil.getDimensionPixelSize(context, DimenIds.defaultThumbnailWidth);
        }
        // If even the default dimension is below 1, the result is 1 by 1.
        if (size.x < 1) {
            size.set(1, 1);
        } else {
            size.y = Math.max(Math.round(((float) size.x) * 0.6792453f), 1);
        }
        return size;
    }

    abstract Operation.CloseableOperation<? super TaskThread, Object, ResultData> createThumbnailTask(XmlRequest.XmlParams params);

    public static final class ThumbnailArgs extends BaseChartScreen.BaseBuilder<ThumbnailArgs, TripSummary> {
        public static final Parcelable.Creator<ThumbnailArgs> CREATOR = new Parcelable.Creator<ThumbnailArgs>() {
            @Override
            public ThumbnailArgs createFromParcel(Parcel source) {
                return new ThumbnailArgs(source);
            }

            @Override
            public ThumbnailArgs[] newArray(int size) {
                return new ThumbnailArgs[size];
            }
        };
        /**
         * Returned by getItemClass, so these arguments open this specific subclass.
         */
        private final Class<? extends ThumbnailTaskBase<ThumbnailArgs, ?>> pageClass;

        private ThumbnailArgs(Parcel in) {
            super(in);
            Class testClazz;
            try {
                // A name that fails to load leaves testClazz null, and that value goes to
                // ValidationException.requireNotNull before being stored.
                testClazz = ContextUtils.loadClass(ParcelUtils.readStringValue(in));
            } catch (ClassNotFoundException ex) {
                Assertions.expectFlag(this, ex, true);
                testClazz = null;
            }
            ValidationException.requireNotNull(testClazz);
            this.pageClass = testClazz;
        }

        public ThumbnailArgs(TripSummary request, Class<? extends ThumbnailTaskBase<ThumbnailArgs, ?>> pageClass2) {
            super(request);
            this.pageClass = pageClass2;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The class name is written after the super fields, matching the read order in the
            // parcel constructor.
            dest.writeString(this.pageClass.getName());
        }

        @Override
        protected final Class<? extends SubpageItem<ThumbnailArgs>> getItemClass() {
            return this.pageClass;
        }
    }
}
