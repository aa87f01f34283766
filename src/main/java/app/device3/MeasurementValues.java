package app.device3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.XmlPullReader;
import app.util.XmlPullReader.TagListener;
import app.util.XmlReaderBase.Finishable;
import app.util2.DateUtil;

/**
 * A single measurement entry read from key and value pairs, with the timestamp in German
 * day.month.year format.
 */
public abstract class MeasurementValues implements TagListener, Finishable {
    protected Date timestamp = null;
    protected int sfValue;
    protected int tfValue;
    protected int cfValue;
    protected int mfValue;
    protected int fsValue;
    protected int fvValue;

    @Override
    public final void finish() {
    }

    @Override
    public final boolean parseSection(final XmlPullReader reader, final int count) {
        if (reader.isValueAt(count)) {
            if (reader.isKey("sf")) {
                this.sfValue = reader.getValue().toInt();
            } else if (reader.isKey("tf")) {
                this.tfValue = reader.getValue().toInt();
            } else if (reader.isKey("cf")) {
                this.cfValue = reader.getValue().toInt();
            } else if (reader.isKey("mf")) {
                this.mfValue = reader.getValue().toInt();
            } else if (reader.isKey("fs")) {
                this.fsValue = reader.getValue().toInt();
            } else if (reader.isKey("fv")) {
                this.fvValue = reader.getValue().toInt();
            } else if (reader.isKey("tv")) {
                // The tv value is read but not kept.
                reader.getValue().toInt();
            } else if (reader.isKey("dt")) {
                // A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
                this.timestamp = DateUtil.parseDate(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN), reader.getValue().toString());
            } else
                return false;
            return true;
        } else
            return false;
    }
}
