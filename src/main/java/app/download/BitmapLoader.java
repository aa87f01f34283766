/*
 * Decodes a fetched stream into a Bitmap and passes the result to deliverBitmap. BitmapRequest
 * keeps the last bitmap for get() and passes itself to one registered consumer, at most once per
 * registration.
 */
package app.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import app.util.AppContext;
import app.util.IoUtils;

import java.io.FilterInputStream;

import app.callbacks.ListenerRegistry;
import app.callbacks.Supplier;
import app.util3.ItemConsumer;

public abstract class BitmapLoader extends StreamLoader {


    protected BitmapLoader(final AppContext context) {
        // Passes MimeTypes.imageTypeCodes as the accepted types of the StreamLoader.
        super(context, MimeTypes.imageTypeCodes);
    }

    protected abstract void deliverBitmap(@Nullable final Bitmap bitmap);

    @Override
    protected void onStreamLoaded(@Nullable final FilterInputStream stream) {
        if(stream == null) {
            deliverBitmap(null);
        } else {
            // BitmapFactory returns null for data it cannot decode, so consumers see null both for
            // a failed load and for an undecodable body; the stream is closed before delivery.
            final Bitmap bitmap = BitmapFactory.decodeStream(stream);
            IoUtils.closeQuietly(stream);
            deliverBitmap(bitmap);
        }
    }

    public final static class BitmapRequest extends BitmapLoader implements ListenerRegistry<ItemConsumer<? super BitmapRequest>>, Supplier<Bitmap> {

        private Bitmap bitmap = null;
        private ItemConsumer<? super BitmapRequest> consumer = null;

        public BitmapRequest(final AppContext context) {
            super(context);
        }

        /**
         * The consumer is cleared before it is called, so it fires at most once and may register
         * again from inside consume.
         */
        @Override
        protected final void deliverBitmap(@Nullable final Bitmap bitmap) {
            this.bitmap = bitmap;
            final ItemConsumer<? super BitmapRequest> consumer = this.consumer;
            this.consumer = null;
            if(consumer != null) consumer.consume(this);
        }

        @Nullable
        @Override
        public final Bitmap get() {
            return bitmap;
        }

        @Override
        public final void addListener(@Nullable final ItemConsumer<? super BitmapRequest> listener) {
            // A later call replaces the earlier consumer, and null removes it.
            consumer = listener; //Jeder Request kann nur e i n e n Consumer haben.
        }

        /**
         * Clearing the consumer first means a bitmap decoded after interruption is still stored
         * but not delivered.
         */
        @Override
        public final void interrupt(){
            consumer = null;
            super.interrupt();
        }
    }
}
