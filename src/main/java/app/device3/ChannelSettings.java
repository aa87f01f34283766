/*
 * Holds per-channel parameter settings, keyed by a channel index, together with a list that
 * parses, merges, serialises and emits those settings. Incoming names are either XML attributes,
 * handled by matches, or JSON tokens, handled by check. Both lower-case the name, strip a
 * parameter prefix, read the trailing number as the channel index and create the channel on
 * demand. The list tracks whether it is still ordered by index and sorts only when ensureSorted is
 * called. Outgoing data goes either as indexed set-commands into an XML builder or as set-entries
 * into a LockableStringList. Parcel layouts are written and read in matching field order.
 */
package app.device3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Node;

import app.callbacks.ParcelWritable;
import app.device4.Attachable;
import app.device4.MatcherUtils;
import app.device4.NodeMatcher;
import app.device4.NodeUtils;
import app.device4.ValueSink;
import app.request.XmlUtils;
import app.settings3.BooleanSetting;
import app.settings3.IntSetting;
import app.settings3.StringSetting;
import app.util.JsonParser;
import app.util.ParcelUtils;
import app.util2.StringUtils;

/**
 * Nine settings for one channel, identified by index and not by list position; two channels with
 * the same index are treated as the same channel when merging.
 */
public abstract class ChannelSettings implements Parcelable, ValueSink, Attachable, NodeUtils.Releasable {
    /**
     * Channel number; it is the suffix of the parameter names and the sort key used by
     * ChannelList.compare.
     */
    protected final int index;

    protected final BooleanSetting address;
    protected final StringSetting name;
    protected final IntSetting value;
    protected final IntSetting type;
    protected final IntSetting flags;
    protected final BooleanSetting mode;
    protected final IntSetting range;
    protected final BooleanSetting bias;
    protected final BooleanSetting width;

    /**
     * A new channel with every setting at its default, such as false, "" or 0.
     */
    protected ChannelSettings(final int index) {
        this(index, null);
    }

    /**
     * Settings are created in the same order that writeToParcel writes them, so each reads its own
     * part of the Parcel in turn.
     */
    private ChannelSettings(final int index, final Parcel source) {
        this.index = index;
        this.address = new BooleanSetting(this, source, false);
        this.name = new StringSetting(this, source, "");
        this.value = new IntSetting(this, source, 0);
        this.type = new IntSetting(this, source, 0);
        this.flags = new IntSetting(this, source, 0);
        this.mode = new BooleanSetting(this, source, false);
        this.range = new IntSetting(this, source, 0);
        this.bias = new BooleanSetting(this, source, false);
        this.width = new BooleanSetting(this, source, false);
    }

    /**
     * The index is read before the settings, because writeToParcel writes it first.
     */
    protected ChannelSettings(final Parcel source) {
        this(ParcelUtils.readInt(source), source);
    }

    /**
     * Sends each setting as an indexed set-command, with the channel index added to the command
     * name.
     */
    private final void applyToNode(final XmlUtils.XmlBuilder target, final Node source) {
        this.address.addIndexedCommand(target, source, "setPA", this.index);
        this.name.addIndexedCommand(target, source, "setPN", index);
        this.value.addIndexedCommand(target, source, "setPV", index);
        this.type.addIndexedCommand(target, source, "setPT", index);
        this.flags.addIndexedCommand(target, source, "setPF", index);
        this.mode.addIndexedCommand(target, source, "setPM", index);
        this.range.addIndexedCommand(target, source, "setPR", index);
        this.bias.addIndexedCommand(target, source, "setPB", index);
        this.width.addIndexedCommand(target, source, "setPW", index);
    }

