/*
 * Reads one measurement record from its text-bearing child elements, filling integer fields and a
 * timestamp. Each recognised element name sets one field and returns true; any other name returns
 * false.
 */
package app.device3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.XmlPullReader;
import app.util.XmlPullReader.TagListener;
import app.util.XmlReaderBase.Finishable;
import app.util2.DateUtil;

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
    public final boolean handleNode(final XmlPullReader reader, final int count) {
        // Only elements whose next event is text are handled, at depth count + 1.
        if (reader.isAtText(count + 1)) {
            if (reader.nodeNameIs("sf")) {
                this.sfValue = reader.getTextValue().getInt();
            } else if (reader.nodeNameIs("tf")) {
                this.tfValue = reader.getTextValue().getInt();
            } else if (reader.nodeNameIs("cf")) {
                this.cfValue = reader.getTextValue().getInt();
            } else if (reader.nodeNameIs("mf")) {
                this.mfValue = reader.getTextValue().getInt();
            } else if (reader.nodeNameIs("fs")) {
                this.fsValue = reader.getTextValue().getInt();
            } else if (reader.nodeNameIs("fv")) {
                this.fvValue = reader.getTextValue().getInt();
            } else if (reader.nodeNameIs("tv")) {
                // "tv" is read and discarded, yet still counts as handled.
                reader.getTextValue().getInt();
            } else if (reader.nodeNameIs("dt")) {
                // Parsed with a day.month.year 24-hour pattern in a German locale, using a new
                // formatter for each value.
                this.timestamp = DateUtil.parseDate(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN), reader.getTextValue().toString());
            } else
                return false;
            return true;
        } else
            return false;
    }
}
