/*
 * Defines the row types of a report layout and a builder that collects them in order: label and
 * value pairs, sized fields, spacing, numeric ranges and images. Most add methods take string
 * resource ids, resolve them through AppContext and end in addEntry, which appends a FieldItem.
 * Numbers pass through formatValue, which switches to the NO_VALUE string when there is nothing to
 * show. Every add method returns the builder so calls chain, and the builder also carries an
 * optional title and the UserAccount the report is built for.
 */
package report.layout;

import android.content.Context;

import account.UserAccount;

import app.catalog.ItemSummary;
import app.chart.ScheduleHelper;
import app.device2.WaterHardnessClass;
import app.device4.StatusCategory;
import app.util.AppContext;
import app.util2.StringUtils;

import java.util.ArrayList;

import resources2.StringIds;

public interface Layout2 {

    /**
     * A label and value shown together; the flag starts false and is the only mutable part.
     */
    final class PairItem implements Layout2 {
        private final String label;
        private final String value;
        private boolean flagged = false;

        PairItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        public final String getLabel() {
            return label;
        }

        public final boolean isFlagged() {
            return flagged;
        }

        public final void setFlagged(boolean flagged) {
            this.flagged = flagged;
        }
    }

    /**
     * A labelled value with a size; 0 is the size every convenience method in the builder passes.
     */
    final class FieldItem implements Layout2 {
        private final String label;
        private final String value;
        private final int size;

        FieldItem(String label, String value, int size) {
            this.label = label;
            this.value = value;
            this.size = size;
        }

        public final String getLabel() {
            // A null label reads as empty text.
            return StringUtils.nullToEmpty(label);
        }

        public final int getSize() {
            return size;
        }

        public final String getValue() {
            return value;
        }
    }

    final class SpacingItem implements Layout2 {
        private final int space;

        SpacingItem(int space) {
            this.space = space;
        }

        public final int getSpace() {
            return space;
        }
    }

    /**
     * Three integers kept as given; addRange fills them from a device state.
     */
    final class RangeItem implements Layout2 {
        private final int start, step, end;

        RangeItem(int start, int step, int end) {
            this.start = start;
            this.step = step;
            this.end = end;
        }

        public final int getEnd() {
            return end;
        }

        public final int getStep() {
            return step;
        }

        public final int getStart() {
            return start;
        }
    }

    final class LayoutBuilder extends ArrayList<Layout2> {

        /**
         * Null when unset or when set to empty text.
         */
        private String title;
        private final UserAccount config;

        public LayoutBuilder(UserAccount config) {
            this.config = config;
        }

        public final LayoutBuilder addLabelled(AppContext app, ItemSummary summary) {
            Context cx = app.getAppContext();
            // The value joins subtitle and detail with a blank line between them.
            add(new PairItem(summary.formatLabel(app),
                    StringUtils.join("\r\n\r\n", summary.getSubtitle(cx), summary.getDetail(cx))));

            return this;
        }

        public final LayoutBuilder addRange(int from, ScheduleHelper.BaseDeviceState state) {
            // The state's status code becomes the step and its status level the end.
            add(new RangeItem(from, state.getStatusCode(), state.getStatusLevel()));
            return this;
        }

        public final LayoutBuilder addBlank() {
            // An empty field of size 0, used as a blank row.
            add(new FieldItem("", "", 0));
            return this;
        }

        public final LayoutBuilder addSpacing(int space) {
            add(new SpacingItem(space));
            return this;
        }

        public final LayoutBuilder addSpacingOf(StatusCategory status) {
            // The status category's code is used as the spacing size.
            return addSpacing(status.getCode());
        }

        public final LayoutBuilder addNumber(AppContext app, int label, double value, int units, int decimals) {
            return addNumberAligned(app, label, value, 0, units, decimals);
        }

        public final LayoutBuilder addNumberAligned(AppContext app, int label, double value, int prefix, int units, int decimals) {
            return addNumberAlignedInternal(app, label, value, prefix, units, decimals, false);
        }