    /**
     * Same nine settings as applyToNode, but as set-entries with short keys into a string list.
     */
    private final void fillFrom(final LockableStringList target) {
        this.address.addIndexedSetCommand(target, "PA", this.index);
        this.name.addIndexedSetCommand(target, "PN", this.index);
        this.value.addIndexedSetCommand(target, "PV", index);
        this.type.addIndexedSetCommand(target, "PT", index);
        this.flags.addIndexedSetCommand(target, "PF", index);
        this.mode.addIndexedSetCommand(target, "PM", index);
        this.range.addIndexedSetCommand(target, "PR", index);
        this.bias.addIndexedSetCommand(target, "PB", index);
        this.width.addIndexedSetCommand(target, "PW", index);
    }

    /**
     * Copies each setting from the other channel and returns true if any of them changed. It
     * returns false without copying when other is this object or has a different index.
     */
    private final boolean differsFrom(final ChannelSettings other) {
        if (other == this || other.index != this.index) return false;
        // Each call sits to the left of "|| changed", so every setting is copied even after an
        // earlier one reported a change.
        boolean changed = this.address.setValueFrom(other.address);
        changed = this.name.updateFrom(other.name) || changed;
        changed = this.value.updateFrom(other.value) || changed;
        changed = this.type.updateFrom(other.type) || changed;
        changed = this.flags.updateFrom(other.flags) || changed;
        changed = this.mode.setValueFrom(other.mode) || changed;
        changed = this.range.updateFrom(other.range) || changed;
        changed = this.bias.setValueFrom(other.bias) || changed;
        changed = this.width.setValueFrom(other.width) || changed;
        return changed;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void release() {
        NodeUtils.releaseEach(this.address, this.name, this.value, this.type, this.flags, this.mode, this.range, this.bias, this.width);
    }

    /**
     * Index first, then the nine settings in constructor order.
     */
    @Override
    public final void writeToParcel(final Parcel target, final int flags) {
        ParcelUtils.writeInt(target, index);
        ParcelUtils.writeAll(target, this.address, this.name, this.value, this.type, this.flags, this.mode, this.range, this.bias, this.width);
    }

    /**
     * Growable list of channels plus a count setting. It routes parsed names to the right channel,
     * creating channels on demand, and also acts as its own comparator for sorting by index.
     */
    public static abstract class ChannelList<Item extends ChannelSettings>
            implements Comparator<Item>, NodeMatcher, NodeUtils.NodeApplier, MatcherUtils.RuleChecker, NodeUtils.Releasable, ValueSink, Attachable, ParcelWritable {
        protected final IntSetting countSetting;
        protected final List<Item> items;

        /**
         * Cleared whenever getOrCreate appends a channel; set again by ensureSorted or restored
         * from the Parcel.
         */
        private boolean sorted;

        /**
         * Restores items, then the sorted flag, then the count setting, the order writeParcel
         * uses. Restored items are reattached to this list, and a new list starts empty and counts
         * as sorted.
         */
        protected ChannelList(final Parcel source, final Parcelable.Creator<Item> creator) {
            if (source == null) {
                this.items = new ArrayList<>();
                this.sorted = true;
            } else {
                this.items = ParcelUtils.readTypedArrayListOrEmpty(source, creator);
                this.sorted = ParcelUtils.readBoolean(source);
                for (final ChannelSettings i : this.items) {
                    i.attach(this);
                }
            }
            // Defaults to -1 when not restored; mergeFrom compares this value with channel
            // indices.
            this.countSetting = new IntSetting(this, source, -1);
        }

        private final Item findByIndex(final int index) {
            for (final Item i : this.items) {
                if (i.index == index) return i;
            }
            return null;
        }

        /**
         * Returns the number after the prefix, or -1 when the prefix does not match or the rest is
         * not an integer, so for a prefix "p" the name "p7" gives 7 and "px" gives -1.
         */
        private static final int parseIndex(final String name, final String prefix) {
            if (name.startsWith(prefix)) {
                return StringUtils.fromLocalisedStringAsInt(name.substring(prefix.length()), -1);
            }
            return -1;
        }

        // Returns the item for the index that follows the prefix, creating it when missing
        private final Item findByPrefix(final String name, final String prefix) {
            // Creates a channel even if the caller later ignores it, so parsing a name can grow
            // the list.
            final int index = parseIndex(name, prefix);
            if (isValidIndex(index)) return this.getOrCreate(index);
            return null;
        }

        /**
         * Zero counts as a valid index; only negative results such as the -1 from parseIndex are
         * rejected.
         */
        private static final boolean isValidIndex(final int index) {
            return index > -1;
        }

        private static final boolean isPresent(final Object value) {
            return value != null;
        }

        /**
         * The count command goes first, then each channel's commands in current list order, which
         * is not necessarily sorted.
         */
        @Override
        public final void applyTo(final XmlUtils.XmlBuilder target, final Node source) {
            this.countSetting.addCommand(target, source, "setPRF");
            for (final Item i : this.items) {
                ((ChannelSettings) i).applyToNode(target, source);
            }
        }

        /**
         * Returns true when the attribute was consumed. getPRF sets the count. getPRN is accepted
         * and ignored. Other names are tried against the nine parameter prefixes in a fixed order,
         * and the first prefix followed by a valid index wins.
         */
        @Override
        public final boolean matches(final Node node, final String name, final String value) {
            if (name.equalsIgnoreCase("getPRF")) {
                this.countSetting.parseValue(value);
            } else if (!name.equalsIgnoreCase("getPRN")) {
                // Lower-cased before prefix matching because startsWith compares case-sensitively.
                final String lowerName = StringUtils.toLowerEnglish(name);
                final Item addressItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.addressKey);
                if (isPresent(addressItem)) {
                    addressItem.address.parseValue(value);
                } else {
                    final Item nameItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.nameKey);
                    if (isPresent(nameItem)) {
                        nameItem.name.parseValue(value);
                    } else {
                        final Item valueItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.valueKey);
                        if (isPresent(valueItem)) {
                            valueItem.value.parseValue(value);
                        } else {
                            final Item typeItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.typeKey);
                            if (isPresent(typeItem)) {
                                typeItem.type.parseValue(value);
                            } else {
                                final Item flagsItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.flagsKey);
                                if (isPresent(flagsItem)) {
                                    flagsItem.flags.parseValue(value);
                                } else {
                                    final Item modeItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.modeKey);
                                    if (isPresent(modeItem)) {
                                        modeItem.mode.parseValue(value);
                                    } else {
                                        final Item rangeItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.rangeKey);
                                        if (isPresent(rangeItem)) {
                                            rangeItem.range.parseValue(value);
                                        } else {
                                            final Item biasItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.biasKey);
                                            if (isPresent(biasItem)) {
                                                biasItem.bias.parseValue(value);
                                            } else {
                                                final Item widthItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.widthKey);
                                                if (isPresent(widthItem)) {
                                                    widthItem.width.parseValue(value);
                                                } else {
                                                    return false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }

        /**
         * JSON counterpart of matches with the same dispatch. It returns false when the token is
         * not a string or no prefix matches, and true for getPRF, getPRN and any matched
         * parameter.
         */
        @Override
        public final boolean check(final JsonParser source, final int token) {
            boolean result = false;
            // Non-string tokens are never claimed, so result stays false.
            if (source.isStringAt(token)) {
                if (source.textEquals("getPRF")) {
                    this.countSetting.setFromConfig(source);
                } else if (!source.textEquals("getPRN")) {
                    final String lowerName = StringUtils.toLowerEnglish(source.getText());
                    final Item addressItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.addressKey);
                    if (isPresent(addressItem)) {
                        addressItem.address.setFromConfig(source);
                    } else {
                        final Item nameItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.nameKey);
                        if (isPresent(nameItem)) {
                            nameItem.name.setFromConfig(source);
                        } else {
                            final Item valueItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.valueKey);
                            if (isPresent(valueItem)) {
                                valueItem.value.setFromConfig(source);
                            } else {
                                final Item typeItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.typeKey);
                                if (isPresent(typeItem)) {
                                    typeItem.type.setFromConfig(source);
                                } else {
                                    final Item flagsItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.flagsKey);
                                    if (isPresent(flagsItem)) {
                                        flagsItem.flags.setFromConfig(source);
                                    } else {
                                        final Item modeItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.modeKey);
                                        if (isPresent(modeItem)) {
                                            modeItem.mode.setFromConfig(source);
                                        } else {
                                            final Item rangeItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.rangeKey);
                                            if (isPresent(rangeItem)) {
                                                rangeItem.range.setFromConfig(source);
                                            } else {
                                                final Item biasItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.biasKey);
                                                if (isPresent(biasItem)) {
                                                    biasItem.bias.setFromConfig(source);
                                                } else {
                                                    final Item widthItem = this.findByPrefix(lowerName, XmlUtils.ParamKeys.widthKey);
                                                    if (isPresent(widthItem)) {
                                                        widthItem.width.setFromConfig(source);
                                                    } else {
                                                        // No prefix matched; result is still false at this
                                                        // point.
                                                        return result;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                result = true;
            }
            return result;
        }

        /**
         * Public counterpart of applyTo for the string list form: the count entry first, then each
         * channel's entries.
         */
        public final void fillFrom(final LockableStringList target) {
            this.countSetting.addSetCommand(target, "PRF");
            for (Item i : this.items) {
                ((ChannelSettings) i).fillFrom(target);
            }
        }

        /**
         * Null items sort after non-null ones. Otherwise the index difference orders channels
         * ascending, so indices 2 and 5 give -3 and channel 2 comes first.
         */
        @Override
        public final int compare(final Item left, final Item right) {
            if (left == null) return (right != null ? 1 : 0);
            if (right == null) return -1;
            return (left.index - right.index);
        }

        protected abstract Item createItem(final int index);

        /**
         * Returns the existing channel with this index, or creates one through the subclass and
         * appends it. Appending marks the list unsorted because the new index may be lower than
         * those already present.
         */
        protected final Item getOrCreate(final int index) {
            ChannelSettings result = findByIndex(index);
            if (result == null) {
                this.sorted = false;
                result = createItem(index);
                this.items.add((Item)result);
            }
            return (Item)result;
        }

        /**
         * Called by mergeFrom after it resets the count setting.
         */
        protected abstract void onChanged();

        /**
         * Sorts only when a channel was added since the last sort, so repeated calls are cheap.
         */
        protected final void ensureSorted() {
            if (!this.sorted) {
                this.sorted = true;
                Collections.sort(items, this);
            }
        }

        /**
         * Merges a channel that already exists, matched by index; an unknown index is ignored and
         * reports false.
         */
        public final boolean mergeFrom(final ChannelSettings other) {
            final Item item = this.findByIndex(other.index);
            if (item == null) return false;
            boolean changed = ((ChannelSettings) item).differsFrom(other);
            if (changed) {
                // After a change, if the count equals this channel's index, the channel's address
                // flag is off and the count is not already 1, the count is reset to 1 and the
                // subclass is told. For example, a count of 3 and an update to channel 3 with
                // address false sets the count to 1.
                if (this.countSetting.getValue() == item.index && !item.address.getValue() && this.countSetting.getValue() != 1) {
                    this.countSetting.updateValue(1);
                    this.onChanged();
                }
            }
            return changed;
        }

        /**
         * Items, then the sorted flag, then the count, matching the constructor.
         */
        @Override
        public final void writeParcel(final Parcel target) {
            ParcelUtils.writeTypedList(target, this.items);
            ParcelUtils.writeBoolean(target, this.sorted);
            this.countSetting.writeParcel(target);
        }

        /**
         * Releases the count setting and then every channel.
         */
        @Override
        public final void release() {
            NodeUtils.releaseOne(this.countSetting);
            NodeUtils.releaseAll(items);
        }
    }
}
