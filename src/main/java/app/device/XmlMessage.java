package app.device;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.util.XmlUtils;
import app.util3.Converter.Mapper;

/**
 * Response document with an optional message: the "msg" node under the root becomes the message
 * through the mapper; a document without one gives a message read from no node (empty).
 */
public abstract class XmlMessage<Message extends BaseMessage>
{
	private final Message message;
	protected final boolean drufi;

	protected XmlMessage(final Context context, final Document document, final boolean drufi, final Mapper<Node, ? extends Message> mapper)
	{
		this.drufi = drufi;
		// The mapper also receives whatever getChild returns when there is no "msg" node.
		this.message = mapper.map(XmlUtils.getChild(XmlUtils.getRoot(document), "msg"));
	}

	protected XmlMessage(final Message message)
	{
		// A message built directly always has drufi set to false.
		this.drufi = false;
		this.message = message;
	}

	public final Message getMessage()
	{
		return message;
	}
}
