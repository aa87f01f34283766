/*
 * Holds a registrant's contact details, mail flag, time-zone offset, language and region, and
 * serialises them as attributes of one XML element, read back from a DOM node, from a pull parser
 * and through a Parcel. Setters return this so calls can be chained, and language and region are
 * stored as the strings of their enum values. appendNode, readXml and handleNode share the XML
 * attribute names. The parcel form also carries the languageCode and countryCode enums behind
 * presence flags.
 */
package app.api;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.util.CountryCode;
import app.util.Language;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlUtils;
import app.util2.DateUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class Registrant
	extends XmlRecord
	implements ParcelableItem
{

	private String company = null;
	private boolean mailFlag = false;
	private String firstName = null;
	private String surname = null;
	private String address = null;
	private String zip = null;
	private String state = null;
	private String phone = null;
	private String fax = null;
	private String cellPhone = null;
	private String url = null;
	/**
	 * Starts at the current zone offset when the object is built, but clear sets it to 0, so a
	 * cleared record sends a zero offset.
	 */
	private int timeZoneOffset = DateUtil.currentZoneOffset( false );
	private String language = null;
	private String region = null;

	Registrant()
	{
	}

	/**
	 * Assigned only by readFromParcel and reset by clear; no XML path reads or writes these two
	 * fields.
	 */
	private Language languageCode = null;
	private CountryCode countryCode = null;

	/**
	 * Each setter stores the value as given, null included, and returns this for chaining, as in
	 * new Registrant().setFirstName(a).setSurname(b).
	 */
	public final Registrant setAddress( final String value )
	{
		address = value;
		return this;
	}

	public final Registrant setCellPhone( final String value )
	{
		cellPhone = value;
		return this;
	}

	public final Registrant setCompany( final String value )
	{
		company = value;
		return this;
	}

	public final Registrant setFax( final String value )
	{
		fax = value;
		return this;
	}

	public final Registrant setFirstName( final String value )
	{
		firstName = value;
		return this;
	}

	public final Registrant setLanguage( final Language value )
	{
		// A null language is stored as Language.lngInsignificant's string, so the field is
		// non-null after this call.
		language = ( ( value == null ) ? Language.lngInsignificant : value ).toString();
		return this;
	}

	public final Registrant setMailFlag( final boolean value )
	{
		mailFlag = value;
		return this;
	}

	public final Registrant setPhone( final String value )
	{
		phone = value;
		return this;
	}

	public final Registrant setRegion( final CountryCode value )
	{
		// Same rule as setLanguage: a null value becomes CountryCode.ctyInsignificant's string.
		region = ( ( value == null ) ? CountryCode.ctyInsignificant : value ).toString();
		return this;
	}

	public final Registrant setState( final String value )
	{
		state = value;
		return this;
	}

	public final Registrant setSurname( final String value )
	{
		surname = value;
		return this;
	}

	public final Registrant setZip( final String value )
	{
		zip = value;
		return this;
	}

	@Override
	public final void appendNode( final Document document, final Node node )
	{
		// Create content.

		XmlUtils.setAttribute( document, node, "com", company );
		// The mail flag is written through setBoolean, unlike the string fields, and readXml reads
		// it back with a false default.
		XmlUtils.setBoolean( document, node, "fm", mailFlag );
		XmlUtils.setAttribute( document, node, "fna", firstName );
		XmlUtils.setAttribute( document, node, "sna", surname );
		XmlUtils.setAttribute( document, node, "adr", address );
		XmlUtils.setAttribute( document, node, "zip", zip );
		XmlUtils.setAttribute( document, node, "rsd", state );
		XmlUtils.setAttribute( document, node, "pho", phone );
		XmlUtils.setAttribute( document, node, "fax", fax );
		XmlUtils.setAttribute( document, node, "cph", cellPhone );
		// url is written here but is assigned only by readXml, handleNode, readFromParcel and
		// clear.
		XmlUtils.setAttribute( document, node, "url", url );

		// Formatted by DeviceInfo's helper, so the device and registrant "tzo" values share one
		// format.
		XmlUtils.setAttribute( document, node, "tzo", DeviceInfo.formatTimeZone( timeZoneOffset ) );
		XmlUtils.setAttribute( document, node, "lng", language );
		XmlUtils.setAttribute( document, node, "reg", region );
	}

	@Override
	public final void clear()
	{
		company = null;
		mailFlag = false;
		firstName = null;
		surname = null;
		address = null;
		zip = null;
		state = null;
		phone = null;
		fax = null;
		cellPhone = null;
		url = null;
		timeZoneOffset = 0;
		language = null;
		region = null;

		// The enum copies are cleared too, so a cleared record parcels with both presence flags
		// false.
		languageCode = null;
		countryCode = null;
	}

	@Override
	protected final void readXml( final Node node )
	{
		company = XmlUtils.getString( node, "com" );
		mailFlag = XmlUtils.getBoolean( node, "fm", false );
		firstName = XmlUtils.getString( node, "fna" );
		surname = XmlUtils.getString( node, "sna" );
		address = XmlUtils.getString( node, "adr" );
		zip = XmlUtils.getString( node, "zip" );
		state = XmlUtils.getString( node, "rsd" );
		phone = XmlUtils.getString( node, "pho" );
		fax = XmlUtils.getString( node, "fax" );
		cellPhone = XmlUtils.getString( node, "cph" );
		url = XmlUtils.getString( node, "url" );
		// Parsed with DeviceInfo's parser, the inverse of the format used in appendNode.
		timeZoneOffset = DeviceInfo.parseTimeZone( XmlUtils.getString( node, "tzo" ) );
		language = XmlUtils.getString( node, "lng" );
		region = XmlUtils.getString( node, "reg" );
	}

	public final String getAddress()
	{
		return address;
	}

	public final String getCompany()
	{
		return company;
	}

	public final String getFirstName()
	{
		return firstName;
	}

	public final String getSurname()
	{
		return surname;
	}

	public final String getZip()
	{
		return zip;
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void readFromParcel( final Parcel parcel )
	{
		// Reads in writeToParcel's order. The two enums follow the strings, each behind a boolean
		// presence flag.
		company = ParcelUtils.readString( parcel );
		mailFlag = ParcelUtils.readBoolean( parcel );
		firstName = ParcelUtils.readString( parcel );
		surname = ParcelUtils.readString( parcel );
		address = ParcelUtils.readString( parcel );
		zip = ParcelUtils.readString( parcel );
		state = ParcelUtils.readString( parcel );
		phone = ParcelUtils.readString( parcel );
		fax = ParcelUtils.readString( parcel );
		cellPhone = ParcelUtils.readString( parcel );
		url = ParcelUtils.readString( parcel );
		timeZoneOffset = ParcelUtils.readInt( parcel );
		language = ParcelUtils.readString( parcel );
		region = ParcelUtils.readString( parcel );

		if ( ParcelUtils.readBoolean( parcel ) )
		{
			// Read by ordinal, so reordering the Language or CountryCode constants would change
			// what an existing parcel decodes to.
			languageCode = ParcelUtils.readEnumByIndex( parcel, Language.values() );
		}

		if ( ParcelUtils.readBoolean( parcel ) )
		{
			countryCode = ParcelUtils.readEnumByIndex( parcel, CountryCode.values() );
		}
	}

	public final String getState()
	{
		return state;
	}

	@Override
	public final void writeToParcel( final Parcel dest, final int flags )
	{
		ParcelUtils.writeStringOrNull( dest, company );
		ParcelUtils.writeBoolean( dest, mailFlag );
		ParcelUtils.writeStringOrNull( dest, firstName );
		ParcelUtils.writeStringOrNull( dest, surname );
		ParcelUtils.writeStringOrNull( dest, address );
		ParcelUtils.writeStringOrNull( dest, zip );
		ParcelUtils.writeStringOrNull( dest, state );
		ParcelUtils.writeStringOrNull( dest, phone );
		ParcelUtils.writeStringOrNull( dest, fax );
		ParcelUtils.writeStringOrNull( dest, cellPhone );
		ParcelUtils.writeStringOrNull( dest, url );
		ParcelUtils.writeInt( dest, timeZoneOffset );
		ParcelUtils.writeStringOrNull( dest, language );
		ParcelUtils.writeStringOrNull( dest, region );

		// The flag comes first so readFromParcel knows whether an ordinal follows. A null enum
		// writes only the flag.
		if ( languageCode == null )
		{
			ParcelUtils.writeBoolean( dest, false );
		}
		else
		{
			ParcelUtils.writeBoolean( dest, true );

			ParcelUtils.writeEnumOrdinal( dest, languageCode );
		}

		if ( countryCode == null )
		{
			ParcelUtils.writeBoolean( dest, false );
		}
		else
		{
			ParcelUtils.writeBoolean( dest, true );

			ParcelUtils.writeEnumOrdinal( dest, countryCode );
		}
	}

	/**
	 * createInstance gives the empty Registrant to be filled from the parcel, and newArray meets
	 * Parcelable.Creator's contract.
	 */
	public static final Parcelable.Creator<Registrant> CREATOR =
		new ParcelableItem.ParcelableItemCreator<Registrant>()
	{
		@Override
		protected final Registrant createInstance()
		{
			return new Registrant();
		}

		@Override
		public final Registrant[] newArray( final int length )
		{
			return new Registrant[length];
		}
	}
	;

	/**
	 * Paired with writeRegistrant so a field that may hold a null Registrant can cross a parcel.
	 */
	public static final Registrant readRegistrant( final Parcel parcel )
	{
		return ParcelUtils.readNullableParcelableWithCreator( parcel, Registrant.CREATOR );
	}

	public static final void writeRegistrant(
		final Parcel parcel,
		final Registrant item )
	{
		ParcelUtils.writeNullableParcelable( parcel, item );
	}

	public final boolean isMailFlag()
	{
		return mailFlag;
	}

	@Override
	public final boolean handleNode( final XmlPullReader reader, final int what )
	{
		boolean handled = false;

		if ( !reader.isAtAttribute( what ) )
		{
			// Only attributes are handled here.
		}
		else if ( reader.attributeNameIs( "com" ) )
		{
			company = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "fm" ) )
		{
			// "fm" is parsed as a boolean, the only attribute here that is neither a string nor
			// the offset.
			mailFlag = reader.getAttribute().getBoolean();
			handled = true;
		}
		else if ( reader.attributeNameIs( "fna" ) )
		{
			firstName = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "sna" ) )
		{
			surname = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "adr" ) )
		{
			address = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "zip" ) )
		{
			zip = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "rsd" ) )
		{
			state = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "pho" ) )
		{
			phone = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "fax" ) )
		{
			fax = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "cph" ) )
		{
			cellPhone = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "url" ) )
		{
			url = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "tzo" ) )
		{
			// Uses the same parser as readXml, so the DOM and pull paths give the same offset.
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
			region = reader.getAttribute().toString();
			handled = true;
		}
		else if ( reader.attributeNameIs( "bdt" ) )
		{
			handled = true;
		}
		else if ( reader.attributeNameIs( "latu" ) )
		{
			handled = true;
		}
		else if ( reader.attributeNameIs( "lotu" ) )
		{
			handled = true;
		}
		else if ( reader.attributeNameIs( "tz" ) )
		{
			handled = true;
		}

		// True only for the attribute names listed above.
		return handled;
	}
}
