/*
 * Extends the response envelope with a user profile, written and read as a "usr" element inside
 * "api", and seals the body hooks so subclasses plug in through writeSubclassXml,
 * parseSubclassChild and resetSubclass. The constructor seeds the shared base fields. getUser and
 * parseBody create the profile on demand, so it is present whenever it is used.
 */
package app.api;

import android.content.Context;

import app.util.AppContext;
import app.util.XmlNodeBase;
import app.util.XmlPullReader;
import app.util.XmlUtils;
import app.util2.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class ApiRequest
	extends ApiResponse
{
	private final String clientId;
	private final String deviceKey;
	private UserProfile user;

	protected ApiRequest(
		final Context context,
		final String title,
		final String version,
		final String clientId,
		final String deviceKey,
		final String deviceName )
	{
		this.clientId = clientId;
		this.deviceKey = deviceKey;

		// An empty or null title gives a root element named "xml", and an empty or null version is
		// sent as "1.0".
		sessionKey = StringUtils.isNotEmpty( title ) ? title : "xml";
		apiVersion = StringUtils.isNotEmpty( version ) ? version : "1.0";
		info = new DeviceInfo( context, deviceName );

		user = new UserProfile();
	}

	protected abstract String getEndpoint();

	@Override
	protected final void writeBody(
		final Document document,
		final Node node )
	{
		// "usr" is written before any subclass content, and because this method is final no
		// subclass can leave it out.
		XmlNodeBase.writeNode( document, node, "usr", user );
		writeSubclassXml( document, node );
	}

	protected abstract void writeSubclassXml(
		final Document document,
		final Node node );

	@Override
	protected final void onReset()
	{
		// Clears the profile in place, so a caller still holding getUser's result sees it emptied.
		if ( user != null )
		{
			user.clear();
		}

		resetSubclass();
	}

	protected abstract void resetSubclass();

	@Override
	protected void readApiBody(
		final AppContext appContext,
		final Node apiNode )
	{
		// Replaces the profile rather than clearing it, unlike onReset.
		user = new UserProfile();
		user.readXml( XmlUtils.getChild( apiNode, "usr" ) );
	}

	@Override
	protected final boolean parseBody( final XmlPullReader reader )
	{
		if ( !reader.nodeNameIs( "usr" ) )
		{
			return parseSubclassChild( reader );
		}

		// Covers a setUser(null) made before parsing.
		if ( user == null )
		{
			user = new UserProfile();
		}

		reader.parseElement( user );
		return true;
	}

	protected abstract boolean parseSubclassChild( XmlPullReader reader );

	final String getClientId()
	{
		return clientId;
	}

	final String getDeviceKey()
	{
		return deviceKey;
	}

	/**
	 * Lazy creation means this never returns null, even after setUser(null).
	 */
	public final UserProfile getUser()
	{
		if ( user == null )
		{
			user = new UserProfile();
		}

		return user;
	}

	public final void setUser( final UserProfile value )
	{
		user = value;
	}
}
