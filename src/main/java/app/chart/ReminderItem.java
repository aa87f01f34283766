/*
 * Reminder settings for one channel, with Parcelable support. Each setter turns a picker index
 * into a stored value through toHours, toMinutes, toMillis or toSecondsStep, and each
 * build*Section method turns the stored value back into a picker offset, so each pair of mappings
 * must stay inverse. The text getters render stored values with unit resources and show an off or
 * no-interval string for zero and negatives. ReminderList holds the channels and finds a free slot
 * among at most eight. It tracks the selected channel through countSetting, with a cache that
 * onChanged clears, and forwards change notifications to an attached ValueSink.
 */
package app.chart;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.device3.ChannelSettings;
import app.device4.ValueSink;
import app.formatter.CompositeFormatter;
import app.formatter.FloatRangeFormatter;
import app.formatter.IntRangeFormatter;
import app.picker.PickerColumn;
import app.span.IntSpan;
import resources2.StringIds;
import app.text2.SensorInfo;
import app.util.AppContext;
import app.util.ParcelUtils;
import app.util2.StringUtils;
import app.util3.Converter;
import report.layout.Layout2;
import widget.range.RangeBase;

public final class ReminderItem extends ChannelSettings {
   /**
    * Items rebuilt from a parcel start with no listener until attach is called.
    */
   public static final Parcelable.Creator<ReminderItem> CREATOR = new Parcelable.Creator<ReminderItem>() {
      @Override
      public final ReminderItem createFromParcel(Parcel parcel) {
         return new ReminderItem(parcel);
      }

      @Override
      public final ReminderItem[] newArray(int size) {
         return new ReminderItem[size];
      }
   };
   /**
    * Receives this item on every accept call; set at creation by ReminderList or later through
    * attach.
    */
   private ValueSink listener;

   private ReminderItem(int index, ValueSink listener) {
      super(index);
      this.listener = listener;
   }

   private ReminderItem(Parcel parcel) {
      super(parcel);
      this.listener = null;
   }

   private static final PickerColumn buildDurationSection(int value) {
      PickerColumn column = new PickerColumn();
      column.addSegment(CompositeFormatter.createFromArray(StringIds.off));
      // After the leading off entry come 16 entries, 3500 to 5000 in steps of 100.
      IntRangeFormatter formatter = IntRangeFormatter.createRangeAscendingFlagged(3500, 5000, 100, true);
      formatter.getSuffix().setResId(StringIds.durationUnit);
      column.addSegment(formatter);
      int offset;
      if (value <= 0) {
         offset = 0;
      } else {
         // The +1 skips the off entry; toMillis(3) = 2 * 100 + 3500 = 3700 is the matching
         // inverse.
         offset = formatter.indexOf(value, 1) + 1;
      }

      column.setOffset(offset);
      return column;
   }

   private static final PickerColumn buildDaysSection(int value) {
      PickerColumn column = new PickerColumn();
      column.addSegment(CompositeFormatter.createFromArray(StringIds.noInterval));
      // Offsets are 0 for no interval, 1 to 23 for hours, and 24 to 51 for 1 to 28 days.
      RangeBase segment = IntRangeFormatter.createRangeAscendingFlagged(1, 23, 1, true);
      segment.getSuffix().setResId(StringIds.hoursPickerUnit);
      column.addSegment(segment);
      segment = IntRangeFormatter.createRangeAscendingFlagged(1, 28, 1, true);
      segment.getSuffix().setResId(StringIds.daysUnit);
      column.addSegment(segment);
      int offset;
      if (value <= 0) {
         offset = 0;
      } else if (value <= 24) {
         offset = value;
      } else {
         offset = value / 24 + 23;
      }

      column.setOffset(offset);
      return column;
   }

   private static final PickerColumn buildDistanceSection(int value) {
      PickerColumn column = new PickerColumn();
      column.addSegment(CompositeFormatter.createFromArray(StringIds.off));
      // 50 entries from 0.5 in 0.5 steps, covering 0.5 to 25.0 and labelled in hours, while the
      // stored value is in minutes.
      RangeBase segment = FloatRangeFormatter.create(0.5F, 0.5F, 50, 1, true);
      segment.getSuffix().setResId(StringIds.hoursUnit);
      column.addSegment(segment);
      int offset;
      if (value <= 0) {
         offset = 0;
      } else if (value <= 1500) {
         // Minutes round up to the next half-hour entry: 45 gives 44 / 30 + 1 = 2 (1.0). Anything
         // above 1500 (25 hours) is clamped to the last entry, 50.
         offset = (value - 1) / 30 + 1;
      } else {
         offset = 50;
      }

      column.setOffset(offset);
      return column;
   }

