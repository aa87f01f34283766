package store;

import android.os.Parcel;

import account.PlaceRecord;

import app.api.XmlRecordList;
import app.callbacks.ParcelWritable;
import app.util2.StringUtils;

import dordetia.ApiCaller;

import java.util.List;

public final class PresetStore extends XmlRecordList<PlaceRecord> implements ParcelWritable {

    public PresetStore() {
        super("prs", "pre");
    }

    /**
     * Returns a record with the given name, if there is one.
     *
     * @param caller    MUST NOT be null.
     * @param recordKey MUST NOT be null.
     * @return MAY BE null if there is no such record.
     */
    public final PlaceRecord findByName(final ApiCaller caller, final String recordKey) throws InterruptedException {
        int i = 0;
        final List<PlaceRecord> items = getChildren();
        // Both sides are trimmed and compared ignoring case, so padding and case differences in
        // stored names still match.
        final String s = recordKey.trim();

        for (PlaceRecord record : items) {
            if ((record != null) && StringUtils.equalsIgnoreCase(s, StringUtils.trimBoth(record.getName()))) {
                return record;
            }

            // Back off every 100 records.
            if ((++i % 100) == 0) {
                ApiCaller.Backoff.apply(caller);
            }
        }

        return null;
    }


    /* ---------- ParcelWritable ---------- */

    public final void readFromParcel(Parcel parcel) {
        // Fills the children from the parcel, in the form writeParcel writes them.
        PlaceRecord.readRecords(parcel, getChildren());
    }

    /**
     * Writes all models.
     *
     * @param parcel MUST NOT be null.
     */
    @Override
    public final void writeParcel(final Parcel parcel) {
        PlaceRecord.writeRecords(parcel, getChildren());
    }


    @Override
    protected final PlaceRecord newChild() {
        return new PlaceRecord();
    }

}
