/*
 * Shows a description screen for one item. A parser built from the request parameters produces a
 * Details object, and onItem copies its fields into four description rows and an image.
 * onConfigure must run first, because it inflates the layout and looks up every view that onItem
 * writes to. createArgs builds the arguments that route a TripSummary to this screen.
 */
package app.ui.screens;

import android.widget.ImageView;

import app.catalog.Details;
import app.chart.TripSummary;
import app.request.XmlRequest;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.device.LimexSettings;
import app.util.PluginScreen;
import app.util2.TaskThread;
import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvItemDescriptionItemView;
import execution.Operation;

public final class DeviceDescriptionFragment extends ThumbnailTaskBase<ThumbnailTaskBase.ThumbnailArgs, Details>
{
	private UiScDevicesOvItemDescriptionItemView firstItemView;

	private UiScDevicesOvItemDescriptionItemView secondItemView;

	private UiScDevicesOvItemDescriptionItemView thirdItemView;

	private UiScDevicesOvItemDescriptionItemView fourthItemView;

	private ImageView imageView;

	@Override
	final int getTitleViewId()
	{
		return ViewIds.intItemDevice;
	}

	/**
	 * Supplies the background task that the base class runs. The parser is asked for Details,
	 * which is the type later handed to onItem.
	 */
	@Override
	final Operation.CloseableOperation<? super TaskThread, Object, Details> createThumbnailTask(XmlRequest.XmlParams p)
	{
		return new LimexSettings.LimexParser<>(p, Details.class);
	}

	@Override
	protected final void onConfigure(PluginScreen o, ThumbnailArgs p)
	{
		super.onConfigure(o, p);
		setContentLayout(LayoutIds.csa_device_description);
		// The casts assume the layout holds description item views under these ids; any other view
		// type there fails with a ClassCastException.
		firstItemView = (UiScDevicesOvItemDescriptionItemView) findViewInActivityChecked(ViewIds.intItemFirst);
		secondItemView = (UiScDevicesOvItemDescriptionItemView) findViewInActivityChecked(ViewIds.intItemSecond);
		thirdItemView = (UiScDevicesOvItemDescriptionItemView) findViewInActivityChecked(ViewIds.intItemThird);
		fourthItemView = (UiScDevicesOvItemDescriptionItemView) findViewInActivityChecked(ViewIds.intItemFourth);
		imageView = (ImageView) findViewInActivityChecked(ViewIds.intDeviceImage);
	}

	@Override
	public final void onItem(Details o)
	{
		super.onItem(o);
		// Only the first row is filled through setRatio, which combines the rate and the title
		// with two unit strings. Each of the other three rows gets an extra title plus one value
		// with the same precision and unit string.
		firstItemView.setRatio(o.getRate(), 1, getStringRes(StringIds.wCentimeters), false, o.getTitle(), getStringRes(StringIds.wKilograms), false);
		secondItemView.setAdditionalTitleText(o.getLabel());
		secondItemView.setValueText(o.getHeight(), 1, getStringRes(StringIds.wCentimeters), false);
		thirdItemView.setAdditionalTitleText(o.getSubtitle());
		thirdItemView.setValueText(o.getDistance(), 1, getStringRes(StringIds.wCentimeters), false);
		fourthItemView.setAdditionalTitleText(o.getFullName());
		fourthItemView.setValueText(o.getWeight(), 1, getStringRes(StringIds.wCentimeters), false);
		// Replaces any previously shown image with the bitmap carried by the parsed details.
		imageView.setImageBitmap(o.getImage());
	}

	public static final ThumbnailArgs createArgs(TripSummary cmd)
	{
		return new ThumbnailArgs(cmd, DeviceDescriptionFragment.class);
	}
}
