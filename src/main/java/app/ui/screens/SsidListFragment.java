/*
 * Lets the user pick a wireless network for a device and enter its password. When the device's
 * slot 0 exists, applyDevice either shows a list kept from saved state or starts a background
 * SsidLoader. The loader asks the slot for its network list and prepends an entry for typing an
 * SSID by hand. SsidLoadCallback passes the list back on the UI thread, stores it and calls
 * refreshWith. A row click opens a dialog, and its result comes back through handleActivityResult.
 * That method calls connectWlan and returns the chosen SSID as the activity result, which
 * readResultSsid reads out.
 */
package app.ui.screens;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import app.callbacks.ListenerRegistry;
import app.callbacks.Supplier;
import app.chart.FuelTankWidget;
import app.chart.FuelTankWidget.TankWidgetData.TankState;
import app.chart.ManagedRequest;
import app.device4.DeviceView;
import app.listing.SelectableListAdapter;
import dordetia.RequestFactory;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.ui.ActivityLauncher;
import app.ui.CallbackLauncher;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.ui.ItemClickListener;
import app.ui.adapter.RowAdapter;
import app.util.BundleState;
import app.util.ContextUtils;
import app.util.Assertions;
import app.util.PluginScreen;
import app.util2.StringUtils;
import app.util2.TaskThread;
import app.util3.ItemConsumer;
import app.device.protocol.ListListener;
import app.device.protocol.SsidType;
import bluetooth.device.DeviceParcel;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;
import form.EditTextField;
import form.StyledTextField;
import form.TextViewField;
import java.util.ArrayList;

public final class SsidListFragment extends ScreenFragment<SsidListFragment.SsidListParams, FuelTankWidget> implements ItemClickListener<DeviceParcel>
{
	private static final String TAG3 = CsBaseActivity.tagOf(SsidListFragment.class);
	/**
	 * Each key is the class tag plus its own suffix, so the saved list, the retained loader and
	 * the result extra never collide.
	 */
	private static final String LIST_KEY = TAG3 + "s";
	private static final String LOADER_KEY = TAG3 + "f";
	private static final String RESULT_KEY = TAG3 + "r";

	private UiSubpageLayout subpageLayout;

	private ListView listView;

	private ArrayList<DeviceParcel> ssids = null;

	private RequestFactory<SsidLoader, ArrayList<DeviceParcel>> loader = null;

	@Override
	protected final void onSaveState(BundleState o)
	{
		super.onSaveState(o);
		final ArrayList<DeviceParcel> $ = ssids;
		// Only a list that has finished loading is saved; while loading, nothing is stored here.
		if ($ != null) o.putParcelableList(LIST_KEY, $);
	}

	@Override
	protected final void onPreBind(PluginScreen o, SsidListParams p)
	{
		super.onPreBind(o, p);
		// With no saved state the result code starts at 0 and changes only once a network is
		// actually chosen.
		if (o == null) setResultCode(0);
		ArrayList<DeviceParcel> s = null;
		if (o != null)
		{
			s = o.getParcelableList(LIST_KEY);
			// The loader is looked up by name, so a scan that is still running is reattached
			// rather than restarted.
			loader = (RequestFactory<SsidLoader, ArrayList<DeviceParcel>>) o.getItemByName(LOADER_KEY);
		}
		ssids = s;
		setContentLayout(LayoutIds.csa_ssid_select);
		subpageLayout = findViewByClassChecked(UiSubpageLayout.class);
		listView = (ListView) findViewInActivityChecked(ViewIds.intLstSsids);
		listView.setDividerHeight(0);
		// The loading indicator is switched off only in applyDevice, on the path where a list is
		// already at hand.
		subpageLayout.setLoading(true);
	}

	@Override
	final FuelTankWidget createDevice(DeviceView o)
	{
		// Returns null when the device view is not a FuelTankWidget.
		return ContextUtils.castOrNull(o, FuelTankWidget.class);
	}

	private final TankState getFirstSlot()
	{
		final FuelTankWidget o = getDevice();
		// Slot 0 is the only slot this screen uses; the method returns null when no device is
		// bound.
		return o == null ? null : o.getItem(0);
	}

	@Override
	protected final boolean useSubpageLayout()
	{
		return false;
	}

