/*
 * Describes the sending client and device: a caller-given name, the app version name, a capture
 * timestamp with its zone offset, the default language and country, and the OS release and device
 * model. The Context constructor captures these once. The same nine fields are then written as
 * attributes of one XML element by appendNode, read back from a DOM node by readXml or from a pull
 * parser by handleNode under the same attribute names, and moved through a Parcel in a fixed
 * order.
 */
package app.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.util.ContextUtils;
import app.util.CountryCode;
import app.util.Language;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlUtils;
import app.util2.DateUtil;
import app.util2.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class DeviceInfo
	extends XmlRecord
	implements ParcelableItem
{

	private String name = null;
	private String deviceId = null;
	private Date timestamp = null;
	private int timeZoneOffset = 0;
	private String language = null;
	private String country = null;
	private String osVersion = null;
	private String deviceName = null;
	private String osName = null;

	DeviceInfo()
	{
	}

	DeviceInfo(
		final Context context,
		final String title )
	{
		// An empty or null title is recorded as "Unknown".
		name = StringUtils.isNotEmpty( title ) ? title : "Unknown";
		deviceId = ContextUtils.getVersionName( context );

		timestamp = new Date();
		// The offset is taken for the captured instant, so it matches the timestamp sent with it.
		timeZoneOffset = DateUtil.getZoneOffset( timestamp, false );

		language = Language.defaultCode();
		country = CountryCode.currentCountry();

		// Release and model come from ContextUtils, while the OS name is fixed below.
		osVersion = ContextUtils.getAndroidRelease();
		deviceName = ContextUtils.getDeviceModel();
		osName = "Android";
	}

	public static final SimpleDateFormat createDateFormat()
	{
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		// Times are written in UTC with an English locale, so a local 14:05:09 in a zone two hours
		// ahead of UTC is written as 12:05:09.
		final SimpleDateFormat res =
			new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH );
		res.setTimeZone( DateUtil.utcTimeZone() );

		return res;
	}

	private static final String formatDate( final Date dateTime )
	{
		return DateUtil.formatOr( createDateFormat(), dateTime, null );
	}

	private static final Date parseDate( final String str )
	{
		return DateUtil.parseDate( createDateFormat(), str );
	}

	/**
	 * Registrant also uses this method and formatTimeZone, so both records read and write "tzo"
	 * the same way.
	 */
	public static final int parseTimeZone( final CharSequence str )
	{
		return DateUtil.parseOffsetMillis( str );
	}

	public static final String formatTimeZone( final int timeZone )
	{
		return DateUtil.formatOffset( timeZone );
	}

	@Override
	public final void appendNode( final Document document, final Node node )
	{
		// Create content.

		XmlUtils.setAttribute( document, node, "v", name );
		// These attribute names must match the ones readXml and handleNode read back.
		XmlUtils.setAttribute( document, node, "version", deviceId );
		XmlUtils.setAttribute( document, node, "ts", formatDate( timestamp ) );
		XmlUtils.setAttribute( document, node, "tzo", formatTimeZone( timeZoneOffset ) );
		XmlUtils.setAttribute( document, node, "lng", language );
		XmlUtils.setAttribute( document, node, "reg", country );
		XmlUtils.setAttribute( document, node, "osv", osVersion );
		XmlUtils.setAttribute( document, node, "dn", deviceName );
		XmlUtils.setAttribute( document, node, "os", osName );
	}

	@Override
	public final void clear()
	{
		name = null;
		deviceId = null;
		timestamp = null;
		// Reset to zero, as in the no-argument constructor, not to the device's offset.
		timeZoneOffset = 0;
		language = null;
		country = null;
		osVersion = null;
		deviceName = null;
		osName = null;
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	protected final void readXml( final Node node )
	{
		name = XmlUtils.getString( node, "v" );
		deviceId = XmlUtils.getString( node, "version" );
		timestamp = parseDate( XmlUtils.getString( node, "ts" ) );
		timeZoneOffset = parseTimeZone( XmlUtils.getString( node, "tzo" ) );
		language = XmlUtils.getString( node, "lng" );
		country = XmlUtils.getString( node, "reg" );
		osVersion = XmlUtils.getString( node, "osv" );
		deviceName = XmlUtils.getString( node, "dn" );
		osName = XmlUtils.getString( node, "os" );
	}

	@Override
	public final void readFromParcel( final Parcel parcel )
	{
		// Uses the same order as writeToParcel: the timestamp and offset take date and int slots,
		// and the rest are nullable strings.
		name = ParcelUtils.readString( parcel );
		deviceId = ParcelUtils.readString( parcel );
		timestamp = ParcelUtils.readDate( parcel );
		timeZoneOffset = ParcelUtils.readInt( parcel );
		language = ParcelUtils.readString( parcel );
		country = ParcelUtils.readString( parcel );
		osVersion = ParcelUtils.readString( parcel );
		deviceName = ParcelUtils.readString( parcel );
		osName = ParcelUtils.readString( parcel );
	}

	@Override
	public final void writeToParcel(
		final Parcel dest,
		final int flags )
	{
		ParcelUtils.writeStringOrNull( dest, name );
		ParcelUtils.writeStringOrNull( dest, deviceId );
		ParcelUtils.writeNullableDate( dest, timestamp );
		ParcelUtils.writeInt( dest, timeZoneOffset );
		ParcelUtils.writeStringOrNull( dest, language );
		ParcelUtils.writeStringOrNull( dest, country );
		ParcelUtils.writeStringOrNull( dest, osVersion );
		ParcelUtils.writeStringOrNull( dest, deviceName );
		ParcelUtils.writeStringOrNull( dest, osName );
	}

	/**
	 * createInstance supplies the empty DeviceInfo to be filled from the parcel, and newArray
	 * sizes arrays as Parcelable.Creator requires.
	 */
	public static final Parcelable.Creator<DeviceInfo> CREATOR =
		new ParcelableItem.ParcelableItemCreator<DeviceInfo>()
	{
		@Override
		protected final DeviceInfo createInstance()
		{
			return new DeviceInfo();
		}

		@Override
		public final DeviceInfo[] newArray( final int length )
		{
			return new DeviceInfo[length];
		}
	}
	;

	/**
	 * Paired with writeInfo. ApiResponse uses the two so that its info field, which may be null,
	 * can cross a parcel.
	 */
	public static final DeviceInfo readInfo( final Parcel parcel )
	{
		return ParcelUtils.readNullableParcelableWithCreator( parcel, DeviceInfo.CREATOR );
	}

	public static final void writeInfo(
		final Parcel parcel,
		final DeviceInfo item )
	{
		ParcelUtils.writeNullableParcelable( parcel, item );
	}

	@Override
	public final boolean handleNode( final XmlPullReader reader, final int what )
	{
		boolean handled = false;

		if ( !reader.isAtAttribute( what ) )
		{
			// Only attributes are handled here.
		}
		else if ( reader.attributeNameIs( "v" ) )
		{
			name = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "version" ) )
		{
			deviceId = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "ts" ) )
		{
			// "ts" and "tzo" go through the same parsers as readXml, so both read paths give the
			// same values.
			timestamp = DeviceInfo.parseDate( reader.getAttribute().toString() );
			handled = true;
		}
		else if ( reader.attributeNameIs( "tzo" ) )
		{
			timeZoneOffset = DeviceInfo.parseTimeZone( reader.getAttribute().toString() );
			handled = true;
		}
		else if ( reader.attributeNameIs( "lng" ) )
		{
			language = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "reg" ) )
		{
			country = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "osv" ) )
		{
			osVersion = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "dn" ) )
		{
			deviceName = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "os" ) )
		{
			osName = reader.getAttribute().toString();
			handled = true;
		}

		// True tells the reader the attribute was consumed; an unknown attribute name stays false.
		return handled;
	}

}
