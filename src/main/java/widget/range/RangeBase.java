/*
 * The base for ranges of selectable values placed in a shared index space: offset marks where this
 * range's count positions begin, and contains and toLocal turn a global index into a local one.
 * Subclasses turn local positions into text through formatValue, and format wraps that text in a
 * prefix and suffix, lazily created CompositeText objects, joined with or without a space.
 * AffixSpec is the builder side that reads prefix and suffix attributes from XML or a parcel and
 * applies them to a range it creates.
 */
package widget.range;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.text.CompositeText;
import app.ui.value.TextValue;
import app.util.ParcelUtils;
import app.util.XmlAttrReader;
import app.util2.MathUtils;
import app.util2.StringUtils;

public abstract class RangeBase implements ParcelableItem {

    /**
     * Count and offset together set the global span from offset to offset + count - 1.
     */
    private int count = 0;
    private boolean spaced = true;
    private CompositeText prefix = null;
    private CompositeText suffix = null;
    /**
     * Not parcelled, so it has to be set again after a range is read back.
     */
    private int offset = 0;

    public abstract static class AffixSpec<Range extends RangeBase>
            implements XmlAttrReader.ValueItem, Parcelable {

        private TextValue prefix = null;
        private TextValue suffix = null;
        private boolean suffixWithSpace = true;

        protected AffixSpec() {
        }

        protected AffixSpec(Parcel src) {
            prefix = TextValue.fromParcel(src);
            suffix = TextValue.fromParcel(src);
            suffixWithSpace = ParcelUtils.readBoolean(src);
        }

        /**
         * The subclass creates the empty range, then applyTo copies the builder settings into it;
         * IntRangeBuilder's override calls super first so the affixes are still applied.
         */
        public final Range create() {
            Range range = createRange();
            applyTo(range);
            return range;
        }

        protected abstract Range createRange();

        protected void applyTo(Range dest) {
            if (prefix != null)
                prefix.applyTo(dest.getPrefix());
            if (suffix != null)
                suffix.applyTo(dest.getSuffix());

            // Spacing is on by default, so only a false attribute changes the range.
            if (!suffixWithSpace)
                dest.withoutSpacing();
        }

        @Override
        public boolean handleNode(XmlAttrReader reader, int rootLevel) {
            if (reader.isAtAttribute(rootLevel)) {
                if (reader.attributeNameIs("prefix"))
                    prefix = reader.getAttribute().toTextValue();
                else if (reader.attributeNameIs("suffix"))
                    suffix = reader.getAttribute().toTextValue();
                else if (reader.attributeNameIs("suffixWithWhitespace"))
                    suffixWithSpace = reader.getAttribute().toBoolean();
                else
                    return false;

                return true;
            }
            return false;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Same order the Parcel constructor reads: prefix, suffix, spacing flag.
            TextValue.toParcel(parcel, prefix);
            TextValue.toParcel(parcel, suffix);
            ParcelUtils.writeBoolean(parcel, suffixWithSpace);
        }
    }

    @Override
    public void readFromParcel(Parcel src) {
        // Offset is not among these, matching writeToParcel.
        count = ParcelUtils.readInt(src);
        spaced = ParcelUtils.readBoolean(src);
        prefix = CompositeText.readNullable(src);
        suffix = CompositeText.readNullable(src);
    }

    public final String textAt(Context cx, int index) {
        // Example: offset 10 and count 3 cover 10 to 12; index 11 formats local position 1 and
        // index 13 gives null.
        return contains(index)
                ? formatValue(cx, index - offset)
                : null;
    }

    protected abstract String formatValue(Context cx, int index);

    public final boolean contains(int index) {
        // A count of 0 makes the upper bound offset - 1, so no index is contained.
        return MathUtils.isInRangeInt(index, offset, (offset + count) - 1);
    }

    public void resetOffset() {
        this.offset = 0;
    }

    public void prepare(Context cx) {
    }

    protected final void setCount(int count) {
        this.count = count;
    }

    public final RangeBase withoutSpacing() {
        spaced = false;
        return this;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    protected final int toLocal(int index) {
        // -1 marks an index outside the range.
        return contains(index) ? index - offset : -1;
    }

    public final CompositeText getPrefix() {
        // Created on first access so the affix builders always have an object to write into.
        if (prefix == null)
            prefix = new CompositeText();
        return prefix;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final String format(Context context, int index) {
        String label = getPrefix().getCachedText(context);
        String value = textAt(context, index);
        String unit = getSuffix().getCachedText(context);

        // The suffix is joined with a space only when spacing is on, while the prefix is always
        // joined with a space.
        if (unit != null)
            value = StringUtils.join(spaced ? " " : "", value, unit);
        return StringUtils.join(" ", label, value);
    }

    public final int getCount() {
        return count;
    }

    /**
     * The value behind a global index; here its position within this range, -1 outside it.
     */
    public int resolveValue(Context context, int index) {
        return toLocal(index);
    }

    public final CompositeText getSuffix() {
        if (suffix == null)
            suffix = new CompositeText();
        return suffix;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        ParcelUtils.writeInt(dest, count);
        ParcelUtils.writeBoolean(dest, spaced);
        CompositeText.writeNullable(dest, prefix);
        CompositeText.writeNullable(dest, suffix);
    }

    protected enum RangeType {
        TO, SIZE;

        public static final RangeType fromString(String value) {
            // Matching ignores case, and any unrecognised text falls back to TO.
            if (value.equalsIgnoreCase("to"))
                return TO;
            if (value.equalsIgnoreCase("size"))
                return SIZE;
            return TO;
        }
    }

}