	@Override
	final void applyDevice(FuelTankWidget d, boolean reconnect)
	{
		final TankState s = d.getItem(0);
		if (s == null)
		{
			// Without slot 0 there is nothing to scan, so the screen shows an error and closes
			// with code 0.
			showInvalidDataError(getActivity());
			finishWithCode(0);
		}
		else
		{
			final ArrayList<DeviceParcel> l = ssids;
			if (l != null)
			{
				subpageLayout.setLoading(false);
				showSsids(l);
			}
			else
			{
				RequestFactory<SsidLoader, ArrayList<DeviceParcel>> f = loader;
				// The loader is created once and stored both in the field and under LOADER_KEY. A
				// later call with the field set reuses that loader and only adds a fresh callback.
				if (f == null) f = loader = attachFragmentByTag(LOADER_KEY, new RequestFactory<SsidLoader, ArrayList<DeviceParcel>>().attachThread(new SsidLoader(s)));
				f.addListenerAndStart(new SsidLoadCallback(this));
			}
		}
	}

	@Override
	final int getRequestCode2()
	{
		return 1;
	}

	private final void showSsids(final ArrayList<DeviceParcel> l)
	{
		final RowAdapter a = new RowAdapter(getActivity(), l);
		// Clicks on rows are routed to this fragment's onItemClick.
		a.setItemClickListener(listView, this);
		listView.setAdapter(a);
	}

	@Override
	public final void onItemClick(SelectableListAdapter<DeviceParcel> inputAdapter, View view, int index, DeviceParcel item)
	{
		EditTextField f;
		final SsidType ssidType = item.getKey();
		final ContentDialog d = new ContentDialog();
		d.withPositiveRes(StringIds.wDialogOk).withNegativeRes(StringIds.wDialogCancel);
		// request code 3: SSID typed in by hand, 2: SSID picked from the list
		int rc;
		switch (ssidType)
		{
			case wstCustomSsid:
				f = new EditTextField();
				f.setHintRes(StringIds.sSsidSelectorOther);
				d.withTitleRes(StringIds.wSsidOtherDialogTitle).addField(f);
				rc = 3;
				break;
			default:
			{
				final StyledTextField t = new TextViewField();
				final String n = StringUtils.nullToEmpty(item.getName());
				t.getText().setText(getStringRes(StringIds.sSsidSelectorOther) + ": " + n);
				t.setTextStyle(Typeface.BOLD);
				// The name is attached to field 0, and handleActivityResult reads it back as the
				// SSID for request code 2.
				d.withTitleRes(StringIds.wSsidDialogTitle).addField(t).addFieldName(n);
				rc = 2;
				break;
			}
		}
		// Both dialog variants end with this password field, so it is always field 1: it follows
		// the typed SSID for code 3 and the text label for code 2.
		f = new EditTextField();
		f.setHintRes(StringIds.sSsidSelectorPassword).setPassword();
		// The request code chosen above tells handleActivityResult where to find the SSID.
		d.addField(f).showForResult(getActivity(), rc, DialogResult.drPositive);
	}

	public static final String readResultSsid(int resultCode, ExtendedIntent data)
	{
		// Returns null for any result other than RESULT_OK or when no data came back; otherwise it
		// returns the SSID stored under RESULT_KEY.
		return (resultCode != Activity.RESULT_OK || data == null) ? null : data.getString(RESULT_KEY);
	}

