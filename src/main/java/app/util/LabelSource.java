/*
 * Each setter clears the other sources and returns this, so calls can be chained. resolve and
 * getCount check the sources in the same fixed order. A string array resource is loaded only on
 * first use; the loaded array then takes the place of the resource id.
 */
package app.util;

import android.content.Context;

import app.callbacks.ResIdProvider;
import app.util2.ArrayUtils;
import app.util2.StringUtils;

/**
 * Resolves integer indexes to string values; the values can be given as:
 * <ul>
 * <li><code>String[]</code></li>
 * <li><code>int[]</code>, containing string resources</li>
 * <li>an <code>IndexedSource</code> of <code>ResIdProvider</code> entries</li>
 * <li>a string array resource, loaded on first use</li>
 * </ul>
 * Each setter replaces the values set before.
 */
public final class LabelSource {
	private int[] resIds = null;
	private String[] strings = null;
	private IndexedSource<? extends ResIdProvider> textProvider = null;
	private IndexedSource<? extends app.format.LabelSource> lookupProvider = null;
	private int resId = 0;
	
	// --- public interface ---
	
	public final LabelSource setStrings(final String[] strings) {
		this.strings = strings;
		this.resIds = null;
		this.textProvider = null;
		this.lookupProvider = null;
		this.resId = 0;
		return this;
	}

	public final LabelSource setResId(final int resId) {
		this.resId = resId;
		this.resIds = null;
		this.strings = null;
		this.textProvider = null;
		this.lookupProvider = null;
		return this;
	}

	public final LabelSource setProvider(final IndexedSource<? extends ResIdProvider> provider) {
		this.textProvider = provider;
		this.resIds = null;
		this.strings = null;
		this.lookupProvider = null;
		this.resId = 0;
		return this;
	}

	public final LabelSource setResIds(final int[] resIds) {
		this.resIds = resIds;
		this.strings = null;
		this.textProvider = null;
		this.lookupProvider = null;
		this.resId = 0;
		return this;
	}

	public final LabelSource setResIdsVarargs(final int... resIds) {
		return setResIds(resIds);
	}
	
	public final String resolve(Context context, final int index) {
		// Precedence is resIds, strings, textProvider, lookupProvider, then resId; the setters
		// keep at most one set.
		if (null != resIds)
			return StringUtils.getResourceStringOrEmpty(context, ArrayUtils.getIntOrDefault(resIds, index, 0));

		if (null != strings)
			return ArrayUtils.getStringOrNull(strings, index);

		if (null != textProvider) {
			ResIdProvider item = textProvider.get(index);
			return (null == item) ? null : StringUtils.getResourceStringOrEmpty(context, item.getResId());
		}

		if (null != lookupProvider) {
			app.format.LabelSource item = lookupProvider.get(index);
			return (null == item) ? null : item.label(context);
		}
		
		// Lazy load: the array replaces the id and resId is cleared before recursing, so the
		// recursion runs at most once. A null array ends in null.
		if (0 != resId) {
			strings = StringUtils.getStringArray(context, resId);
			resId = 0;
			return resolve(context, index);
		}
		
		return null;
	}

	/**
	 * Counts the same source resolve would use, so indexes 0 to count-1 resolve against it.
	 */
	public final int getCount(Context context) {
		if (null != resIds)
			return resIds.length;

		if (null != strings)
			return strings.length;

		if (null != textProvider)
			return textProvider.size();

		if (null != lookupProvider)
			return lookupProvider.size();

		if (0 != resId) {
			// Loads the array just as resolve does, so whichever runs first pays the load and the
			// other reuses strings.
			strings = StringUtils.getStringArray(context, resId);
			resId = 0;
			return getCount(context);
		}
		
		return 0;
	}
}
