package app.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.settings.SettingsProvider;
import app.util.AppContext;
import app.util.ParcelUtils;
import app.util.XmlUtils;
import app.util2.StringUtils;
import app.util3.Converter.Mapper;

/**
 * Answer to a register code lookup: the device the code belongs to, read from the "cn" node
 * (the code "v" as the server read it, serial "sn", device kind "dkv"), and the message of the
 * answer.
 */
public abstract class DocumentMessage<Message extends BaseMessage> implements Parcelable
{
	private final Message message;
	protected final String serialNumber;
	protected final String label;
	protected final SettingsProvider.ConnectConfig.ConnectSettings.ItemBase keySet;

	protected DocumentMessage(final AppContext context, final Document document, final Mapper<Node, ? extends Message> mapper, final String code)
	{
		final Node root = XmlUtils.getRoot(document);
		this.message = mapper.map(XmlUtils.getChild(root, "msg"));
		final Node codeNode = XmlUtils.getChild(root, "cn");
		// Serial and label become empty strings rather than null.
		this.serialNumber = StringUtils.nullToEmpty(XmlUtils.getString(codeNode, "sn"));
		this.label = StringUtils.nullToEmpty(XmlUtils.getString(codeNode, "v"));
		// A missing "dkv" is read as 0, and the kind is looked up through findItemOrDefault.
		this.keySet = SettingsProvider.getConnectConfig(context).getSettings().getDeviceKindVersions()
				.findItemOrDefault(XmlUtils.getIntOr(codeNode, "dkv", 0));
	}

	/**
	 * Read order is message, serial, label, key set. writeToParcel must keep exactly this order.
	 */
	protected DocumentMessage(final Parcel src, final Parcelable.Creator<Message> creator)
	{
		this.message = ParcelUtils.readParcelableWithCreator(src, creator);
		this.serialNumber = ParcelUtils.readStringValue(src);
		this.label = ParcelUtils.readStringValue(src);
		this.keySet = SettingsProvider.ConnectConfig.ConnectSettings.ItemBase.readItem(src);
	}

	public final Message getWaypoint()
	{
		return message;
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dst, final int flags)
	{
		// The message must come first here to match the Parcel constructor.
		ParcelUtils.writeNonNullParcelable(dst, message);
		ParcelUtils.writeString(dst, serialNumber);
		ParcelUtils.writeString(dst, label);
		SettingsProvider.ConnectConfig.ConnectSettings.ItemBase.writeItem(dst, keySet);
	}
}
