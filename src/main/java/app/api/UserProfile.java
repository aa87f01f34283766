/*
 * Holds one user's id, external id, name, value, email, a comma-separated role list, a nested
 * Registrant profile and an integer timeout. It moves them between three forms: XML attributes
 * plus a "prf" child node, an Android Parcel, and the in-memory fields. XML is read either through
 * the pull reader in handleNode or from a DOM node in readXml, and written by appendNode. The
 * roles string is the stored form; getRoles splits it on demand and caches the array, and every
 * role check goes through it. Setters return this so calls can be chained.
 */
package app.api;

import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.util2.ListUtils;
import app.util2.StringUtils;
import app.util.ParcelUtils;
import app.util.XmlNodeBase;
import app.util.XmlPullReader;
import app.util.XmlUtils;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class UserProfile
	extends XmlRecord
	implements ParcelWritable
{
	private String userId;
	private String externalId;
	private String name;
	private String value;
	private String email;
	private String roles;
	/**
	 * Cache of roles split on commas, where null means not yet split; setRoles and setRoleArray
	 * update it together with roles, and clear resets both.
	 */
	private String[] roleArray;
	private Registrant profile;
	private int timeout;
	
	public UserProfile()
	{
		userId = null;
		externalId = null;
		name = null;
		value = null;
		email = null;
		roles = null;
		roleArray = null;
		profile = null;
		timeout = 0;
	}
	
	/**
	 * Creates the nested profile on the first call and returns that same instance afterwards, so
	 * callers can fill it without a null check.
	 */
	public final Registrant getOrCreateProfile()
	{
		if (profile == null)
			profile = new Registrant();
		return profile;
	}

	/**
	 * Reads the fields in exactly the order writeParcel writes them; changing one side without the
	 * other shifts every later field.
	 */
	public void readFromParcel(Parcel parcel)
	{
		userId = ParcelUtils.readString(parcel);
		externalId = ParcelUtils.readString(parcel);
		name = ParcelUtils.readString(parcel);
		value = ParcelUtils.readString(parcel);
		email = ParcelUtils.readString(parcel);
		roles = ParcelUtils.readString(parcel);
		profile = Registrant.readRegistrant(parcel);
		timeout = ParcelUtils.readInt(parcel);
	}
	
	/**
	 * Splits roles only on the first call and keeps the array, so later calls return the same
	 * array without splitting again.
	 */
	public final String[] getRoles()
	{
		String[] result = roleArray;
		if (result == null)
			roleArray = result = StringUtils.splitOrEmpty(roles, ",");
		return result;
	}
	
	/**
	 * True when any non-empty role of this user matches an entry of groups, and false for a null
	 * groups. Example: roles "admin,,dev" splits into admin, an empty entry and dev; the empty
	 * entry is skipped, so groups [dev] returns true.
	 */
	public final boolean hasAnyRoleIn(Iterable<String> groups)
	{
		String[] roles = getRoles();
		if (groups == null)
			return false;
		for (String r : roles)
			if (StringUtils.isNotEmpty(r) && StringUtils.equalsAnyOf(r, groups))
				return true;
		return false;
	}
	
	public final boolean hasAnyRoleOf(String[] roles)
	{
		String[] userRoles = getRoles();
		if (roles == null)
			return false;
		for (String r : userRoles)
			if (StringUtils.isNotEmpty(r) && StringUtils.equalsAnyArray(r, roles))
				return true;
		return false;
	}
	
	/**
	 * Compares ignoring case, so a stored role "Admin" satisfies hasRole("admin"); an empty name
	 * returns false without looking at the roles.
	 */
	public final boolean hasRole(String name)
	{
		if (StringUtils.isEmpty(name))
			return false;
		for (String r : getRoles())
			if (StringUtils.equalsIgnoreCase(r, name))
				return true;
		return false;
	}

	@Override
	public boolean handleNode(XmlPullReader value, int index)
	{
		// The parameter named value hides the field, which is why the v attribute is stored
		// through this.value. Any attribute or node name not listed returns false. A "prf" child
		// replaces the profile with a fresh Registrant that parseChildren fills.
		if (value.isAtAttribute(index))
			if (value.attributeNameIs("id"))
				userId = value.getAttribute().toString();
			else if (value.attributeNameIs("eid"))
				externalId = value.getAttribute().toString();
			else if (value.attributeNameIs("n"))
				name = value.getAttribute().toString();
			else if (value.attributeNameIs("v"))
				this.value = value.getAttribute().toString();
			else if (value.attributeNameIs("eml"))
				email = value.getAttribute().toString();
			else if (value.attributeNameIs("rol"))
				roles = value.getAttribute().toString();
			else if (value.attributeNameIs("t"))
				timeout = value.getAttribute().getInt();
			else
				return false;
		else if (value.isAtNodeStart(index))
			if (value.nodeNameIs("prf"))
				value.parseChildren(profile = new Registrant());
			else
				return false;
		else
			return false;
		return true;
	}

	public final UserProfile setExternalId(String externalId)
	{
		this.externalId = externalId;
		return this;
	}

	public final UserProfile setEmail(String email)
	{
		this.email = email;
		return this;
	}

	public final UserProfile setName(String name)
	{
		this.name = name;
		return this;
	}

	public final UserProfile setValue(String value)
	{
		this.value = value;
		return this;
	}
	
	public final UserProfile setRoles(Collection<String> roles)
	{
		this.roles = roles == null ? null : StringUtils.joinEscaped(roles, ",", true);
		this.roleArray = ListUtils.toStringArray(roles);
		return this;
	}
	
	public final UserProfile setRoleArray(String[] roles)
	{
		this.roles = roles == null ? null : StringUtils.joinEscaped(roles, ",", true);
		this.roleArray = roles;
		return this;
	}
	
	public final UserProfile setTimeout(int timeout)
	{
		this.timeout = timeout;
		return this;
	}

	@Override
	public void appendNode(Document doc, Node parent)
	{
		// Writes the profile child first, then the scalar fields as attributes under the same keys
		// that handleNode and readXml read.
		XmlNodeBase.writeNode(doc, parent, "prf", profile);
		XmlUtils.setAttribute(doc, parent, "id", userId);
		XmlUtils.setAttribute(doc, parent, "eid", externalId);
		XmlUtils.setAttributeNode(doc, parent, "n", name, true);
		XmlUtils.setAttributeNode(doc, parent, "v", value, true);
		XmlUtils.setAttribute(doc, parent, "eml", email);
		XmlUtils.setAttribute(doc, parent, "rol", roles);
		XmlUtils.setInt(doc, parent, "t", timeout);
	}

	@Override
	public void clear()
	{
		userId = null;
		externalId = null;
		name = null;
		value = null;
		email = null;
		roles = null;
		roleArray = null;
		profile = null;
		timeout = 0;
	}

	@Override
	protected void readXml(Node xml)
	{
		// A missing prf child sets profile to null, so a record that is read again does not keep
		// an earlier profile; a missing t attribute gives a timeout of 0.
		Node t = XmlUtils.getChild(xml, "prf");
		if (t != null)
			(profile = new Registrant()).readXml(t);
		else
			profile = null;
		userId = XmlUtils.getString(xml, "id");
		externalId = XmlUtils.getString(xml, "eid");
		name = XmlUtils.getString(xml, "n");
		value = XmlUtils.getString(xml, "v");
		email = XmlUtils.getString(xml, "eml");
		roles = XmlUtils.getString(xml, "rol");
		timeout = XmlUtils.getIntOr(xml, "t", 0);
	}

	public final String getKey()
	{
		return userId;
	}

	public final String getName()
	{
		return name;
	}

	@Override
	public void writeParcel(Parcel parcel)
	{
		ParcelUtils.writeStringOrNull(parcel, userId);
		ParcelUtils.writeStringOrNull(parcel, externalId);
		ParcelUtils.writeStringOrNull(parcel, name);
		ParcelUtils.writeStringOrNull(parcel, value);
		ParcelUtils.writeStringOrNull(parcel, email);
		ParcelUtils.writeStringOrNull(parcel, roles);
		Registrant.writeRegistrant(parcel, profile);
		ParcelUtils.writeInt(parcel, timeout);
	}
}
