/*
 * Builds and starts Android intents for viewing URIs, maps, calendar events, new contacts, email,
 * SMS, the dialer, system settings and taking or picking photos. Most launchers build an intent
 * and pass it to startIntentSafely, which goes through launchActivity and turns any failure into a
 * toast and a false result instead of an exception. addContact flattens a Contact into parallel
 * lists through addAddress, addPhone and addEmail, and insertContact maps them onto insert extras
 * using the codeOf tables of the three type enums. The photo helpers share one temp file keyed by
 * tempPhotoFileBuilder under photoDirectory: captureImageIntent clears it and hands its URI to the
 * camera, and cameraUri reads it afterwards.
 */
package app.util2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.provider.MediaStore;
import android.widget.Toast;

import de.zentedor.tools.ui.ViewUtil;

import app.util.Assertions;
import app.util.CacheKey;
import app.util.ContactList.AddressSection;
import app.util.ContactList.Contact;
import app.util.ContactList.EmailSection;
import app.util.ContactList.Organization;
import app.util.ContactList.PersonSection;
import app.util.ContactList.PhoneSection;
import app.util.ContactList.PostalAddress;
import app.util.FileHelper;
import app.util.ParcelUtils;
import app.util.PermissionUtils.Permission;
import app.util3.PairListener;
import app.util3.StorageLocation;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Here are some utility methods for starting {@link Intent}'s.
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue", "unused", "deprecation", "StringConcatenationMissingWhitespace"})
public final class IntentUtils {

	// Returns false without launching anything when uri is null; otherwise returns the result of
	// startIntentSafely.
	public static boolean viewUri(Context context, Uri uri) {
		return uri != null && IntentUtils.startIntentSafely(context, new Intent(Intent.ACTION_VIEW, uri));
	}

	// If parseUri yields null, viewUri returns false and nothing is started.
	public static boolean viewUrl(Context context, String url) {
		return viewUri(context, StringUtils.parseUri(url));
	}

	// setDataAndType sets both at once, because calling setType after setData would clear the
	// data. The grant step runs after the data is set, since on older platforms
	// grantUriPermissions resolves the activities for this exact intent.
	public static boolean viewUri(Context context, Uri uri, String mimeType, boolean grantUriPermissions) {
		if (uri == null) return false;
		Intent intent = new Intent(Intent.ACTION_VIEW);

		if (mimeType != null) {
			intent.setDataAndType(uri, mimeType);
		} else {
			intent.setData(uri);
		}
		if (grantUriPermissions) {
			IntentUtils.grantUriPermissions(context, intent, uri);
		}
		return IntentUtils.startIntentSafely(context, intent);
	}

