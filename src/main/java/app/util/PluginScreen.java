/*
 * Wraps saved activity state and restores a FragmentRegistry from the section found by
 * mainFragmentManagerId. The lookups by index or tag return null when no registry was restored.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;

import app.fragment.FragmentRegistry;
import app.fragment.ManagedFragment;

public final
class PluginScreen extends BundleState
{
	private final FragmentRegistry manager;

	public
	PluginScreen(Activity owner, Bundle savedInstanceState, int mainFragmentManagerId, String mainFragmentName)
	{
		super(owner, savedInstanceState);
	  this.manager = FragmentRegistry.restoreFromActivity(this.getSectionById(mainFragmentManagerId), owner);
	  // Stores false under the main fragment's name in this state once the registry is restored.
	  this.putBoolean(mainFragmentName, false);
	}

	public
	final
	<T extends ManagedFragment> T getItem(int index)
	{
	  if (this.manager != null)
	    return manager.getFragmentAt(index);
	  else
	    return null;
	}
  public
  final
	<T extends ManagedFragment> T getItemByName(String name)
  {
    if (this.manager != null)
      return this.manager.getFragmentByTag(name);
    else
      return null;
  }
  public
  final
  FragmentRegistry getManager()
  {
    return this.manager;
  }
}