	@Override
	protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data)
	{
		switch (requestCode)
		{
			case 3:
			case 2:
				if (resultCode == Activity.RESULT_OK)
				{
					final ContentDialog r = (ContentDialog) ManagedDialog.restoreFrom(getContext(), data);
					if (r != null)
					{
						String s = null;
						// Code 3 reads the SSID from the edit field at index 0, while code 2 reads
						// the name attached to field 0 when the dialog was built.
						if (requestCode == 3)
						{
							final EditTextField ref = r.getFieldAs(0, EditTextField.class);
							s = ref == null ? null : ref.getText().getText(getContext());
						}
						else s = r.getFieldName(0);
						String p = null;
						final EditTextField ref = r.getFieldAs(1, EditTextField.class);
						p = ref == null ? null : ref.getText().getText(getContext());
						// If either value is missing, nothing is sent and the activity stays open.
						if (s != null && p != null)
						{
							final TankState v = getFirstSlot();
							if (v != null)
							{
								v.connectWlan(s, p);
								final ExtendedIntent e = ExtendedIntent.createEmpty();
								e.putString(RESULT_KEY, s);
								// The result carries the SSID for readResultSsid. Without slot 0
								// the result code falls back to 0, but the activity still closes.
								setResultWithData(Activity.RESULT_OK, e);
							}
							else setResultCode(0);
							finishActivity();
						}
					}
				}
				break;
			default:
				return super.handleActivityResult(requestCode, resultCode, data);
		}
		// Codes 2 and 3 count as handled whatever their result code; all other codes go to the
		// superclass.
		return true;
	}

	/**
	 * Runs on its own thread: run registers the loader as list observer on the slot and requests
	 * the network list. onList then stores the result, notifies the consumer and calls interrupt,
	 * which releases the slot.
	 */
	private static final class SsidLoader extends TaskThread implements Supplier<ArrayList<DeviceParcel>>, ListListener, ListenerRegistry<ItemConsumer<? super SsidLoader>>
	{
		private ArrayList<DeviceParcel> result = null;

		private TankState slot = null;

		private ItemConsumer<? super SsidLoader> consumer = null;

		SsidLoader(TankState d)
		{
			slot = d;
		}

		@Override
		public final ArrayList<DeviceParcel> get()
		{
			return result;
		}

		@Override
		public final void addListener(ItemConsumer<? super SsidLoader> callback)
		{
			// Only one consumer is kept, so adding another replaces the previous one.
			consumer = callback;
		}

		// Puts the entry for a hand-typed SSID at the top of the loaded list
		@Override
		public final void onList(ArrayList<DeviceParcel> list)
		{
			// Changes the incoming list in place; afterwards entry 0 is always the custom entry.
			list.add(0, new DeviceParcel(SsidType.wstCustomSsid));
			result = list;
			notifyResult();
			interrupt();
		}

		private final void notifyResult()
		{
			final ItemConsumer<? super SsidLoader> callback = consumer;
			// The consumer is cleared before it is called, so each registration is notified at
			// most once.
			consumer = null;
			if (callback != null) try
			{
				callback.consume(this);
			}
			catch (final Throwable t)
			{
				// Any Throwable from the callback is caught and passed to Assertions.expectFlag,
				// so onList still goes on to interrupt.
				Assertions.expectFlag(this, t, true);
			}
		}

		@Override
		public final void interrupt()
		{
			// Detaching the observer first stops the slot from calling back into a loader that has
			// finished.
			releaseLoader();
			super.interrupt();
		}

		private final void releaseLoader()
		{
			final TankState ref = slot;
			if (ref != null) ref.setListObserver(null);
			consumer = null;
			slot = null;
		}

		@Override
		public void run()
		{
			// Nothing happens if the loader was released before the thread ran.
			final TankState ref = slot;
			if (ref != null)
			{
				ref.setListObserver(this);
				ref.requestWlanList();
			}
		}
	}

	/**
	 * The loader calls consume on its own thread, so the work is moved to the UI thread before the
	 * fragment is touched.
	 */
	private static final class SsidLoadCallback implements ItemConsumer<Supplier<ArrayList<DeviceParcel>>>
	{
		private final SsidListFragment fragment;

		SsidLoadCallback(SsidListFragment o)
		{
			fragment = o;
		}

		@Override
		public final void consume(Supplier<ArrayList<DeviceParcel>> loader)
		{
			final ArrayList<DeviceParcel> s = loader.get();
			fragment.runOnUi(() -> handleSsids(s));
		}

		private void handleSsids(ArrayList<DeviceParcel> s)
		{
			// A null list ends the screen with an error and code 0.
			if (s == null)
			{
				showInvalidDataError(fragment.getActivity());
				fragment.finishWithCode(0);
			}
			else
			{
				fragment.ssids = s;
				fragment.setTitleText(LOADER_KEY);
				// With ssids set and loader cleared, a later applyDevice takes the stored-list
				// branch instead of starting a new scan.
				fragment.loader = null;
				fragment.refreshWith(false);
			}
		}
	}

	/**
	 * Launch parameters that route to SsidListFragment. CREATOR rebuilds them from a Parcel
	 * through the private constructor.
	 */
	public static final class SsidListParams extends SubpageItem.SubpageBuilder<SsidListParams, ManagedRequest> implements CallbackLauncher
	{
		public static final Parcelable.Creator<SsidListParams> CREATOR = new Parcelable.Creator<SsidListParams>()
		{
			@Override
			public final SsidListParams createFromParcel(Parcel o)
			{
				return new SsidListParams(o);
			}

			@Override
			public final SsidListParams[] newArray(int size)
			{
				return new SsidListParams[size];
			}
		};

		public SsidListParams(ManagedRequest c)
		{
			super(c);
		}

		private SsidListParams(Parcel s)
		{
			super(s);
		}

		@Override
		protected final Class<? extends SubpageItem<SsidListParams>> getItemClass()
		{
			return SsidListFragment.class;
		}

		@Override
		public final void launch(Activity launchActivity, int code)
		{
			ActivityLauncher.launchWithDefaults(this, launchActivity, code);
		}

		@Override
		public final void launchWithCallback(Activity launchActivity, int code, ElementIdState reportResult)
		{
			ActivityLauncher.launchWithCallback(this, launchActivity, code, reportResult);
		}
	}
}
