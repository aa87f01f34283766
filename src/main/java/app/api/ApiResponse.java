/*
 * Holds the envelope shared by the XML messages: a root element named by sessionKey, an "api"
 * child with a version attribute, "nfo", "app" and "msg" records and the subclass body, and a
 * "suc" flag element beside it. It is filled from a DOM tree by readXml or from a pull parser,
 * where handleNodeWith routes element starts to parseApiNode, which hands "api" to a VersionReader
 * and "suc" to a success reader. Writing runs through buildDocument, appendNode and the subclass's
 * writeBody. The same fields also cross a Parcel in a fixed order.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.checksum.CipherConfig;
import app.text.CompositeText;
import app.util.AppContext;
import app.util.Assertions;
import app.util.ParcelUtils;
import app.util.XmlNodeBase;
import app.util.XmlPullReader;
import app.util.XmlReaderBase;
import app.util.XmlUtils;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class ApiResponse
	extends XmlNodeBase
	implements XmlPullReader.ElementListener,
		XmlReaderBase.ElementStartListener,
		ParcelWritable
{
	protected static final CipherConfig errorDefaults = ApiLoader.CIPHER_CONFIG;

	protected String sessionKey = null;
	protected String apiVersion = null;
	protected DeviceInfo info = null;
	private ItemRecord appInfo = null;
	private HostEntry message = null;
	/**
	 * False unless a "suc" element says otherwise. appendNode writes that element only when this
	 * is true, so false is carried by its absence.
	 */
	private boolean success = false;

	protected ApiResponse()
	{
	}

	public void readFromParcel( final Parcel src )
	{
		// Reads in exactly the order writeParcel writes, so adding or moving a field needs the
		// same change in both methods.
		sessionKey = ParcelUtils.readString( src );
		apiVersion = ParcelUtils.readString( src );
		info = DeviceInfo.readInfo( src );
		appInfo = ItemRecord.readRecord( src );
		message = HostEntry.readEntry( src );

		success = ParcelUtils.readBoolean( src );
	}

	@Override
	public void writeParcel( final Parcel dest )
	{
		ParcelUtils.writeStringOrNull( dest, sessionKey );
		ParcelUtils.writeStringOrNull( dest, apiVersion );

		DeviceInfo.writeInfo( dest, info );
		ItemRecord.writeRecord( dest, appInfo );
		HostEntry.writeEntry( dest, message );

		ParcelUtils.writeBoolean( dest, success );
	}

	/**
	 * Resets all data in this object.
	 */

	public final void reset()
	{
		sessionKey = null;
		apiVersion = null;

		info = null;
		appInfo = null;
		message = null;

		success = false;
		// Runs after the base fields are cleared, so subclass hooks see an empty envelope.
		onReset();
	}

	/**
	 * Resets all data in this object.
	 */

	public final void resetWith( final EncryptingInputStream secureInput )
	{
		// The stream is not consulted; this only delegates to reset.
		reset();
	}

	@Override
	public void onElementStart( final Object value )
	{
		// A non-null start value of any other type fails here with a ClassCastException.
		resetWith( ( EncryptingInputStream ) value );
	}

	protected abstract void onReset();

	/**
	 * Copies the data of another object, except the application record.
	 */

	public final void copyFrom( final ApiResponse data )
	{
		sessionKey = data.sessionKey;
		apiVersion = data.apiVersion;
		// References are shared, not copied, so both objects hold the same DeviceInfo and
		// HostEntry afterwards.
		info = data.info;
		message = data.message;

		success = data.success;
	}

	public final boolean hasMessage( final Activity context )
	{
		return ( message != null ) && message.showInActivity( context );
	}

	public final boolean hasMessageFor( final Context context )
	{
		return ( message != null ) && message.showInContext( context );
	}

	public void readXml(
		final AppContext appContext,
		final Document document )
	{
		final Node response = XmlUtils.getRoot( document );
		// The root element's name is used as the session key, which mirrors buildDocument naming
		// the root after it.
		sessionKey = response.getNodeName();

		final Node apiNode = XmlUtils.getChild( response, "api" );
		apiVersion = XmlUtils.getString( apiNode, "version" );

		info = new DeviceInfo();
		info.readXml( XmlUtils.getChild( apiNode, "nfo" ) );

		appInfo = new ItemRecord();
		appInfo.readXml( XmlUtils.getChild( apiNode, "app" ) );

		final Node messageNode = XmlUtils.getChild( apiNode, "msg" );

		// A missing "msg" leaves message null, so hasMessage reports false. "nfo" and "app", by
		// contrast, always get fresh objects.
		if ( messageNode == null )
		{
			message = null;
		}
		else
		{
			message = new HostEntry();
			message.readXml( messageNode );
		}

		// "suc" is a child of the root, not of "api", which matches where appendNode writes it. A
		// missing element reads as false.
		success = XmlUtils.getBoolean( XmlUtils.getChild( response, "suc" ), "v", false );
		readApiBody( appContext, apiNode );
	}

	protected abstract void readApiBody(
		final AppContext appContext,
		final Node apiNode );

	public final boolean parseApiNode(
		final XmlPullReader reader,
		final int nodeType,
		final EncryptingInputStream secureInput )
	{
		XmlPullReader.TagListener element = null;

		if ( !reader.isAtNodeStart( nodeType ) )
		{
			return false;
		}

		// The first element start seen is the root, so its name becomes the session key. reset
		// sets the key back to null, so a reused object takes the next root's name.
		if ( sessionKey == null )
		{
			sessionKey = reader.getNodeName();
		}

		if ( reader.nodeNameIs( "api" ) )
		{
			if ( Assertions.ENABLED )
			{
				Assertions.expectSame( this, "onReadNodeApi" );
			}

			// Encryption starts as the "api" element opens and is closed by VersionReader.finish.
			// A failure is recorded on the reader and parsing carries on.
			try
			{
				secureInput.startEncrypting();
			}
			catch ( final IOException ex )
			{
				reader.recordError( ex );
			}

			element = createVersionReader( reader, secureInput );
		}
		else if ( reader.nodeNameIs( "suc" ) )
		{
			element = createSuccessReader();
		}

		// Returning false leaves any other element to the caller.
		if ( element == null )
		{
			return false;
		}
		else
		{
			reader.parseElement( element );
			return true;
		}
	}

	private final XmlPullReader.TagListener createVersionReader(
		final XmlPullReader reader,
		final EncryptingInputStream secureInput )
	{
		// Reads the "api" element: its version attribute goes to apiVersion, and each child
		// element is routed through parseChild.
		class VersionReader
			implements XmlPullReader.TagListener, XmlReaderBase.Finishable, XmlReaderBase.Clearable
		{
			@Override
			public final boolean handleNode(
				final XmlPullReader reader,
				final int what )
			{
				boolean handled = false;

				if ( reader.isAtAttribute( what ) )
				{
					if ( reader.attributeNameIs( "version" ) )
					{
						apiVersion = reader.getAttribute().toString();
						handled = true;
					}
				}
				else if ( reader.isAtNodeStart( what ) )
				{
					if ( parseChild( reader ) )
					{
						handled = true;
					}
				}

				return handled;
			}

			@Override
			public final void clear()
			{
			}

			@Override
			public final void finish()
			{
				try
				{
					// Closes the encryption that parseApiNode opened, once the "api" element ends.
					secureInput.closeEncrypting();
				}
				catch ( final IOException ex )
				{
					reader.recordError( ex );
				}
			}
		}

		return new VersionReader();
	}

	private final boolean parseChild( final XmlPullReader reader )
	{
		XmlRecord container;

		// Each recognised child replaces the previous record with a new one before the reader
		// fills it.
		if ( reader.nodeNameIs( "nfo" ) )
		{
			container = new DeviceInfo();
			info = ( DeviceInfo ) container;
		}
		else if ( reader.nodeNameIs( "app" ) )
		{
			container = new ItemRecord();
			appInfo = ( ItemRecord ) container;
		}
		else if ( reader.nodeNameIs( "msg" ) )
		{
			container = new HostEntry();
			message = ( HostEntry ) container;
		}
		else
		{
			// Anything else inside "api" is the subclass body, such as ApiRequest's "usr".
			return parseBody( reader );
		}

		reader.parseElement( container );
		return true;
	}

	protected abstract boolean parseBody( XmlPullReader reader );

	private final XmlPullReader.TagListener createSuccessReader()
	{
		return new XmlPullReader.TagListener()
		{
			@Override
			public final boolean handleNode(
				final XmlPullReader reader,
				final int what )
			{
				boolean handled = false;

				// Only the "v" attribute is taken; any other attribute is reported as unhandled.
				if ( reader.isAtAttribute( what ) && reader.attributeNameIs( "v" ) )
				{
					success = reader.getAttribute().getBoolean();
					handled = true;
				}

				return handled;
			}
		};
	}

	@Override
	public boolean handleNodeWith(
		final XmlReaderBase reader,
		final int nodeType,
		final Object secureInput )
	{
		return parseApiNode(
			( XmlPullReader ) reader,
			nodeType,
			( EncryptingInputStream ) secureInput );
	}

	public boolean isSuccess()
	{
		return success;
	}

	@Override
	public final void appendNode(
		final Document document,
		final Node node )
	{
		final Node apiNode = XmlUtils.createElement( document, node, "api" );

		XmlUtils.setAttribute( document, apiNode, "version", apiVersion );

		XmlNodeBase.writeNode( document, apiNode, "nfo", info );
		XmlNodeBase.writeNode( document, apiNode, "app", appInfo );
		XmlNodeBase.writeNode( document, apiNode, "msg", message );

		if ( success )
		{
			// Appended to node, not apiNode, so the flag sits beside "api" where readXml looks for
			// it.
			XmlUtils.setBoolean(
				document,
				XmlUtils.createElement( document, node, "suc" ),
				"v",
				success );
		}

		// Subclass elements go inside "api", which matches parseChild forwarding unknown children
		// of "api" to parseBody.
		writeBody( document, apiNode );
	}

	protected abstract void writeBody(
		final Document document,
		final Node node );

	protected CompositeText buildError()
	{
		if ( isSuccess() )
		{
			return null;
		}

		// With no message, or a message with no display text, the error falls back to "Invalid
		// data". A successful response returns null above.
		final String text = ( message == null ) ? null : message.getDisplayText();

		return new CompositeText()
			.appendText(
				( text == null ) ? "Invalid data" :
					text );
	}

	protected void onReadFinished2(
		final AppContext appContext )
	{
		if ( Assertions.ENABLED )
		{
			Assertions.expectSame( this, "onReadFinished()" );
		}
	}

	protected final ItemRecord getOrCreateAppInfo()
	{
		if ( appInfo == null )
		{
			appInfo = new ItemRecord();
		}

		return appInfo;
	}

	protected final Document buildDocument()
	{
		final XmlUtils.XmlDocument res = XmlUtils.newNamedXmlDocument( sessionKey );

		final Document document = ( res == null ) ? null : res.getDocument();
		appendNode( document, ( res == null ) ? null : res.getNode() );

		return document;
	}
}
