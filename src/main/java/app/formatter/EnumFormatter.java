/*
 * Labels a range of enum constants with the string resource each constant reports through
 * ResIdProvider; the factories' type bound requires the listed constants to implement it.
 * EnumRange holds the values and the range handling, and this class adds the factories, the text
 * lookup and the parcel creator.
 */
package app.formatter;

import android.content.Context;

import app.callbacks.ParcelableItem.ParcelableItemCreator;
import app.callbacks.ResIdProvider;
import app.util2.StringUtils;
import widget.range.EnumRange;

import java.util.List;

public final class EnumFormatter extends EnumRange {

    public static final <E extends Enum<E> & ResIdProvider> EnumFormatter ofList(Class<E> type, List<E> values) {
        EnumFormatter result = new EnumFormatter();
        result.setValues(type, values);
        return result;
    }

    public static final <E extends Enum<E> & ResIdProvider> EnumFormatter ofArray(Class<E> type, E[] values) {
        EnumFormatter result = new EnumFormatter();
        result.setValueArray(type, values);
        return result;
    }

    /**
     * Constants that are not ResIdProvider give null rather than text.
     */
    @Override
    protected String formatEnum(Context context, Enum<?> value) {
        // The text comes from getResourceStringOrEmpty for the constant's resource id.
        String result = null;
        if (value instanceof ResIdProvider) {
            ResIdProvider resEnum = (ResIdProvider)value;
            int resId = resEnum.getResId();
            result = StringUtils.getResourceStringOrEmpty(context, resId);
        }
        return result;
    }

    public static final Creator<EnumFormatter> CREATOR = new ParcelableItemCreator<EnumFormatter>() {

        @Override
        public EnumFormatter[] newArray(int size) {
            return new EnumFormatter[size];
        }

        @Override
        protected EnumFormatter createInstance() {
            return new EnumFormatter();
        }

    };

}
