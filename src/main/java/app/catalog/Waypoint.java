/*
 * Message entry built from a DOM node through nodeFactory, which Catalog, FilteredCatalog and
 * Route hand to their superclasses, or restored from a Parcel through CREATOR. A Waypoint counts
 * as valid only when its value text is non-empty, and both display helpers check that first.
 */
package app.catalog;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import app.device.BaseMessage;
import app.util2.StringUtils;
import app.util3.Converter;

import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.ViewUtil;

import resources2.StringIds;

import org.w3c.dom.Node;

public final class Waypoint extends BaseMessage
{
	public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>()
	{
		@Override
		public final Waypoint createFromParcel(Parcel source)
		{
			return new Waypoint(source);
		}

		@Override
		public final Waypoint[] newArray(int size)
		{
			return new Waypoint[size];
		}
	};

	static final Converter.Mapper<Node, Waypoint> nodeFactory = new Converter.Mapper<Node, Waypoint>()
	{
		@Override
		public final Waypoint map(Node value)
		{
			return new Waypoint(value);
		}
	};

	private Waypoint(final Parcel src)
	{
		super(src);
	}

	private Waypoint(final Node node)
	{
		super(node);
	}

	public final boolean isValid()
	{
		return StringUtils.isNotEmpty(value);
	}

	public final boolean showToast(final Activity ctx)
	{
		if (isValid())
		{
			// Joins highlight and value with a " - " separator; true is returned only when a toast
			// was actually shown.
			final String txt = StringUtils.join(" - ", highlight, value);

			if (StringUtils.isNotEmpty(txt))
			{
				ViewUtil.showToast(ctx, txt, Toast.LENGTH_LONG);
				return true;
			}
		}
		return false;
	}

	public final ContentDialog createDialog()
	{
		// Returns null for an invalid entry, so callers must check before showing the dialog. The
		// title is highlight and the message is value.
		if (isValid())
		{
			final ContentDialog d = new ContentDialog();
			d.titleText().setText(highlight);
			d.getMessageText().setText(value);
			d.withPositiveRes(StringIds.positiveButton);
			return d;
		}
		return null;
	}
}