   private static final PickerColumn buildAmountSection(ThreadSafeContextProvider provider, int value) {
      SensorInfo info = SensorInfo.of(provider);
      PickerColumn column = new PickerColumn();
      int unit = info.getVolumeUnit();
      column.addSegment(CompositeFormatter.createFromArray(StringIds.off));
      // After the off entry come three ranges: 10 to 100 by 10 (offsets 1 to 10), 150 to 1000 by
      // 50 (offsets 11 to 28) and 1100 to 9000 by 100 (offsets 29 to 108).
      RangeBase segment = IntSpan.createEnd(info, 10, 100, 10, true);
      segment.getSuffix().setResId(unit);
      column.addSegment(segment);
      segment = IntSpan.createEnd(info, 150, 1000, 50, true);
      segment.getSuffix().setResId(unit);
      column.addSegment(segment);
      segment = IntSpan.createEnd(info, 1100, 9000, 100, true);
      segment.getSuffix().setResId(unit);
      column.addSegment(segment);
      int offset;
      if (value <= 0) {
         offset = 0;
      } else if (value <= 100) {
         // Values between entries round up to the next entry: 120 gives (120 - 101) / 50 + 11 =
         // 11, the 150 entry, and 250 gives 13, which toSecondsStep maps back to 250.
         offset = (value - 1) / 10 + 1;
      } else if (value <= 1000) {
         offset = (value - 101) / 50 + 11;
      } else if (value <= 9000) {
         offset = (value - 1001) / 100 + 29;
      } else {
         // Anything above 9000 is clamped to the last entry.
         offset = 108;
      }

      column.setOffset(offset);
      return column;
   }

   public static final void writeItem(Parcel parcel, ReminderItem item) {
      ParcelUtils.writeParcelableValue(parcel, item);
   }

   private static final int toMillis(int index) {
      int result;
      if (index <= 0) {
         result = 0;
      } else {
         // Inverse of buildDurationSection: index 1 gives 3500 and index 16 gives 5000.
         result = (index - 1) * 100 + 3500;
      }

      return result;
   }

   private static final int toHours(int index) {
      int result;
      if (index <= 0) {
         result = 0;
      } else if (index <= 24) {
         result = index;
      } else {
         // Day entries: index 25 gives 2 * 24 = 48 hours; index 24 is handled above as 24 hours,
         // which is 1 day.
         result = (index - 23) * 24;
      }

      return result;
   }

   private static final int toMinutes(int index) {
      int result;
      if (index <= 0) {
         result = 0;
      } else {
         // Index 3 gives 90 minutes, shown as 1.5 by getMinutesText.
         result = index * 30;
      }

      return result;
   }

   private static final int toSecondsStep(int index) {
      int result;
      if (index <= 0) {
         result = 0;
      } else if (index <= 10) {
         // For example, index 10 gives 100, 11 gives 150 and 29 gives 1100, matching the offsets
         // in buildAmountSection.
         result = (index - 1) * 10 + 10;
      } else if (index <= 28) {
         result = (index - 10) * 50 + 100;
      } else {
         result = (index - 28) * 100 + 1000;
      }

      return result;
   }

   private final String formatValue(Context context, SensorInfo info) {
      return formatValueWith(context, info, this.value.getValue());
   }

   private static final String formatValueWith(Context context, SensorInfo info, int value) {
      String text;
      // Zero or a negative value shows the off string; otherwise the value is converted through
      // SensorInfo and followed by its volume unit.
      if (value <= 0) {
         text = StringUtils.getResourceStringOrEmpty(context, StringIds.off);
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append(StringUtils.formatInt(info.convert(value), true));
         builder.append(" ");
         builder.append(StringUtils.getResourceStringOrEmpty(context, info.getVolumeUnit()));
         text = builder.toString();
      }

      return text;
   }

   static final String formatValueFor(ThreadSafeContextHost host, int value) {
      return formatValueWith(host.getContext(), SensorInfo.of(host), value);
   }