	// Null title and description go in as empty strings; the location extra is added only when it
	// is non-empty.
	public static boolean addCalendarEvent(Context context, String title, String desc, long startTimeMillis, long endTimeMillis, String loc) {
		Intent calIntent = new Intent(Intent.ACTION_EDIT);
		calIntent.setType("vnd.android.cursor.item/event");

		calIntent.putExtra(Events.TITLE, StringUtils.nullToEmpty(title));
		calIntent.putExtra(Events.DESCRIPTION, StringUtils.nullToEmpty(desc));

		// Reversed bounds are swapped: start 5000 and end 3000 give begin 3000 and end 5000.
		boolean timeInverse = (startTimeMillis > endTimeMillis);

		calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, timeInverse ? endTimeMillis : startTimeMillis);
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, timeInverse ? startTimeMillis : endTimeMillis);

		if (StringUtils.isNotEmpty(loc)) {
			calIntent.putExtra(Events.EVENT_LOCATION, loc);
		}
		return IntentUtils.startIntentSafely(context, calIntent);
	}

	public static boolean addCalendarEvent(Context context, String title, String desc, Date startTime, Date endTime, String loc) {
		return addCalendarEvent(context, title, desc, DateUtil.toMillis(startTime), DateUtil.toMillis(endTime), loc);
	}

	// Returns false without launching for a null contact; otherwise the result of insertContact.
	public static final boolean addContact(Context context, Contact contact) {
		boolean emitted = false;
		if (contact != null) {
			// The address lists always exist, so insertContact sees empty lists rather than null
			// when there is no address section. addAddress appends to all five lists or to none,
			// which keeps index i pointing at the same address in each.
			List<String> streets = new ArrayList<>();
			List<String> cities = new ArrayList<>();
			List<String> regions = new ArrayList<>();
			List<String> countries = new ArrayList<>();
			List<PostalType> postalTypes = new ArrayList<>();
			AddressSection addressSection = contact.getAddressSection();

			if (addressSection != null && !addressSection.isEmpty()) {
				IntentUtils.addAddress(addressSection.getWorkAddress(), PostalType.pttWork, streets, cities, regions, countries, postalTypes);
				IntentUtils.addAddress(addressSection.getPrivateAddress(), PostalType.pttHome, streets, cities, regions, countries, postalTypes);
				IntentUtils.addAddress(addressSection.getOtherAddress(), PostalType.pttOther, streets, cities, regions, countries, postalTypes);
			}
			// These stay null without a phone section; ListUtils.sizeOf counts null as zero, so
			// insertContact then writes no phone extras.
			List<String> phones = null;
			List<PhoneType> phoneTypes = null;
			PhoneSection phoneSection = contact.getPhoneSection();

			if (phoneSection != null) {
				phones = new ArrayList<>();
				phoneTypes = new ArrayList<>();

				// The call order decides slot order: addPhone skips empty values, so the first
				// non-empty number here becomes the primary phone, the next the secondary. The
				// mobile and the getIPhone value both map to ptMobile.
				IntentUtils.addPhone(phoneSection.getSwitchboard(), PhoneType.ptMain, phones, phoneTypes);
				IntentUtils.addPhone(phoneSection.getWorkPhone(), PhoneType.ptWork, phones, phoneTypes);
				IntentUtils.addPhone(phoneSection.getWorkFax(), PhoneType.ptFaxWork, phones, phoneTypes);
				IntentUtils.addPhone(phoneSection.getPrivatePhone(), PhoneType.ptHome, phones, phoneTypes);
				IntentUtils.addPhone(phoneSection.getPrivateFax(), PhoneType.ptFaxHome, phones, phoneTypes);
				IntentUtils.addPhone(phoneSection.getMobile(), PhoneType.ptMobile, phones, phoneTypes);
				IntentUtils.addPhone(phoneSection.getIPhone(), PhoneType.ptMobile, phones, phoneTypes);
				IntentUtils.addPhone(phoneSection.getOtherPhone(), PhoneType.ptOther, phones, phoneTypes);
				IntentUtils.addPhone(phoneSection.getPager(), PhoneType.ptPager, phones, phoneTypes);
			}
			List<String> emails = null;
			List<EmailType> emailTypes = null;
			EmailSection emailSection = contact.getEmailSection();

			if (emailSection != null) {
				emails = new ArrayList<>();
				emailTypes = new ArrayList<>();

				// Same scheme as phones: the work address comes first and so takes the primary
				// email slot when present.
				IntentUtils.addEmail(emailSection.getWorkEmail(), EmailType.etWork, emails, emailTypes);
				IntentUtils.addEmail(emailSection.getPrivateEmail(), EmailType.etHome, emails, emailTypes);
				IntentUtils.addEmail(emailSection.getOtherEmail(), EmailType.etOther, emails, emailTypes);
			}
			PersonSection personSection = contact.getPersonSection();
			String name = null;

			Organization organization = contact.getOrganization();

			// Name fallback chain: title, first, second and last name and suffix joined with
			// spaces, then the nickname, then the company, and finally the literal "Contact".
			if (personSection != null) {
				name = StringUtils.joinSpace(new String[] {personSection.getTitle(), personSection.getFirstName(), personSection.getSecondName(),
					personSection.getLastName(), personSection.getNameSuffix()});
				if (StringUtils.isEmpty(name)) {
					name = personSection.getNickname();
				}
			}
			if (StringUtils.isEmpty(name) && organization != null) {
				name = organization.getCompany();
			}
			if (StringUtils.isEmpty(name)) {
				name = "Contact";
			}
			// Since name is non-empty by this point, the company extra always gets a value,
			// falling back to the display name.
			String company = organization != null ? organization.getCompany() : null;

			if (StringUtils.isEmpty(company)) {
				company = name;
			}
			emitted = insertContact(context, name, company, streets, cities, regions, countries, postalTypes, phones, phoneTypes, emails, emailTypes);
		}
		return emitted;
	}

	// Each value list is walked together with its type list up to the larger of the two sizes; a
	// missing value becomes a null extra and a missing type becomes ptOther, or pttOther for
	// addresses. Returns the result of startIntentSafely.
	public static final boolean insertContact(Context context, String name, String company,
		List<String> streets, List<String> cities, List<String> regions,
		List<String> countries, List<PostalType> postalTypes,
		List<String> phones, List<PhoneType> phoneTypes,
		List<String> emails, List<EmailType> emailTypes) {
		Intent intent = new Intent(android.content.Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

		intent.putExtra(Intents.Insert.COMPANY, company);
		intent.putExtra(Intents.Insert.NAME, name);

		int n;
		int n1 = ListUtils.sizeOf(phones);
		int n2 = ListUtils.sizeOf(phoneTypes);
		n = n1 < n2 ? n2 : n1;

		// Index 0 uses the primary keys, 1 the secondary keys and every later index the tertiary
		// keys, so with four phones the fourth overwrites the third.
		for (int i = 0; i < n; i++) {
			String phoneKey, phoneTypeKey;

			switch(i) {
				case 0:
					phoneKey = Intents.Insert.PHONE;
					phoneTypeKey = Intents.Insert.PHONE_TYPE;
					break;
				case 1:
					phoneKey = Intents.Insert.SECONDARY_PHONE;
					phoneTypeKey = Intents.Insert.SECONDARY_PHONE_TYPE;
					break;
				default:
					phoneKey = Intents.Insert.TERTIARY_PHONE;
					phoneTypeKey = Intents.Insert.TERTIARY_PHONE_TYPE;
					break;
			}
			// Types are written as the int codes from PhoneType.codeOf, not as enum values.
			intent.putExtra(phoneTypeKey, PhoneType.codeOf(ListUtils.getOrDefault(phoneTypes, i, PhoneType.ptOther)));
			intent.putExtra(phoneKey, ListUtils.getOrNull(phones, i));
		}
		n1 = ListUtils.sizeOf(emails);
		n2 = ListUtils.sizeOf(emailTypes);
		n = n1 < n2 ? n2 : n1;

		// As with phones, the insert intent offers only three email slots; every index from 2
		// upward writes the tertiary keys, so only the last of those emails survives.
		for (int i = 0; i < n; i++) {
			String emailKey, emailTypeKey;

			switch(i) {
				case 0:
					emailKey = Intents.Insert.EMAIL;
					emailTypeKey = Intents.Insert.EMAIL_TYPE;
					break;
				case 1:
					emailKey = Intents.Insert.SECONDARY_EMAIL;
					emailTypeKey = Intents.Insert.SECONDARY_EMAIL_TYPE;
					break;
				default:
					emailKey = Intents.Insert.TERTIARY_EMAIL;
					emailTypeKey = Intents.Insert.TERTIARY_EMAIL_TYPE;
					break;
			}

			intent.putExtra(emailTypeKey, EmailType.codeOf(ListUtils.getOrDefault(emailTypes, i, EmailType.etOther)));
			intent.putExtra(emailKey, ListUtils.getOrNull(emails, i));
		}
		int n3 = ListUtils.sizeOf(cities);
		int n4 = ListUtils.sizeOf(streets);
		int n5 = ListUtils.sizeOf(regions);
		int n6 = ListUtils.sizeOf(countries);
		int n7 = ListUtils.sizeOf(postalTypes);

		// n becomes the largest of the five address list sizes.
		n = (n3 < n4 ? n4 : n3);
		if (n < n5) n = n5;
		if (n < n6) n = n6;
		if (n < n7) n = n7;

		// Every pass writes the same postal keys, so only the last address stays in the intent;
		// with work and home addresses from addContact, the home one is kept. Each address is its
		// street, city, region and country entries joined with ", ".
		for (int i = 0; i < n; i++) {
			intent.putExtra(Intents.Insert.POSTAL_TYPE, PostalType.codeOf(ListUtils.getOrDefault(postalTypes, i, PostalType.pttOther)));
			intent.putExtra(Intents.Insert.POSTAL, StringUtils.join(", ",
				ListUtils.getOrNull(streets, i), ListUtils.getOrNull(cities, i), ListUtils.getOrNull(regions, i), ListUtils.getOrNull(countries, i)));
		}
		return startIntentSafely(context, intent);
	}

	// Returns true only when launchActivity returns without throwing. Any exception is passed to
	// Assertions.expectFlag and its localized message shown as a toast, then false is returned; a
	// null context or intent returns false with nothing shown.
	public static final boolean startIntentSafely(Context context, Intent intent) {
		boolean started = false;
		if (context != null && intent != null) {
			try {
				launchActivity(context, intent);
				started = true;
			} catch (Exception e) {
				Assertions.expectFlag(IntentUtils.class, e, true);
				ViewUtil.showToast(ViewUtil.getActivity(context), e.getLocalizedMessage(), 0);
			}
		}
		return started;
	}

	// Unlike startIntentSafely, a failure is only shown as a toast and not passed to Assertions.
	public static final boolean startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
		boolean started = false;
		if (activity != null && intent != null) {
			try {
				startActivityForResult(activity, intent, requestCode);
				started = true;
			} catch (Exception e) {
				Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		return started;
	}

	// Uses the Activity found by ViewUtil.getActivity when there is one. Only a non-Activity
	// context gets FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from
	// outside an activity. Exceptions from startActivity propagate to the caller.
	public static final void launchActivity(Context context, Intent intent) {
		Context context2;

		context2 = ViewUtil.getActivity(context);
		if (context2 != null && (context2 != context)) {
			context = context2;
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// Opens a given file in an external viewer through viewUri with URI grants; as a Parcelable it
	// carries only its mime type and inference flag.
	public static final class PdfAttachment implements PairListener<Context, File>, Parcelable {

		/**
		 * Fixed "application/pdf" type with inference off, so accept never asks FileHelper for the
		 * type.
		 */
		public static PdfAttachment forPdf() {
			return new PdfAttachment("application/pdf", false);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void accept(Context context, File pdfFile) {
			// The file is turned into a URI by FileHelper, and viewUri is asked to grant read and
			// write access on it to the viewer.
			Uri uri = FileHelper.getUriForFile(context, pdfFile);
			String mimeType = this.mimeType;

			// The mime type is looked up from the file only when none was given and inference is
			// on; an empty result becomes null through emptyToNull.
			if (mimeType == null && inferMimeType) {
				mimeType = StringUtils.emptyToNull(FileHelper.getMimeType(uri));
			}
			IntentUtils.viewUri(context, uri, mimeType, true);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order, string then boolean, must match the read order in
			// CREATOR.createFromParcel.
			ParcelUtils.writeStringOrNull(dest, mimeType);
			ParcelUtils.writeBoolean(dest, inferMimeType);
		}

		private PdfAttachment(String mimeType, boolean inferMimeType) {
			this.mimeType = mimeType;
			this.inferMimeType = inferMimeType;
		}

		private final String  mimeType;
		private final boolean inferMimeType;

		public static final Creator<PdfAttachment> CREATOR = new Creator<PdfAttachment>() {

			@Override
			public PdfAttachment createFromParcel(Parcel source) {
				return new PdfAttachment(ParcelUtils.readString(source), ParcelUtils.readBoolean(source));
			}

			@Override
			public PdfAttachment[] newArray(int size) {
				return new PdfAttachment[size];
			}
		};
	}

	public static Intent bluetoothEnableIntent() {
		return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	}

	// Opens this app's details page through a "package:" URI built from getPackageName; addFlags
	// adds FLAG_ACTIVITY_NEW_TASK up front.
	public static Intent appSettingsIntent(Context context, boolean addFlags) {
		Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		if (addFlags) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		return intent;
	}

	public static Intent locationSettingsIntent() {
		return new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	// On API 29 (Q) and above a Wi-Fi request returns the Wi-Fi settings panel; below that it
	// falls back, through the recursive call with false, to the general wireless settings.
	public static Intent wirelessSettingsIntent(boolean forWifi) {
		if (forWifi) {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
				new Intent(android.provider.Settings.Panel.ACTION_WIFI) :
				wirelessSettingsIntent(false);
		}
		return new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
	}

	public static Intent pickImageIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);

		intent.setType("image/*");
		return intent;
	}

	// The old temp file is deleted before its URI goes to the camera, so no earlier photo stays at
	// that path; the grant lets the camera app write there.
	public static Intent captureImageIntent(Context context) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File photoFile = FileHelper.getFile(context, tempPhotoFileBuilder(), false);
		FileHelper.deleteFile(photoFile);
		Uri photoUri = FileHelper.getUriForFile(context, photoFile);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		IntentUtils.grantUriPermissions(context, intent, photoUri);
		return intent;
	}

	// Returns the picked URI as is, or with copy streams its content into a new timestamped jpg
	// via copyToPhotoFile and returns that file's URI. A null intent returns null.
	public static Uri getPickedUri(Context context, Intent dataIntent, boolean copy) {
		Uri uri = null;

		if (dataIntent != null) {
			uri = dataIntent.getData();
			if (copy) {
				uri = FileHelper.getUriForFile(context, copyToPhotoFile(context, FileHelper.openContentStream(context, uri)));
			}
		}
		return uri;
	}

	// Resolves the same temp file that captureImageIntent handed to the camera. With copy, the
	// photo goes into a timestamped file, so the next captureImageIntent, which deletes the temp
	// file, leaves it intact.
	public static Uri cameraUri(Context context, boolean copy) {
		File photoFile;

		photoFile = FileHelper.getFile(context, tempPhotoFileBuilder(), true);
		return FileHelper.getUriForFile(context, copy ?
			copyToPhotoFile(context, FileHelper.openFileInputStream(photoFile)) : photoFile);
	}

	// Arguments are passed in showLocation's longitude-then-latitude order, and showLocation hands
	// them on to buildGeoIntent as latitude then longitude.
	public static final boolean showCoordinates(Context context, double latitude, double longitude) {
		return showLocation(context, String.valueOf(longitude), String.valueOf(latitude));
	}

	// Builds a query like "street street2 street3, zip city, country" and opens it as a map
	// search; a null address returns false.
	public static final boolean showAddress(Context context, PostalAddress address) {
		boolean started = false;

		if (address != null) {
			String query = StringUtils.join(new String[] {
				StringUtils.joinSpace(new String[] {address.getStreet(), address.getStreet2(), address.getStreet3()}),
				StringUtils.joinSpace(new String[] {address.getZip(), address.getCity()}),
				address.getCountry()
			}, ", ");

			started = showQuery(context, query);
		}
		return started;
	}

	public static final boolean showQuery(Context context, String query) {
		return buildGeoIntent(context, null, null, query);
	}

	public static final boolean showLocation(Context context, String longitude, String latitude) {
		return buildGeoIntent(context, latitude, longitude, null);
	}

	// Commas become dots so decimal-comma input works: "48,1" becomes "48.1". A missing coordinate
	// becomes "0", so a query-only call produces "geo:0,0?q=" followed by the query.
	private static boolean buildGeoIntent(Context context, String latitude, String longitude, String query) {
		String sLatitude = (latitude != null ? StringUtils.replaceAllRegexNullSafe(latitude, ",", ".") : "0");
		String sLongitude = (longitude != null ? StringUtils.replaceAllRegexNullSafe(longitude, ",", ".") : "0");

		return startIntentSafely(context, new Intent(Intent.ACTION_VIEW,
			Uri.parse("geo:" + sLatitude + "," + sLongitude + (StringUtils.isNotEmpty(query) ? "?q=" + query : ""))));
	}

	public static boolean sendEmail(Context context, String email, String subject, String text) {
		return sendEmail(context, email, subject, text, false);
	}

	public static boolean sendEmail(Context context, String email, String subject, String text, boolean asHtml) {
		return sendEmailWithAttachments(context, email, subject, text, asHtml, (File[]) null);
	}

	// Each file is turned into a URI by FileHelper; a null list passes null attachments, which
	// sendEmailIntent counts as zero.
	public static boolean sendEmailWithFiles(Context context, String email, String subject, String text, boolean asHtml, List<File> attachments) {
		List<Uri> fileUris = null;

		if (attachments != null) {
			final Iterator<File> iterator;
			fileUris = new ArrayList<>();
			for (iterator = attachments.iterator(); iterator.hasNext(); ) {
				fileUris.add(FileHelper.getUriForFile(context, iterator.next()));
			}
		}
		return sendEmailIntent(context, email, subject, text, fileUris, asHtml);
	}

	public static boolean sendEmailWithAttachments(Context context, String email, String subject, String text, boolean asHtml, File... attachments) {
		return sendEmailWithFiles(context, email, subject, text, asHtml, ArrayUtils.asList(attachments));
	}

	// More than one attachment selects ACTION_SEND_MULTIPLE, otherwise ACTION_SEND. The recipient
	// goes into a one-element array, the form EXTRA_EMAIL takes.
	public static boolean sendEmailIntent(Context context, String email, String subject, String text, List<Uri> attachments, boolean asHtml) {
		int n = ListUtils.sizeOf(attachments);
		Intent intent = new Intent(n > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);

		if (email != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		}
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (text != null) {
			// Missing tags are added in this order: body, then html, then the doctype. "Hi"
			// becomes "<!DOCTYPE html><html><body>Hi</body></html>" before fromHtmlNullSafe turns
			// it into the text extra.
			if (asHtml) {
				if (!text.contains("<body>")) {
					text = "<body>" + text;
				}
				if (!text.contains("</body>")) {
					text += "</body>";
				}
				if (!text.contains("<html>")) {
					text = "<html>" + text;
				}
				if (!text.contains("</html>")) {
					text += "</html>";
				}
				if (!text.contains("<!DOCTYPE html>")) {
					text = "<!DOCTYPE html>" + text;
				}
				intent.putExtra(Intent.EXTRA_TEXT, StringUtils.fromHtmlNullSafe(context, text));
			} else {
				intent.putExtra(Intent.EXTRA_TEXT, text);
			}
		}
		// A single attachment is put as is; with several, null URIs are dropped before the list is
		// stored.
		if (n == 1) {
			intent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
		} else if (n > 1) {
			final Iterator<Uri> iterator;
			ArrayList<Uri> fileUris = new ArrayList<>();
			for (iterator = attachments.iterator(); iterator.hasNext(); ) {
				final Uri uri = iterator.next();
				if (uri != null) {
					fileUris.add(uri);
				}
			}
			intent.putExtra(Intent.EXTRA_STREAM, fileUris);
		}
		// HTML text gets "text/html"; plain text gets "text/plain" with several attachments and
		// "message/rfc822" otherwise.
		intent.setType(asHtml ? "text/html" : (n > 1 ? "text/plain" : "message/rfc822"));
		return startIntentSafely(context, intent);
	}

	// Empty or null numbers return false; the number is trimmed and opened in the dialer with
	// ACTION_DIAL, which does not place the call.
	public static boolean dialPhone(final Context context, String phone) {
		boolean started = false;

		if (StringUtils.isNotEmpty(phone)) {
			phone = phone.trim();
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(StringUtils.parseUri("tel:" + phone));
			started = startIntentSafely(context, intent);
		}
		return started;
	}

	// All numbers go into one "smsto:" URI joined by ", "; a null array returns false and a null
	// text becomes an empty body.
	public static boolean sendSms(Context context, String text, String... numbers) {
		boolean started = false;
		if (numbers != null) {
			Uri uri = StringUtils.parseUri("smsto:" + StringUtils.join(numbers, ", "));
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

			intent.putExtra("sms_body", StringUtils.nullToEmpty(text));
			started = startIntentSafely(context, intent);
		}
		return started;
	}

	// Parses an "intent:" scheme string into an Intent; a syntax error is passed to
	// Assertions.expectFlag and false is returned.
	public static boolean startIntentUri(Context context, String intentUri) {
		boolean started = false;
		if (intentUri != null) {
			try {
				Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
				started = startIntentSafely(context, intent);
			} catch (URISyntaxException e) {
				Assertions.expectFlag(IntentUtils.class, e, true);
			}
		}
		return started;
	}

	// From API 21 the grant flags go on the intent itself. Older platforms grant the URI to the
	// package of each activity that resolves this intent, so data and type must be set before this
	// call.
	private static void grantUriPermissions(Context context, Intent intent, Uri uri) {
		if (intent != null) {
			if (Build.VERSION.SDK_INT >= 21) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} else if (context != null && uri != null) {
				PackageManager pm = context.getPackageManager();

				if (pm != null) {
					final Iterator<ResolveInfo> iterator;
					int                         flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

					for (iterator    = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).iterator(); iterator.hasNext(); ) {
						ResolveInfo resolveInfo = iterator.next();

						if (resolveInfo != null) {
							context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, flags);
						}
					}
				}
			}

		}
	}

	// Returns the target file whatever the result of the copy.
	private static File copyToPhotoFile(Context context, InputStream inputStream) {
		File outputFile = cameraPhotoFile(context);

		FileHelper.copyStreamToFileSafely(inputStream, outputFile, true);
		return outputFile;
	}

	// The file name is DateUtil.formatNow plus ".jpg" in a "Camera" folder of photoDirectory.
	private static File cameraPhotoFile(Context context) {
		return FileHelper.getFileAt(context, "Camera", DateUtil.formatNow() + ".jpg", false, photoDirectory);
	}

	public static final void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	// Builds the same key on every call, so capture and later reads refer to one temp file.
	private static CacheKey tempPhotoFileBuilder() {
		return new CacheKey().set(photoDirectory, null, "takePhoto.tmp");
	}

	// Empty values are skipped, and a value and its type are added together so both lists stay the
	// same length.
	private static void addEmail(String email, EmailType type, List<String> emails, List<EmailType> emailTypes) {
		if (!StringUtils.isEmpty(email)) {
			emails.add(email);
			emailTypes.add(type);
		}
	}

	private static void addPhone(String phone, PhoneType type, List<String> phones, List<PhoneType> phoneTypes) {
		if (!StringUtils.isEmpty(phone)) {
			phones.add(phone);
			phoneTypes.add(type);
		}
	}

	// US addresses store city, then "state zip", then country and code. Other addresses store zip
	// in the city list and the city in the region list, then state, country and code. So a non-US
	// address with zip 10115 and city Berlin joins as "street, 10115, Berlin, …" in insertContact.
	private static void addAddress(PostalAddress address, PostalType type, List<String> street, List<String> city,
		List<String> locality, List<String> country, List<PostalType> postalTypes) {
		if (address != null && !address.isEmpty()) {
			street.add(StringUtils.joinSpace(new String[] {address.getStreet(), address.getStreet2(), address.getStreet3()}));
			String countryCode;
			if (address.isUsCountry()) {
				city.add(address.getCity());
				locality.add(StringUtils.join(" ", address.getState(), address.getZip()));
				countryCode = StringUtils.joinSpace(new String[] {address.getCountry(), address.getCode()});
			} else {
				city.add(address.getZip());
				locality.add(address.getCity());
				countryCode = StringUtils.joinSpace(new String[] {address.getState(), address.getCountry(), address.getCode()});
			}
			country.add(countryCode);
			postalTypes.add(type);
		}
	}

	public enum EmailType {
		etCustom, etHome, etMobile, etWork, etOther;

		private static final Object typeCodes[][] = new Object[][] {
			{etHome, 1},
			{etMobile, 4},
			{etWork, 2},
			{etOther, 3},
			{etCustom, 0},
		};

		/**
		 * Linear scan that stops at the first match; every constant is in the table, so -1 comes
		 * back only for null.
		 */
		private static final int codeOf(EmailType type) {
			int code = -1;

			for (int i = 0; code < 0 && i < typeCodes.length; i++) {
				if (type == typeCodes[i][0]) {
					code = (int) typeCodes[i][1];
				}
			}
			return code;
		}
	}

	public enum PhoneType {
		ptCustom,
		ptAssistant,
		ptCallback,
		ptCar,
		ptCompanyMain,
		ptFaxHome,
		ptFaxWork,
		ptHome,
		ptIsdn,
		ptMain,
		ptMms,
		ptMobile,
		ptOther,
		ptOtherFax,
		ptPager,
		ptRadio,
		ptTelex,
		ptTtyTdd,
		ptWork,
		ptWorkMobile,
		ptWorkPager;

		/**
		 * Maps each constant to the int code written as a phone type extra; every one of the 21
		 * constants has an entry.
		 */
		private static final Object typeCodes[][] = new Object[][] {
			{ptAssistant, 19},
			{ptCallback, 8},
			{ptCar, 9},
			{ptCompanyMain, 10},
			{ptFaxHome, 5},
			{ptFaxWork, 4},
			{ptHome, 1},
			{ptIsdn, 11},
			{ptMain, 12},
			{ptMms, 20},
			{ptMobile, 2},
			{ptOther, 7},
			{ptOtherFax, 13},
			{ptPager, 6},
			{ptRadio, 14},
			{ptTelex, 15},
			{ptTtyTdd, 16},
			{ptWork, 3},
			{ptWorkMobile, 17},
			{ptWorkPager, 18},
			{ptCustom, 0},
		};

		private static final int codeOf(PhoneType type) {
			int code = -1;

			for (int i = 0; code < 0 && i < typeCodes.length; i++) {
				if (type == typeCodes[i][0]) {
					code = (int) typeCodes[i][1];
				}
			}
			return code;
		}
	}

	public enum PostalType {
		pttCustom, pttHome, pttWork, pttOther;

		private static final Object typeCodes[][] = new Object[][] {
			{pttHome, 1},
			{pttWork, 2},
			{pttOther, 3},
			{pttCustom, 0},
		};

		private static final int codeOf(PostalType type) {
			int code = -1;

			for (int i = 0; code < 0 && i < typeCodes.length; i++) {
				if (type == typeCodes[i][0]) {
					code = (int) typeCodes[i][1];
				}
			}
			return code;
		}
	}

	// Shared by cameraPhotoFile and tempPhotoFileBuilder, so captured and copied photos share one
	// storage location.
	public static final StorageLocation photoDirectory = StorageLocation.stExternalFiles_DCIM;
	public static final Permission storagePermission = Permission.permissionReadExternalStorage;
}
