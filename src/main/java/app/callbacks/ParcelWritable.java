/*
 * Lets objects write themselves into an Android Parcel, with static helpers that write several of
 * them in sequence. Helper.writeMany only forwards to ParcelWriters.writeMany, so both produce the
 * same output.
 */
package app.callbacks;

import android.os.Parcel;

public interface ParcelWritable {
    void writeParcel(Parcel dest);

    /**
     * Same as {@link ParcelWriters#writeMany}.
     */
    public final static class Helper
    {
        public final static  void writeMany(Parcel dest, ParcelWritable p1, ParcelWritable... pm)
        {
            ParcelWriters.writeMany(dest, p1, pm);
        }
    }

    public final static class ParcelWriters
    {
        public final static  void writeMany(Parcel dest, ParcelWritable p1, ParcelWritable... pm)
        {
            // The first object is required and is written before any varargs; a null p1 throws
            // NullPointerException.
            p1.writeParcel(dest);
            // A null varargs array is skipped, but a null element inside it would throw.
            if (pm != null) for (final ParcelWritable p2 : pm) p2.writeParcel(dest);
        }

        public final static  void writeAll(Parcel dest, Iterable<? extends ParcelWritable> items)
        {
            // Items are written in iteration order, so the reading side must read them back in
            // that same order.
            for (final ParcelWritable p2 : items) p2.writeParcel(dest);
        }

        public final static  void writeArray(Parcel dest, ParcelWritable[] items)
        {
            for (final ParcelWritable p2 : items) p2.writeParcel(dest);
        }
    }
}