        /**
         * Positive values always print and negative values show NO_VALUE; zero prints only when
         * flagEmpty is set. Example: value 0 with flagEmpty false shows NO_VALUE, with flagEmpty
         * true it shows prefix text, the zero formatted to the given decimals, and the unit text
         * joined by spaces.
         */
        public static final String formatValue(AppContext app, double value, int prefix, int units, int decimals, boolean flagEmpty) {
            return (value > 0) || (flagEmpty && value == 0)
                    ? StringUtils.join(" ", app.getString(prefix), StringUtils.formatDouble(value, decimals),
                    app.getString(units))
                    : app.getString(StringIds.NO_VALUE);
        }

        private final LayoutBuilder addNumberAlignedInternal(AppContext app, int label, double value, int prefix, int units, int decimals, boolean forceEmpty) {
            // forceEmpty is handed on as formatValue's flagEmpty.
            return addRow(app.getString(label), formatValue(app, value, prefix, units, decimals, forceEmpty));
        }

        public final LayoutBuilder addNumberFlagged(AppContext app, int label, double value, int lang, int decimals, boolean forceEmpty) {
            // The lang id serves as the units id, with prefix id 0.
            return addNumberAlignedInternal(app, label, value, 0, lang, decimals, forceEmpty);
        }

        public final LayoutBuilder addField(AppContext app, int label, int lang) {
            // Passes lang on as the integer value and 0 as the unit id.
            return addFieldPadded(app, label, lang, 0);
        }

        private final LayoutBuilder addSpaced(AppContext app, int label, int value, int langUnit, int size, boolean forceEmpty) {
            // Unlike formatValue, any non-zero value prints, negatives included, formatted with no
            // decimals; zero prints only when forceEmpty is set.
            return addEntry(app.getString(label), (value != 0 || forceEmpty) ? StringUtils.join(" ", StringUtils.formatFloat(value, 0), app.getString(langUnit)) : app.getString(StringIds.NO_VALUE), size);
        }

        public final LayoutBuilder addFieldPadded(AppContext app, int label, int value, int langUnit) {
            return addSpaced(app, label, value, langUnit, 0, false);
        }

        public final LayoutBuilder addFieldOptional(AppContext app, int label, int value, int langUnit, boolean forceEmpty) {
            return addSpaced(app, label, value, langUnit, 0, forceEmpty);
        }

        public final LayoutBuilder addText(AppContext app, int label, String value) {
            return addTextOrEmpty(app, label, value, false);
        }

        public final LayoutBuilder addTextFixed(AppContext app, int label, String value, int size) {
            return addEntry(app.getString(label), value, size);
        }

        public final LayoutBuilder addTextOrEmpty(AppContext app, int label, String value, boolean forceEmpty) {
            // The placeholder replaces an empty value only when forceEmpty is set; otherwise the
            // value goes through unchanged.
            return addRow(app.getString(label), (forceEmpty && StringUtils.isEmpty(value)) ? app.getString(StringIds.NO_VALUE) : value);
        }

        public final LayoutBuilder addRow(String key, String value) {
            return addEntry(key, value, 0);
        }

        public final LayoutBuilder addEntry(String label, String value, int size) {
            add(new FieldItem(label, value, size));
            return this;
        }

        public final LayoutBuilder addFieldRes(AppContext app, int label, int value) {
            // Both label and value are resource ids resolved to strings.
            return addRow(app.getString(label), app.getString(value));
        }

        public final LayoutBuilder addImage(AppContext app, WaterHardnessClass image) {
            // A missing image falls back to a labelled text row through addTextOrEmpty with
            // forceEmpty set.
            if (image == null)
                return addTextOrEmpty(app, StringIds.WATER_HARDNESS_CLASS, null, true);
            add(new SourceItem(image));
            return this;
        }

        public String getTitle() {
            return title;
        }

        public final void setTitle(String title) {
            // Titles that StringUtils.isEmpty rejects are stored as null, so getTitle returns null
            // rather than empty text.
            this.title = StringUtils.isEmpty(title) ? null : title;
        }

        public final UserAccount getConfig() {
            return config;
        }
    }

}
