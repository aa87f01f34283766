/*
 * Decides whether a URL stays inside the app or is handed to an external handler. handleUrl
 * returns true to keep a link; for mailto, .pdf and links no pattern matches, it starts the URL
 * through IntentUtils and, when asked, marks the handler, which only takes effect if a subpage is
 * set. The URL is lowercased and searched for pattern substrings from a nested array or nested
 * list, with allowAll as the fallback. Request code and scale are optional and read as 0 when
 * unset.
 */
package app.util2;

import android.content.Context;

import de.zentedor.tools.ui.CsSubpageType;

import java.util.List;
import java.util.Locale;

public final class LinkHandler {
	private CsSubpageType subpage;
	private boolean allowAll = false;
	private String[][] patternArray = null;
	private List<List<String>> patternList = null;
	private boolean enabled = true;
	private boolean keepHistory = true;
	private Integer requestCode = null;
	private LinkFilter filter = null;
	/**
	 * Becomes true once an external launch was tracked while a subpage was set.
	 */
	private boolean marked = false;
	private Integer scale = null;
	
	private final void markPending(boolean pending) {
		if (pending && (subpage != null)) {
			marked = true;
		}
	}
	
	/**
	 * Returns true as soon as s contains an entry of any non-null inner list; both loops stop at
	 * the first hit.
	 */
	private static final boolean containsAnyInList(List<List<String>> list, String s) {
		boolean result = false;
		
		if (list != null) {
			for (int i = 0; !result && (i < list.size()); i++) {
				List<String> a = list.get(i);
				if (a != null) {
					for (int j = 0; !result && (j < a.size()); j++) {
						String entry = a.get(j);
						if (s.contains(entry)) {
							result = true;
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * The same search as containsAnyInList, over a nested array.
	 */
	private static final boolean containsAnyInArray(String[][] a, String s) {
		boolean result = false;
		
		if (a != null) {
			for (int i = 0; !result && (i < a.length); i++) {
				String[] list = a[i];
				if (list != null) {
					for (int j = 0; !result && (j < list.length); j++) {
						String entry = list[j];
						if (s.contains(entry)) {
							result = true;
						}
					}
				}
			}
		}
		
		return result;
	}

	public final boolean isEnabled() {
		return enabled;
	}
	
	public final boolean handleUrl(Context context, String url, boolean trackMarked) {
		// Nullprüfung
		if (url == null) return false;
		
		// eventuellen Filter auswerten
		if ((context != null) && (filter != null) && !filter.accept(context, url)) {
			// A filter rejection returns false before any intent is started, so the link is
			// neither kept nor opened.
			return false;
		}
		
		// mailto- und PDF-Links werden immer extern geöffnet
		if (!url.startsWith("mailto:") && !StringUtils.containsIgnoreCase(url, ".pdf")) {
			// With no pattern source at all, allowAll alone decides, and false here also skips the
			// external launch.
			if ((patternArray == null) && (patternList == null)) {
				return allowAll;
			}
			String lowerUrl = url.toLowerCase(Locale.ENGLISH);
			if (containsAnyInArray(patternArray, lowerUrl) || containsAnyInList(patternList, lowerUrl)) {
				return true;
			}
			if (allowAll) {
				return true;
			}
		}
		
		// Reached for mailto and .pdf links and for links that match no pattern while allowAll is
		// false.
		IntentUtils.startIntentUri(context, url);
		markPending(trackMarked);
		return false;
	}

	public final int getRequestCode() {
		return ((requestCode == null) ? 0 : requestCode.intValue());
	}
	
	public final CsSubpageType getSubpage() {
		return subpage;
	}

	public final boolean hasRequestCode() {
		return (requestCode != null);
	}

	public final boolean isMarked() {
		return marked;
	}
	
	public final boolean isKeepHistory() {
		return keepHistory;
	}

	/**
	 * The value is boxed, so hasRequestCode turns true even for 0.
	 */
	public final LinkHandler setRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}
	
	public final LinkHandler setPatternList(List<List<String>> patternList) {
		this.patternList = patternList;
		return this;
	}

	public final boolean isScaleRequested() {
		return (scale != null);
	}

	/**
	 * 0 both when unset and when set to 0; isScaleRequested tells them apart.
	 */
	public final int getScale() {
		return ((scale == null) ? 0 : scale.intValue());
	}

	public final void applyScale(int scale) {
		this.scale = scale;
	}
	
	// Funktional-Interfaces:
	
	public interface LinkFilter {
		public boolean accept(Context context, String url);
	}
}