   private final int getLabelRes() {
      int labelRes;
      if (this.isStandard()) {
         labelRes = StringIds.modeStandard;
      } else {
         labelRes = StringIds.modeNonStandard;
      }

      return labelRes;
   }

   private final boolean isActive() {
      // The active flag lives in address; ReminderList uses it to decide which slots are free.
      return this.address.getValue();
   }

   public final boolean isStandard() {
      return this.mode.getValue();
   }

   public static final ReminderItem fromParcel(Parcel parcel) {
      return ParcelUtils.readParcelableByClass(parcel, ReminderItem.class);
   }

   final void appendDetails(AppContext context, Layout2.LayoutBuilder builder) {
      Context appContext = context.getAppContext();
      builder.addText(context, StringIds.nameLabel, this.name.getValue()).addText(context, StringIds.amountLabel, this.getFormattedValue(context)).addText(context, StringIds.minutesLabel, this.getMinutesText(appContext)).addText(context, StringIds.durationLabel, this.getDurationText(appContext)).addFieldRes(context, StringIds.modeLabel, this.getLabelRes());
   }

   final boolean isValidStart(int value) {
      // Stores the raw value into flags, unlike setStart, which first converts a picker index.
      return this.flags.updateValue(value);
   }

   public final boolean applyFlag(boolean enabled) {
      return this.mode.updateValue(enabled);
   }

