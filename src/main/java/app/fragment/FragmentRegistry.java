/*
 * Keeps an ordered list of ManagedFragments keyed by string tag, with integer indexes turned into
 * decimal tags, and finishes fragments as they leave it. Saved state is a BundleState with count
 * "c" and sections "i0" to "i(c-1)", each holding the tag under "i" and a FragmentManager
 * reference under "f". Restoring rebuilds entries in that order and skips any that cannot be
 * resolved. An empty registry saves as null, and null or zero-count state restores as null.
 */
package app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import app.util.BundleState;

import de.zentedor.tools.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateful registry of {@link ManagedFragment}s.
 *
 */
public final class FragmentRegistry {

	private static final class RegistryEntry {

		private final String tag;
		private final ManagedFragment fragment;

		RegistryEntry(String tag, ManagedFragment fragment) {
			super();

			this.tag = tag;
			// Marking the fragment lets restoreEntry tell a retained, registered instance from one
			// it never saw.
			fragment.registered = true;
			this.fragment = fragment;

		}

		static final RegistryEntry restoreEntry(BundleState configuration, FragmentManager manager) {

			if (configuration == null) {

				return null;

			}

			ManagedFragment fragment = (ManagedFragment) configuration.getFragment(manager, "f");
			if (fragment == null) {

				return null;

			}

			// An unregistered fragment is finished and removed from the manager instead of being
			// restored.
			if (!fragment.registered) {

				fragment.finishActivity();
				BaseActivity.removeFragment(manager, fragment);

				return null;

			}

			return new RegistryEntry(configuration.getStringOrEmpty("i"), fragment);

		}

		/**
		 * @see #tag
		 */
		final boolean matchesTag(String tag) {
			return this.tag.equals(tag);
		}

		/**
		 * @return the fragment
		 */
		final ManagedFragment getFragment() {
			return this.fragment;
		}

		final BundleState saveEntry(FragmentManager manager) {

			BundleState c = new BundleState();

			c.putString("i", this.tag);
			c.putFragment(manager, "f", this.fragment);

			return c;

		}

	}

	private final List<RegistryEntry> entries;

	public FragmentRegistry() {
		super();

		this.entries = new ArrayList<>();

	}

	private FragmentRegistry(int capacity) {
		super();

		this.entries = new ArrayList<>(capacity);

	}

	private final RegistryEntry findEntry(String fragmentName) {

		for (RegistryEntry entry : this.entries) {

			if (entry.matchesTag(fragmentName)) {

				return entry;

			}

		}

		return null;

	}

	public static final FragmentRegistry restoreFromActivity(BundleState configuration, Activity context) {

		if (configuration == null) {

			return null;

		}

		FragmentManager frm = context.getFragmentManager();
		if (frm != null) {

			return restoreFromManager(configuration, frm);

		}

		return null;

	}

	public static final FragmentRegistry restoreFromManager(BundleState configuration, FragmentManager manager) {

		if (configuration == null) {

			return null;

		}

		int c = configuration.getIntOr("c", 0);
		if (c == 0) {

			return null;

		}

		// Entries that fail to restore are skipped, so the list can be shorter than c and later
		// entries move to lower positions.
		FragmentRegistry instance = new FragmentRegistry(c);
		RegistryEntry entry;

		for (int i = 0 ; i < c; i++) {

			entry = RegistryEntry.restoreEntry(configuration.getSection("i" + i), manager);
			if (entry != null) {

				instance.entries.add(entry);

			}

		}

		return instance;

	}

	/**
	 * Removes any conflicting fragment with
	 * the same {@code fragmentName} or same {@code fragment} instance.
	 */
	private final void removeExisting(String fragmentName, ManagedFragment fragment) {

		RegistryEntry entry;
		int size = this.entries.size();
		// The index advances only when nothing is removed, since removal shifts the next entry
		// into i. Example: [("a",F1),("b",F2)] plus ("b",F1) removes F1's entry by instance, then
		// ("b",F2) by tag, finishing F2 but not F1.
		for (int i = 0; i < size; ){

			entry = this.entries.get(i);
			if (entry.matchesTag(fragmentName)) {

				this.entries.remove(i);
				// The same instance under the same tag is removed without being finished because
				// it is re-added right after.
				if (entry.getFragment() != fragment) {
					entry.getFragment().finishActivity();
				}
				--size;

			} else if (entry.getFragment() == fragment) {

				this.entries.remove(i);
				--size;

			} else {

				i++;

			}

		}

	}

	public final void addFragment(int entryIdx, ManagedFragment fragment) {
		// addFragment(3, f) and addFragmentByTag("3", f) share one slot.
		addFragmentByTag("" + entryIdx, fragment);
	}

	public final void addFragmentByTag(String fragmentName, ManagedFragment fragment) {

		removeExisting(fragmentName, fragment);
		this.entries.add(new RegistryEntry(fragmentName, fragment));

	}

	public final <T extends ManagedFragment> T getFragmentAt(int entryIdx) {
		return getFragmentByTag("" + entryIdx);
	}

	@SuppressWarnings("unchecked")
	public final <T extends ManagedFragment> T getFragmentByTag(String fragmentName) {

		RegistryEntry entry = findEntry(fragmentName);

		// The cast is unchecked; a mismatched T fails with ClassCastException where the caller
		// assigns the result.
		return entry == null ? null : (T) entry.getFragment();

	}

	/**
	 * Clears all entries and calls {@link ManagedFragment#finishActivity()}.
	 */
	public final void clear() {

		while (this.entries.size() > 0) {

			// Removing from the front finishes fragments in insertion order.
			this.entries.remove(0).getFragment().finishActivity();

		}

	}

	public final BundleState saveState(Activity context) {

		FragmentManager frm = context.getFragmentManager();
		if (frm != null) {

			return saveStateToManager(frm);

		}

		return null;

	}

	public final BundleState saveStateToManager(FragmentManager manager) {

		BundleState inst = new BundleState();

		int size = this.entries.size();
		if (size == 0) {

			return null;

		}

		inst.putInt("c", size);
		for (int c = 0 ; c < size; c++) {

			inst.putSection("i" + c, this.entries.get(c).saveEntry(manager));

		}

		return inst;

	}

	public final Fragment removeFragmentAt(int entryIdx) {
		return removeFragmentByTag("" + entryIdx);
	}

	/**
	 * @return {@code null} if the fragment does not exist
	 */
	public final Fragment removeFragmentByTag(String fragmentName) {

		RegistryEntry entry = findEntry(fragmentName);
		if (entry != null) {

			this.entries.remove(entry);

			// The fragment is finished but not removed from any FragmentManager.
			entry.getFragment().finishActivity();

			return entry.getFragment();

		}

		return null;

	}

}
