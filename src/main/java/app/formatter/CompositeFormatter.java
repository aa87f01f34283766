/*
 * Turns a step index into a label taken from Android string resources. It works in one of two
 * modes held by CompositeState: a list or array of resource ids with one id per step, resolved one
 * at a time, or a single string-array resource whose entries are the labels. The factories and the
 * parcel read choose the mode, and formatValue passes the step to whichever delegate is set.
 * prepare recounts the steps from the string array, and resetOffset drops its cached strings so
 * they are loaded again. A parcel holds the base state first, then a mode tag and that mode's
 * data.
 */
package app.formatter;

import android.content.Context;
import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.callbacks.ParcelableItem.ParcelableItemCreator;
import app.util.ParcelUtils;
import app.util2.ArrayUtils;
import app.util2.ListUtils;
import app.util2.StringUtils;
import widget.range.RangeBase;

import java.util.ArrayList;
import java.util.List;

public final class CompositeFormatter extends RangeBase {

    /**
     * setList sets the count from the list size and stores the list as given, so it is read each
     * time a label is first needed.
     */
    public static CompositeFormatter createFromList(List<Integer> values) {
        CompositeFormatter result = new CompositeFormatter();
        result.initList(values);
        return result;
    }

    /**
     * The varargs array itself is stored as the per-step resource ids.
     */
    public static CompositeFormatter createFromArray(int... values) {
        CompositeFormatter result = new CompositeFormatter();
        result.initArray(values);
        return result;
    }

    public static final Creator<CompositeFormatter> CREATOR = new ParcelableItemCreator<CompositeFormatter>() {

        @Override
        public CompositeFormatter[] newArray(int size) {
            return new CompositeFormatter[size];
        }

        @Override
        protected CompositeFormatter createInstance() {
            return new CompositeFormatter();
        }

    };

    /**
     * Holds one string resource id per step, from either an int array or an Integer list but never
     * both, and caches each resolved text in labels at the same index.
     */
    private static final class IndexedStringDelegate implements ParcelWritable {

        private int[] intArray = null;
        private List<Integer> intList = null;
        /**
         * Runs parallel to the ids: an entry stays null until its step is first resolved, and the
         * whole list is dropped whenever the ids change.
         */
        private List<String> labels = null;

        final String getLabel(Context context, int step) {
            List<String> items = labels;
            if (items == null) {
                items = new ArrayList<>();
                int[] intArray = this.intArray;
                List<Integer> intList = this.intList;
                // Sizes the cache to the current id count and fills it with nulls, so set() below
                // can store at any valid index; with no ids the cache is empty and every step
                // gives null.
                for (int i = (intArray != null) ? intArray.length : ((intList != null) ? intList.size() : 0); i > 0; i--) {
                    items.add(null);
                }
                labels = items;
            }
            // Steps that ListUtils.isValidIndex rejects give null instead of reaching get().
            if (ListUtils.isValidIndex(items, step)) {
                String result = items.get(step);
                // Example: with ids {r0, r1, r2}, step 1 resolves r1 once and stores the text at
                // index 1, and later calls for step 1 return the stored text; a null entry is
                // resolved again on the next call.
                if (result == null) {
                    int resId;
                    int[] intArray = this.intArray;
                    if (intArray != null) {
                        resId = intArray[step];
                    } else {
                        List<Integer> intList = this.intList;
                        resId = (intList != null) ? intList.get(step) : 0;
                    }
                    result = StringUtils.getResourceStringOrEmpty(context, resId);
                    items.set(step, result);
                }
                return result;
            }
            return null;
        }

        /**
         * Parceled ids always come back as an array, and the label cache is cleared so it is
         * rebuilt for the new ids.
         */
        public void readValues(Parcel in) {
            intArray = ParcelUtils.readIntArray(in);
            intList = null;
            labels = null;
        }

        /**
         * The count and the ids are changed together here; the cache is dropped because its size
         * and entries belong to the old ids.
         */
        final void setList(CompositeFormatter formatter, List<Integer> values) {
            formatter.setCount(ListUtils.sizeOf(values));
            intArray = null;
            labels = null;
            intList = values;
        }

        final void setArray(CompositeFormatter formatter, int[] values) {
            formatter.setCount(ArrayUtils.intLength(values));
            intList = null;
            labels = null;
            intArray = values;
        }

        /**
         * A list is turned into an array before writing and that array is kept, so later reads use
         * it rather than the caller's list; the written form is the same whichever source was set.
         */
        @Override
        public void writeParcel(Parcel dest) {
            if (intArray == null) {
                intArray = ListUtils.toIntArray(intList);
                intList = null;
            }
            ParcelUtils.writeIntArrayData(dest, intArray);
        }

    }

    /**
     * Takes its labels from one string-array resource, which is loaded on first use and held until
     * reset().
     */
    private static final class ResourceStringDelegate implements ParcelWritable {

        private int resId = 0;
        private String[] labels = null;

        private String[] getLabels(Context context) {
            String[] labels = this.labels;
            if (labels == null) {
                labels = StringUtils.getStringArray(context, resId);
                this.labels = labels;
            }
            return labels;
        }