   public final boolean hasExtended() {
      boolean result;
      // Only items with index 3 or higher can have their active flag changed through setExtended.
      if (this.index > 2) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean hasMoreThanOne() {
      boolean result;
      if (this.index > 1) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final PickerColumn getAmountSection(ThreadSafeContextProvider provider) {
      return buildAmountSection(provider, this.value.getValue());
   }

   public final int getIndex() {
      return this.index;
   }

   public final PickerColumn getDaysSection() {
      return buildDaysSection(this.range.getValue());
   }

   public final PickerColumn getDistanceSection() {
      return buildDistanceSection(this.type.getValue());
   }

   public final String getDurationText(Context context) {
      int duration = this.flags.getValue();
      String text;
      if (duration <= 0) {
         text = StringUtils.getResourceStringOrEmpty(context, StringIds.off);
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append(StringUtils.formatInt(duration, true));
         builder.append(" ");
         builder.append(StringUtils.getResourceStringOrEmpty(context, StringIds.durationUnit));
         text = builder.toString();
      }

      return text;
   }

   public final String getDaysText(Context context) {
      int hours = this.range.getValue();
      String text;
      // Below 24 hours the text shows hours; from 24 upward it shows whole days, so 50 hours shows
      // 2 days and the remainder is dropped.
      if (hours <= 0) {
         text = StringUtils.getResourceStringOrEmpty(context, StringIds.noInterval);
      } else {
         StringBuilder builder;
         if (hours <= 23) {
            builder = new StringBuilder();
            builder.append(StringUtils.formatInt(hours, true));
            builder.append(" ");
            builder.append(StringUtils.getResourceStringOrEmpty(context, StringIds.hoursUnit));
            text = builder.toString();
         } else {
            builder = new StringBuilder();
            builder.append(StringUtils.formatInt(hours / 24, true));
            builder.append(" ");
            builder.append(StringUtils.getResourceStringOrEmpty(context, StringIds.daysUnit));
            text = builder.toString();
         }
      }

      return text;
   }

   public final String getName() {
      return this.name.getValue();
   }

   public final PickerColumn getDurationSection() {
      return buildDurationSection(this.flags.getValue());
   }

   public final String getFormattedValue(AppContext context) {
      return this.formatValue(context.getAppContext(), SensorInfo.of(context));
   }

   public final String getFormattedValueFor(ThreadSafeContextHost host) {
      return this.formatValue(host.getContext(), SensorInfo.of(host));
   }

   public final String getMinutesText(Context context) {
      int minutes = this.type.getValue();
      String text;
      if (minutes <= 0) {
         text = StringUtils.getResourceStringOrEmpty(context, StringIds.off);
      } else {
         StringBuilder builder = new StringBuilder();
         // Stored minutes are shown as hours with one decimal: 90 gives 1.5.
         builder.append(StringUtils.formatFloatFull((float)minutes / 60.0F, 1, false, true));
         builder.append(" ");
         builder.append(StringUtils.getResourceStringOrEmpty(context, StringIds.hoursUnit));
         text = builder.toString();
      }

      return text;
   }

   public final boolean isDetailed() {
      return this.bias.getValue();
   }

   @Override
   public final void attach(ValueSink listener) {
      this.listener = listener;
   }

   @Override
   public final void accept(Object value) {
      // Notifies the listener with this item and ignores the passed value; before a listener is
      // attached nothing happens.
      ValueSink listener = this.listener;
      if (listener != null) {
         listener.accept(this);
      }
   }

   public final boolean setDetailed(boolean detailed) {
      return this.bias.updateValue(detailed);
   }

   public final boolean setExtended(boolean extended) {
      // Items with index 1 or 2 cannot be toggled: false is returned and nothing is written.
      return this.hasExtended() && this.address.updateValue(extended);
   }

   public final boolean setLabel(String label) {
      // Null becomes the empty string, and text longer than 31 characters is cut to 31 before the
      // filtering below.
      int length = label != null ? label.length() : 0;
      String text;
      if (length > 31) {
         text = label.substring(0, 31);
      } else {
         text = label;
         if (label == null) {
            text = "";
         }
      }

      // drop characters that cannot be printed
      char[] chars = text.toCharArray();
      // The builder is created only when a non-printable character turns up, so fully printable
      // text is stored as the truncated string itself.
      StringBuilder builder = null;
      int index = 0;
      int start = 0;

      for(int count = chars.length; index < count; ++index) {
         if (!StringUtils.isPrintable(chars[index])) {
            if (builder == null) {
               builder = new StringBuilder();
            }

            if (start < index) {
               builder.append(chars, start, index - start);
            }

            // start marks where the next printable run begins: for a, tab, b, the a is appended,
            // the tab is skipped and the final b is appended after the loop.
            start = index + 1;
         }
      }

      if (builder != null) {
         int count = chars.length;
         if (start < count) {
            builder.append(chars, start, count - start);
         }
      }

      String cleaned;
      if (builder != null) {
         cleaned = builder.toString();
      } else {
         cleaned = text;
      }

      // Filtering runs after truncation, so a stored name can be shorter than 31 characters.
      return this.name.updateValue(cleaned);
   }

   public final boolean setHours(int index) {
      index = toHours(index);
      return this.range.updateValue(index);
   }

   public final boolean setMillis(int index) {
      index = toSecondsStep(index);
      return this.value.updateValue(index);
   }

   public final boolean setMinutes(int index) {
      index = toMinutes(index);
      return this.type.updateValue(index);
   }

   public final boolean setStart(int index) {
      index = toMillis(index);
      return this.flags.updateValue(index);
   }

   /**
    * Unlike setMinutes and setMillis, this and setTenths store the value as given, without picker
    * conversion.
    */
   final boolean setSeconds(int value) {
      return this.type.updateValue(value);
   }

   final boolean setTenths(int value) {
      return this.value.updateValue(value);
   }

   /**
    * Reads an item written by writeNullable; null when none was written.
    */
   public static final ReminderItem readNullable(Parcel source) {
      return ParcelUtils.readParcelableOfClass(source, ReminderItem.class);
   }

   public static final void writeNullable(Parcel target, ReminderItem item) {
      ParcelUtils.writeParcelable(target, item);
   }

   /**
    * List of channel items that caps usable slots at eight and keeps the current selection in
    * countSetting, with a cached lookup.
    */
   public static final class ReminderList extends ChannelList<ReminderItem> {
      static final Converter.Mapper<Parcel, ReminderItem.ReminderList> parcelFactory = new Converter.Mapper<Parcel, ReminderItem.ReminderList>() {
         public ReminderItem.ReminderList map(Parcel parcel) {
            return new ReminderItem.ReminderList(parcel);
         }
      };
      /**
       * Receives the list itself on accept.
       */
      private ValueSink listener = null;
      /**
       * Cached selected item, cleared by onChanged and by a successful trySelect.
       */
      private ReminderItem cachedItem = null;

      private ReminderList(Parcel parcel) {
         super(parcel, ReminderItem.CREATOR);
      }

      private final ReminderItem findAvailableItem() {
         // Sorted first, so the lowest-placed inactive item among the first eight is reused. If
         // none is found and fewer than eight exist, a new item is created at the next free index;
         // otherwise the result is null.
         this.ensureSorted();
         int size = this.items.size();
         int limit = Math.min(size, 8);

         ReminderItem item;
         for(int index = 0; index < limit; ++index) {
            item = this.items.get(index);
            if (!item.isActive()) {
               return item;
            }
         }

         if (size < 8) {
            item = this.getOrCreate(this.findNextFreeIndex());
         } else {
            item = null;
         }

         return item;
      }

      private final int findNextFreeIndex() {
         // One pass that bumps the candidate each time it equals an item's index; on ascending
         // indices 1, 2, 4 this gives 3. findAvailableItem sorts the list just before calling it.
         int next = 1;
         Iterator<ReminderItem> iterator = this.items.iterator();

         while(true) {
            int candidate = next;

            while(true) {
               int result = candidate;
               if (iterator.hasNext()) {
                  int count = iterator.next().getIndex();
                  result = candidate;
                  if (count == candidate) {
                     result = candidate + 1;
                  }

                  candidate = result;
                  continue;
               }

               return result;
            }
         }
      }

      private final ReminderItem getSelectedItem() {
         int selected = this.countSetting.getValue();
         ReminderItem result = null;
         ReminderItem item;
         // A negative countSetting means no selection: the first item is used, or item 1 is
         // created when the list is empty.
         if (selected < 0) {
            if (this.items.size() > 0) {
               item = this.items.get(0);
            } else {
               item = this.getOrCreate(1);
            }
         } else {
            item = this.getOrCreate(selected);
         }

         if (item != null) {
            result = item;
         }

         return result;
      }

      public final ReminderItem addItem(Context context) {
         ReminderItem item = this.findAvailableItem();
         if (item != null) {
            // A new or reused slot gets the default name and is marked active, though setExtended
            // changes nothing for index 1 or 2.
            item.setLabel(StringUtils.getResourceStringOrEmpty(context, StringIds.defaultItemName));
            item.setExtended(true);
         }

         return item;
      }

      public final boolean canAddItem() {
         this.ensureSorted();
         boolean result = false;
         int size = this.items.size();
         int index = 0;
         // Same rule as findAvailableItem, but nothing is created: either fewer than eight items
         // exist or one of the first eight is inactive.
         if (size < 8) {
            result = true;
         } else {
            while(index < 8) {
               if (!this.items.get(index).isActive()) {
                  result = true;
                  break;
               }

               ++index;
            }
         }

         return result;
      }

      @Override
      protected final void onChanged() {
         this.cachedItem = null;
      }

      @Override
      protected final ReminderItem createItem(int index) {
         // Each new item gets this list as its listener, so changes to an item notify the list.
         return new ReminderItem(index, this);
      }

      public final ReminderItem getCachedSelectedItem() {
         ReminderItem item = this.cachedItem;
         // The cache is rebuilt when it is empty or when an explicit selection no longer matches
         // the cached index; with a negative selection the cached fallback is kept.
         if (item == null || this.countSetting.getValue() >= 0 && item.getIndex() != this.countSetting.getValue()) {
            item = this.getSelectedItem();
            this.cachedItem = item;
         }

         return item;
      }

      public final ReminderItem getFirstItem() {
         return this.getOrCreate(1);
      }

      public final List<ReminderItem> getActiveItems() {
         this.ensureSorted();
         ArrayList<ReminderItem> activeItems = new ArrayList<>();
         Iterator<ReminderItem> iterator = this.items.iterator();

         while(iterator.hasNext()) {
            ReminderItem item = iterator.next();
            if (item.isActive()) {
               activeItems.add(item);
            }
         }

         return activeItems;
      }

      @Override
      public final void attach(ValueSink listener) {
         this.listener = listener;
      }

      public final boolean trySelect(int index) {
         boolean result;
         // Only 1 to 8 are accepted, and the cache is cleared only when updateValue reports true.
         if (index <= 8 && index > 0 && this.countSetting.updateValue(index)) {
            this.onChanged();
            result = true;
         } else {
            result = false;
         }

         return result;
      }

      @Override
      public final void accept(Object value) {
         // Forwards the list itself to the listener, ignoring the passed value.
         ValueSink listener = this.listener;
         if (listener != null) {
            listener.accept(this);
         }

      }
   }
}
