package app.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Node;

import app.util.ParcelUtils;
import app.util.XmlUtils;

/**
 * Message of a response: a headline ("hl") and a text ("v"), as in the "msg" node of the API.
 */
public abstract class BaseMessage implements Parcelable
{
	protected final String highlight;
	protected final String value;

	protected BaseMessage(final Node node)
	{
		highlight = XmlUtils.getString(node, "hl");
		value = XmlUtils.getString(node, "v");
	}

	/**
	 * Must read the fields in the order writeToParcel writes them: highlight, then value.
	 */
	protected BaseMessage(final Parcel src)
	{
		highlight = ParcelUtils.readString(src);
		value = ParcelUtils.readString(src);
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dst, final int flags)
	{
		// Written with writeStringOrNull, so a null highlight or value is allowed here.
		ParcelUtils.writeStringOrNull(dst, highlight);
		ParcelUtils.writeStringOrNull(dst, value);
	}
}