        final String getLabel(Context context, int step) {
            return ArrayUtils.getOrNull(getLabels(context), step);
        }

        /**
         * Dropping the array makes the next getLabel() or refresh() load it again with the context
         * given then.
         */
        final void reset() {
            labels = null;
        }

        /**
         * Sets the formatter's count to the number of entries the string array has now.
         */
        final void refresh(Context context, CompositeFormatter formatter) {
            formatter.setCount(ArrayUtils.objectLength(getLabels(context)));
        }

        /**
         * Only the resource id is parceled, so the strings are loaded again after unparceling.
         */
        public void readValues(Parcel in) {
            resId = ParcelUtils.readInt(in);
            labels = null;
        }

        @Override
        public void writeParcel(Parcel dest) {
            ParcelUtils.writeInt(dest, resId);
        }

    }

    /**
     * At most one delegate is set at a time; when both are null every label is null.
     */
    private static final class CompositeState implements ParcelWritable {

        private IndexedStringDelegate intDelegate = null;
        private ResourceStringDelegate resourceDelegate = null;

        final String getLabel(Context context, int step) {
            String result;
            IndexedStringDelegate intDelegate = this.intDelegate;
            if (intDelegate != null) {
                result = intDelegate.getLabel(context, step);
            } else {
                ResourceStringDelegate resourceDelegate = this.resourceDelegate;
                if (resourceDelegate != null) {
                    result = resourceDelegate.getLabel(context, step);
                } else {
                    result = null;
                }
            }
            return result;
        }

        /**
         * Only the string-array cache is cleared; labels already resolved in id mode stay cached.
         */
        final void reset() {
            ResourceStringDelegate resourceDelegate = this.resourceDelegate;
            if (resourceDelegate != null) {
                resourceDelegate.reset();
            }
        }

        /**
         * In id mode the count was already set from the ids, so only the string-array mode
         * recounts.
         */
        final void refresh(Context context, CompositeFormatter formatter) {
            ResourceStringDelegate resourceDelegate = this.resourceDelegate;
            if (resourceDelegate != null) {
                resourceDelegate.refresh(context, formatter);
            }
        }

        /**
         * The tag written by writeParcel chooses which delegate to rebuild; any other tag,
         * including -1, leaves no source, and all labels are then null.
         */
        public void readValues(Parcel in) {
            int type = ParcelUtils.readInt(in);
            switch (type) {
                case 0:
                    intDelegate = new IndexedStringDelegate();
                    intDelegate.readValues(in);
                    resourceDelegate = null;
                    break;
                case 1:
                    intDelegate = null;
                    resourceDelegate = new ResourceStringDelegate();
                    resourceDelegate.readValues(in);
                    break;
                default:
                    intDelegate = null;
                    resourceDelegate = null;
                    break;
            }
        }

        /**
         * Switches to id mode and reuses an existing IndexedStringDelegate; setList also updates
         * the count.
         */
        final void initList(CompositeFormatter formatter, List<Integer> state) {
            resourceDelegate = null;
            IndexedStringDelegate intDelegate = this.intDelegate;
            if (intDelegate == null) {
                intDelegate = new IndexedStringDelegate();
                this.intDelegate = intDelegate;
            }
            intDelegate.setList(formatter, state);
        }

        final void initArray(CompositeFormatter formatter, int[] state) {
            resourceDelegate = null;
            IndexedStringDelegate intDelegate = this.intDelegate;
            if (intDelegate == null) {
                intDelegate = new IndexedStringDelegate();
                this.intDelegate = intDelegate;
            }
            intDelegate.setArray(formatter, state);
        }

        @Override
        public void writeParcel(Parcel dest) {
            // Type tag: 0 = resource id values, 1 = string-array resource, -1 = none
            IndexedStringDelegate intDelegate = this.intDelegate;
            if (intDelegate != null) {
                ParcelUtils.writeInt(dest, 0);
                intDelegate.writeParcel(dest);
            } else {
                ResourceStringDelegate resourceDelegate = this.resourceDelegate;
                if (resourceDelegate != null) {
                    ParcelUtils.writeInt(dest, 1);
                    resourceDelegate.writeParcel(dest);
                } else {
                    ParcelUtils.writeInt(dest, -1);
                }
            }
        }

    }

    private final CompositeState delegate = new CompositeState();

    private void initList(List<Integer> values) {
        delegate.initList(this, values);
    }

    private void initArray(int[] values) {
        delegate.initArray(this, values);
    }

    /**
     * Reads in the order writeToParcel writes: the base state, then the delegate's tag and data.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        delegate.readValues(in);
    }

    @Override
    protected final String formatValue(Context context, int value) {
        return delegate.getLabel(context, value);
    }

    /**
     * Also drops the cached string array, so it is loaded again with the next context.
     */
    @Override
    public void resetOffset() {
        super.resetOffset();
        delegate.reset();
    }

    /**
     * In string-array mode the count is taken from the resource here.
     */
    @Override
    public void prepare(Context context) {
        super.prepare(context);
        delegate.refresh(context, this);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        delegate.writeParcel(dest);
    }

}
