/*
 * Turns alarm enums into ItemSummary objects for display. buildFromAlarm handles one LeakAware
 * alarm. It maps the short id to the title, the message id to the summary text and the title id to
 * the extra description. buildFromSet handles a set of BitFlag values: collectTexts and
 * appendNumberedEntry number their short and title texts, and joinDescriptions joins their message
 * texts. Every text comes from Device.iconFromResIdOrNull, and a null from it drops that text.
 * maskToSet turns an integer mask into the enum set that buildFromSet takes.
 */
package app.alarm;

import android.annotation.SuppressLint;
import android.util.Pair;

import app.catalog.ItemSummary;
import app.chart.ScheduleHelper.Device;
import app.text.CompositeText;
import app.text.IntText;
import app.text.Text;
import app.util.BitFlags;
import app.util2.ArrayUtils;
import app.util2.ListUtils;

import resources2.StringIds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class AlarmTextBuilder {
	
	/** Creates ItemSummary describing a set of alarms */
	public static final ItemSummary buildFromSet(final EnumSet<?> set, final boolean isFault, final String itemText) {
		// Returns null for a null or empty set, and also later when no flag yields either a short
		// or a title text.
		if (ListUtils.isNullOrEmpty(set))
			return null;
		// These references only carry the two results of collectTexts back out of it.
		final var title = new AtomicReference<CompositeText>();
		final var description = new AtomicReference<CompositeText>();
		collectTexts((EnumSet) set, title, description);
		// The fifth argument is always false here, so set summaries are never expandable. The last
		// argument is true only when the set has one element.
		return title.get() == null ? null : new ItemSummary(isFault, joinDescriptions((EnumSet) set), title.get(), description.get(), false, itemText, set.size() == 1);
	}
	
	
	/** Creates ItemSummary from a single alarm */
	public static final ItemSummary buildFromAlarm(final LeakAware alarm, final boolean isFault, final String itemText) {
		if (alarm == null)
			return null;
		// Without a short text there is no summary: a null title returns null even if the message
		// or title id resolves.
		final var title = Device.iconFromResIdOrNull(alarm.getShortId());
		if (title == null)
			return null;
		final var description = Device.iconFromResIdOrNull(alarm.getMessageId());
		final Text moreDescription = Device.iconFromResIdOrNull(alarm.getTitleId());
		// Only non-fault leakage alarms are expandable, so a fault of a leakage type stays
		// collapsed.
		final var expandable = !isFault && alarm.isLeakage();
		return new ItemSummary(isFault, description == null ? null : new CompositeText().addItem(description), new CompositeText().addItem(title), moreDescription == null ? null : new CompositeText().addItem(moreDescription), expandable, itemText, true);
	}
	
	
	/** Collects the short texts into title and the long texts into description, numbered when there are several */
	private static final void collectTexts(final EnumSet<? extends BitFlag> set, final AtomicReference<CompositeText> title, final AtomicReference<CompositeText> description) {
		CompositeText tex = null, alt = null;
		List<Pair<Text, Text>> system = null;
		var hasLongText = false;
		// EnumSet iterates in declaration order, so numbering follows the enum order. Flags with
		// neither text are skipped and use up no number.
		for (final var cur : set) {
			final var shortText = Device.iconFromResIdOrNull(cur.getShortId());
			final var longText = Device.iconFromResIdOrNull(cur.getTitleId());
			if (shortText == null && longText == null)
				continue;
			if (system == null)
				system = new ArrayList<>();
			hasLongText |= longText != null;
			system.add(new Pair<>(shortText, longText));
		}
		if (ListUtils.isNullOrEmpty(system))
			system = null;
		if (system != null) {
			tex = new CompositeText();
			final int count = system.size();
			if (count == 1) {
				final Pair<Text, Text> pair = system.get(0);
				if (pair.first == null)
					tex.appendResId(StringIds.missingText);
				else
					tex.addItem(pair.first);
				if (pair.second != null)
					alt = new CompositeText().addItem(pair.second);
			} else {
				// With several entries, every description line is numbered too, and a missing
				// title text becomes missingText, so line n of both texts refers to the same flag.
				// For example, A (short and title) and B (short only) give the title "1: A-short /
				// 2: B-short" on two lines and the description "1: A-title / 2: missingText".
				if (hasLongText)
					alt = new CompositeText();
				for (var k = 0; k < count; k++) {
					final Pair<Text, Text> pair = system.get(k);
					final var n = k + 1;
					appendNumberedEntry(tex, pair.first, n);
					if (alt != null)
						appendNumberedEntry(alt, pair.second, n);
				}
			}
		}
		title.set(tex);
		description.set(alt);
	}
	
	/**
	 * Puts a newline only between entries, so the text never starts with one. A null value is
	 * written as the missingText string.
	 */
	private static final void appendNumberedEntry(final CompositeText text, final Text value, final int order) {
		if (!text.isEmpty())
			text.appendNewline();
		text.addItem(new IntText().withValue(order)).appendText(": ");
		if (value != null)
			text.addItem(value);
		else
			text.appendResId(StringIds.missingText);
	}
	
	
	/**
	 * Skips flags whose message id gives null and returns null if all do. For example, three flags
	 * where the middle one has no message give "M1 / M3".
	 */
	private static final CompositeText joinDescriptions(final EnumSet<? extends BitFlag> set) {
		var text = (CompositeText) null;
		for (final var cur : set) {
			final var textGot = Device.iconFromResIdOrNull(cur.getMessageId());
			if (textGot == null)
				continue;
			if (text == null)
				text = new CompositeText();
			if (!text.isEmpty())
				text.appendText(" / ");
			text.addItem(textGot);
		}
		return text;
	}
	
	
	public interface LeakAware extends AlarmResources {
		
		boolean isLeakage();
	}
	
	private interface AlarmResources {
		
		int getTitleId();
		
		int getShortId();
		
		int getMessageId();
	}
	
	/** Adds to result every value whose bit is set in mask; null when none matched */
	@SuppressLint("Range")
	static final <Type extends Enum<Type> & BitFlag> EnumSet<Type> maskToSet(final Type[] values, final EnumSet<Type> result, int mask) {
		// A zero mask or no values gives null rather than an empty set. Otherwise result is filled
		// in place and returned.
		if (mask == 0 || ArrayUtils.isEmptyArray(values))
			return null;
		// Each matched value's bits are cleared from mask, so the loop stops once nothing is left.
		// Bits that match no value stay set and are ignored.
		for (final var value : values) {
			final var k = value.getBit();
			if (BitFlags.allBitsSet(mask, k)) {
				result.add(value);
				mask &= ~k;
				if (mask == 0)
					break;
			}
		}
		return result.isEmpty() ? null : result;
	}
	
	/**
	 * For enum values that own bits of an integer mask, read by maskToSet.
	 */
	interface BitFlag extends AlarmResources {
		
		int getBit();
	}
	
}
