/*
 * Shows a two-state setting of a panel-type device, with a title, an info label and one button.
 * The checked flag lives in an AtomicBoolean. It is saved and restored with the screen state and
 * reset when the device goes away. The flag is also passed to the device, both to produce the
 * label texts in applyDevice and to resolve the next step on a click. A click refreshes the screen
 * when the device returns true and closes it when it returns false.
 */
package app.ui.screens;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.chart.InfoFormats;
import app.chart.ManagedRequest;
import app.device4.DeviceView;
import resources2.LayoutIds;
import res.ViewIds;
import app.util.BundleState;
import app.util.PluginScreen;
import de.zentedor.tools.ui.ViewUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ToggleFragment extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>, InfoFormats.BasePanel<?>> implements View.OnClickListener
{
	private static final int CHECKED_STATE_KEY = ViewIds.intCheckedState;

	private TextView titleView;

	private TextView toggleView;

	private final AtomicBoolean checked = new AtomicBoolean(false);

	@Override
	protected final void onSaveState(BundleState o)
	{
		super.onSaveState(o);
		o.putBooleanById(CHECKED_STATE_KEY, checked.get());
	}

	@Override
	protected final void onPreBind(PluginScreen o, ScreenArgs<ManagedRequest> p)
	{
		super.onPreBind(o, p);
		// The flag is restored only when saved state exists, so a fresh screen starts unchecked.
		if (o != null) checked.set(o.getBooleanByIdOr(CHECKED_STATE_KEY, false));
		setContentLayout(LayoutIds.csa_toggle);
		final TextView title = (TextView) findViewInActivityChecked(ViewIds.intLblTitle);
		titleView = (TextView) findViewInActivityChecked(ViewIds.intLblInfo);
		toggleView = (TextView) findViewInActivityChecked(ViewIds.intButSubmit);
		ViewUtil.setTextSafe(title, p.connection.getTitleFor(this));
		ViewUtil.setClickListener(this, toggleView);
	}

	@Override
	protected final void onNoDevice()
	{
		super.onNoDevice();
		// Losing the device resets the flag, so the next connection starts from unchecked.
		checked.set(false);
	}

	@Override
	final InfoFormats.BasePanel<?> createDevice(DeviceView o)
	{
		// Returns null for any device view that is not a BasePanel.
		return o instanceof InfoFormats.BasePanel ? ((InfoFormats.BasePanel<?>) o) : null;
	}

	@Override
	final int getRequestCode2()
	{
		return 1;
	}

	@Override
	public final void onClick(View view)
	{
		if (view != null && view == toggleView)
		{
			final InfoFormats.BasePanel<?> ref = getDevice();
			if (ref != null)
			{
				final Boolean newState = ref.resolveCcsStep(checked);
				// A null result leaves the screen unchanged; true redraws it with
				// refreshWith(true), and false closes the activity.
				if (newState != null)
				{
					if (newState.booleanValue()) refreshWith(true);
					else finishActivity();
				}
			}
		}
	}

	public static final ScreenArgs<?> createArgs(ManagedRequest inner)
	{
		return new ScreenArgs<>(inner, ToggleFragment.class);
	}

	@Override
	final void applyDevice(InfoFormats.BasePanel<?> d, boolean reconnect)
	{
		final Context context = getContext();
		ViewUtil.setTextSafe(titleView, d.getCcsLabel(context, checked));
		ViewUtil.setTextSafe(toggleView, d.getCcsDescription(context, checked));
		// The button is enabled only when reconnect is true.
		ViewUtil.setEnabled(reconnect, toggleView);
	}
}
