/*
 * Turns a loaded ContactList into a flat list of display rows, where each Row holds styled text
 * parts that are joined and rendered from HTML into a Spanned, plus an optional ItemAction that
 * reports a tap to an ActionListener. TextBuildTask.finish builds a ContactTextBuilder from its
 * BuildOptions, and fillSections walks the contacts, asking Section.fillRows to emit person,
 * address, phone, email, website, text and memo rows for each one. Each contact's block of rows is
 * marked first and last, separator rows go between blocks, and free-space rows wrap the whole
 * list. Rows are filled only during the build; the UI then reads kind, flags, rendered text and
 * actions.
 */
package app.util2;

import android.content.Context;
import android.net.Uri;
import android.text.Spanned;

import app.callbacks.TextProvider;
import app.res.AppResources;
import app.ui.ValidationException;
import app.ui.value.TextValue;
import app.util.AppContext;
import app.util.ContactList;
import app.util.VersionRegistry;
import app.loader.ReaderTask;
import execution.Operation;
import dordetia.ApiCaller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/**
 * Builds rows for one list only: the Section is created with the builder and filled by a single
 * fillSections call from TextBuildTask.finish.
 */
public final class ContactTextBuilder {
	public enum RowKind {
		ctOther,
		ctPerson,
		ctAddress,
		ctPhone,
		ctWebsite,
		ctEmail,
		ctMemo,
		ctHtml,
		ctSeparator,
		ctFreeSpace,
		ctWebsiteLogo
	}
	
	/**
	 * Chooses which action a row gets: cctAddContact attaches a ContactAction, cctOpenMaps on an
	 * address row attaches an AddressAction, and cctNothing or null attaches none.
	 */
	public enum ContactMode {
		cctNothing,
		cctAddContact,
		cctOpenMaps 
	}
	
	/**
	 * Receives the actions rows perform; ItemAction implementations map one to one onto these
	 * callbacks.
	 */
	public static interface ActionListener {
		void addContact(Context context, ContactList.Contact contact);

		void openMap(Context context, String query);
		void openAddress(Context context, ContactList.PostalAddress value);
		void dial(Context context, String value);
		void openUri(Context context, Uri value);
	}

	/**
	 * Fluent options with null actions and no extras by default, so a bare instance yields plain
	 * rows without tap actions.
	 */
	public static final class BuildOptions {
		private ContactMode addAction = null;
		private ContactMode mapAction = null;
		private boolean showExtras = false;
		private boolean trailingGap = false;

		public BuildOptions() {}

		public final BuildOptions setAddAction(ContactMode value) {
			this.addAction = value;
			return this;
		}

		public final BuildOptions setMapAction(ContactMode value) {
			this.mapAction = value;
			return this;
		}

		public final BuildOptions setShowExtras(boolean value) {
			this.showExtras = value;
			return this;
		}
	}
	
	private final ContactMode addAction;
	private final ContactMode mapAction;
	private final boolean showExtras;
	private final Section section = new Section();
	
	private ContactTextBuilder(ContactMode addAction, ContactMode mapAction, boolean showExtras) {
		this.addAction = addAction;
		this.mapAction = mapAction;
		this.showExtras = showExtras;
	}

	/**
	 * Rows of every non-empty contact are appended to the one shared Section, so a single flat
	 * list results, e.g. two contacts give FreeSpace, contact 1 rows, Separator, contact 2 rows,
	 * FreeSpace. The temp buffer is reused for name and address assembly to avoid allocating per
	 * contact.
	 */
	private final void fillSections(ContactList contactList) {
		List<ContactList.Contact> contacts = contactList.getContacts();
		StringBuilder tempBuffer = new StringBuilder();
		for (ContactList.Contact contact : contacts) {
			if (!contact.isEmpty()) {
				// A separator only goes in once some row exists, so the list never starts with a
				// separator, and a contact that yields no rows adds none.
				if (section.getRows().size() > 0)
					section.getRows().add(new Row(RowKind.ctSeparator));
				section.fillRows(tempBuffer, contact, addAction, mapAction);
				tempBuffer.setLength(0);
			}
		}
		if (showExtras) {
			// The logo row carries only a forced SpacerLine, which makes Row.isForced true for it;
			// its tap resolves the website resource string into a Uri.
			Row logoRow = new Row(RowKind.ctWebsiteLogo).setAction(new ItemAction.ResourceIdAction(AppResources.websiteUrl));
			Row versionRow = new Row(RowKind.ctOther);
			List<TextProvider<?>> hints = VersionRegistry.collectVersionInfo();
			for (TextProvider<?> hint : hints) {
				// Null entries from the version registry are skipped, so the version row may end
				// up with no parts at all.
				if (hint != null)
					versionRow.addPart(new TextPart(hint, TextStyle.cwItalic));
			}
			// The version row takes over the closing edge of the last contact row
			final Row lastRow = ListUtils.getOrNull(section.getRows(), section.getRows().size() - 1);
			// When the last contact row closed its block, the flag moves to the version row so the
			// contact block and the extras read as one group; otherwise the version row opens its
			// own group.
			if ((lastRow != null) && lastRow.isLast()) {
				lastRow.setLast(false);
				versionRow.setFirst(false);
			} else {
				versionRow.setFirst(true);
			}
			versionRow.setLast(true);
			logoRow.appendPart(new SpacerLine(TextStyle.cwNormal), true);
			section.getRows().add(logoRow);
			section.getRows().add(versionRow);
		}
		// Free-space rows are added at both ends only when there is content, so an empty result
		// stays empty.
		if (section.getRows().size() > 0) {
			section.getRows().add(0, new Row(RowKind.ctFreeSpace));
			section.getRows().add(new Row(RowKind.ctFreeSpace));
		}
	}
	
	public final Section getSection() {
		return this.section;
	}
	
	/**
	 * Background task that reads a ContactList from the source operation and, in finish, turns it
	 * into the row list handed back to the caller.
	 */
	public static final class TextBuildTask<CallerType extends ApiCaller> extends ReaderTask<CallerType, Object, ContactList, List<Row>> {
		private BuildOptions options;

		public TextBuildTask(Operation.CloseableOperation<? super CallerType, ? super Object, ? extends ContactList> source, BuildOptions options) {
			super(source);
			this.options = options;
		}
		
		/**
		 * Convenience factory loading the contact list for the given slot of the app context.
		 */
		public static final TextBuildTask<ApiCaller> createTask(final AppContext appContext, int slot, BuildOptions options) {
			return new TextBuildTask<ApiCaller>(ContactList.load(appContext, slot), options);
		}

		@Override
		protected final void release() {
			// The options are dropped before the base release so the task holds no reference to
			// them once released.
			this.options = null;
			super.release();
		}

		@Override
		protected final List<Row> finish(CallerType callerType, Object options, ContactList value) {
			// Options are read once and cleared, so the task keeps no hold on them after
			// finishing; the null check guards a finish after release.
			BuildOptions taskOptions = this.options;
			this.options = null;
			ValidationException.requireNotNull(taskOptions);
			ContactTextBuilder builder = new ContactTextBuilder(taskOptions.addAction, taskOptions.mapAction, taskOptions.showExtras);
			builder.fillSections(value);
			List<Row> rows = builder.getSection().getRows();
			ValidationException.requireNotEmpty(rows);
			// With trailingGap set, a null row is appended as an end marker, but only if the list
			// doesn't already end with one.
			if (taskOptions.trailingGap && (rows.get(rows.size() - 1) != null)) {
				rows.add(null);
			}
			return rows;
		}
	}
	
	
	/**
	 * Collects the rows and the title derived from the first contact that gets filled.
	 */
	public static class Section {
		private final List<Row> rows = new ArrayList<Row>();
		public String title = null;
		
		protected Section() {
		}
		
		/**
		 * Drops rows that ended up with no parts, so empty fields never produce blank rows.
		 */
		private final boolean addIfNotEmpty(Row row) {
			if (row.getPartCount() > 0) {
				rows.add(row);
				return true;
			}
			return false;
		}

		/**
		 * Emits rows for one contact in a fixed order: person, addresses, phones, emails,
		 * websites, free texts, memo. It then flags the first and last rows it added, so a
		 * single-row contact gets both flags.
		 */
		private final void fillRows(StringBuilder tempBuffer, ContactList.Contact contact, ContactMode addAction, ContactMode mapAction) {
			final int startCount = rows.size();
			
			final ContactList.PersonSection personSection = contact.getPersonSection();
			final ContactList.Organization organization = contact.getOrganization();
			final String company = (organization == null) ? null : organization.getCompany();

			String firstName = null;
			String lastName = null;
			if (personSection != null) {
				firstName = personSection.getFirstName();
				lastName = personSection.getLastName();
			}
			// The title is set only once, from the first contact filled: company wins, then "first
			// last", then the last name, then the first name, else "Contact"; e.g. first "Ana",
			// last "Lee", no company gives "Ana Lee".
			if (this.title == null) {
				if (company == null) {
					if (lastName != null) {
						this.title = (firstName != null) ? (firstName + " " + lastName) : lastName;
					} else if (firstName != null) {
						this.title = firstName;
					} else {
						this.title = "Contact";
					}
				} else {
					this.title = company;
				}
			}

			// Each value becomes its own part, and parts are later joined with line breaks, so the
			// person row reads header, company, names, suffix, nickname, position, department,
			// footer on separate lines.
			final Row personRow = new Row(RowKind.ctPerson);
			if (personSection != null) {
				addQueryText(personRow, personSection.getHeader(), TextStyle.cwImportant);
			}
			if (organization != null) {
				addText(personRow, organization.getCompany(), TextStyle.cwImportant);
			}
			if (personSection != null) {
				// Title, first and second name share one line, e.g. "Dr", "Ana", null gives "Dr
				// Ana"; the last name follows as its own bold part.
				tempBuffer.setLength(0);
				appendWord(tempBuffer, personSection.getTitle());
				appendWord(tempBuffer, personSection.getFirstName());
				appendWord(tempBuffer, personSection.getSecondName());
				if (tempBuffer.length() > 0)
					addText(personRow, tempBuffer.toString(), TextStyle.cwNormal);
					
				addText(personRow, personSection.getLastName(), TextStyle.cwImportant);
				addText(personRow, personSection.getNameSuffix(), TextStyle.cwNormal);
				addText(personRow, personSection.getNickname(), TextStyle.cwNormal);
			}
			if (organization != null) {
				addText(personRow, organization.getPosition(), TextStyle.cwNormal);
				addText(personRow, organization.getDepartment(), TextStyle.cwNormal);
			}
			if (personSection != null) {
				addQueryText(personRow, personSection.getFooter(), TextStyle.cwImportant);
			}
			// Only the person row follows addAction; address rows use mapAction instead.
			if (addAction == ContactMode.cctAddContact) {
				personRow.setAction(new ItemAction.ContactAction(contact));
			}
			addIfNotEmpty(personRow);
			
			final ContactList.AddressSection addressSection = contact.getAddressSection();
			if (addressSection != null) {
				// Work, private and other addresses form one group so the section header and
				// footer attach to its first and last present row.
				addRowGroup(new Row[] {
					buildAddressRow(tempBuffer, addressSection.getWorkAddress(), mapAction, contact),
					buildAddressRow(tempBuffer, addressSection.getPrivateAddress(), mapAction, contact),
					buildAddressRow(tempBuffer, addressSection.getOtherAddress(), mapAction, contact)
				}, addressSection.getHeader(), addressSection.getFooter());
			}
			
			final ContactList.PhoneSection phoneSection = contact.getPhoneSection();
			if (phoneSection != null) {
				// Each phone row pairs a number with an optional fax or pager; the letter labels
				// are prefixed with a space, e.g. "T 555" and "F 556".
				addRowGroup(new Row[] {
					buildPhoneRow("T", phoneSection.getWorkPhone(), TextStyle.cwNormal, "F", phoneSection.getWorkFax(), TextStyle.cwNormal),
					buildPhoneRow("C", phoneSection.getSwitchboard(), TextStyle.cwNormal, null, null, TextStyle.cwNormal),
					buildPhoneRow("T", phoneSection.getPrivatePhone(), TextStyle.cwNormal, "F", phoneSection.getPrivateFax(), TextStyle.cwNormal),
					buildPhoneRow("M", phoneSection.getIPhone(), TextStyle.cwNormal, null, null, TextStyle.cwNormal),
					buildPhoneRow("M", phoneSection.getMobile(), TextStyle.cwNormal, null, null, TextStyle.cwNormal),
					buildPhoneRow(null, phoneSection.getOtherPhone(), TextStyle.cwNormal, "P", phoneSection.getPager(), TextStyle.cwNormal)
				}, phoneSection.getHeader(), phoneSection.getFooter());
			}
			
			final ContactList.EmailSection emailSection = contact.getEmailSection();
			if (emailSection != null) {
				addRowGroup(new Row[] {
					buildEmailRow(emailSection.getWorkEmail(), RowKind.ctEmail, TextStyle.cwNormal),
					buildEmailRow(emailSection.getPrivateEmail(), RowKind.ctEmail, TextStyle.cwNormal),
					buildEmailRow(emailSection.getOtherEmail(), RowKind.ctEmail, TextStyle.cwNormal)
				}, emailSection.getHeader(), emailSection.getFooter());
			}
			
			final ContactList.UrlSection urlSection = contact.getUrlSection();
			if (urlSection != null) {
				addRowGroup(new Row[] {
					buildWebsiteRow(urlSection.getWorkUrl()),
					buildWebsiteRow(urlSection.getPrivateUrl()),
					buildWebsiteRow(urlSection.getHomepage()),
					buildWebsiteRow(urlSection.getOtherUrl())
				}, urlSection.getHeader(), urlSection.getFooter());
			}

			// Each free text becomes its own HTML row; text items with empty text are dropped by
			// addIfNotEmpty.
			final List<ContactList.TextItem> texts = contact.getTexts();
			if (texts != null) {
				for (ContactList.TextItem text : texts) {
					final Row htmlRow = new Row(RowKind.ctHtml);
					addText(htmlRow, text.getText(), TextStyle.cwNormal);
					addIfNotEmpty(htmlRow);
				}
			}

			final Row memoRow = new Row(RowKind.ctMemo);
			addText(memoRow, contact.getNotes(), TextStyle.cwNormal);
			addIfNotEmpty(memoRow);
			
			// Comparing with the count before this contact isolates its own block within the
			// shared list.
			final int endCount = rows.size();
			if (endCount > startCount) {
				rows.get(startCount).setFirst(true);
				rows.get(endCount - 1).setLast(true);
			}
		}
		
		/**
		 * Null or empty strings are ignored, which is what lets the fill code pass optional fields
		 * without checks.
		 */
		protected static final void addText(Row row, String value, TextStyle style) {
			if ((row != null) && StringUtils.isNotEmpty(value))
				addTextAt(row, value, style, false);
		}

		protected static final void addQueryText(Row row, TextProvider<?> query, TextStyle style) {
			if ((row != null) && (query != null))
				addQueryAt(row, query, style, false);
		}

		/**
		 * Unlike addText, this adds the part without checking the row or the string for null or
		 * empty.
		 */
		protected static final void appendText(Row row, String value, TextStyle style) {
			addTextAt(row, value, style, false);
		}

		private static final void addTextAt(Row row, String value, TextStyle style, boolean prepend) {
			if (!prepend)
				row.addPart(new TextPart(value, style));
			else
				row.prependPart(new TextPart(value, style));
		}

		private static final void addQueryAt(Row row, TextProvider<?> value, TextStyle style, boolean prepend) {
			if (!prepend)
				row.addPart(new TextPart(value, style));
			else
				row.prependPart(new TextPart(value, style));
		}

		/**
		 * Joins a non-empty label and value with one space, e.g. "M" and "0170" give "M 0170"; an
		 * empty label leaves the value alone, and an empty value adds nothing.
		 */
		private static final void addLabeledText(Row row, CharSequence prefix, String value, TextStyle style) {
			if (StringUtils.isNotEmpty(value)) {
				if (StringUtils.isNotEmpty(prefix)) 
					addText(row, prefix + " " + value, style);
				else
					addText(row, value, style);
			}
		}

		private static final void prependQuery(Row row, TextProvider<?> query, TextStyle style) {
			if ((row != null) && (query != null))
				addQueryAt(row, query, style, true);
		}

		/**
		 * Space-separates non-empty words, skipping the space before the first, so nulls never
		 * leave double or leading spaces.
		 */
		private static final void appendWord(StringBuilder buffer, String value) {
			if (StringUtils.isNotEmpty(value)) {
				if (buffer.length() > 0)
					buffer.append(' ');
				buffer.append(value);
			}
		}

		/**
		 * Null entries mark absent rows; the header is put in front of the first present row and
		 * the footer after the last, so with one present row both land on it.
		 */
		private final void addRowGroup(Row[] rows, TextProvider<?> header, TextProvider<?> footer) {
			Row first = null;
			Row last = null;
			for (Row row : rows) {
				if (row != null) {
					if (first == null) 
						first = row;
					last = row;
				}
			}
			if (first == null)
				first = new Row(RowKind.ctOther);
			if (last == null)
				last = first;
			prependQuery(first, header, TextStyle.cwImportant);
			addQueryText(last, footer, TextStyle.cwImportant);
			// Rows are added in array order, and rows left empty after header and footer handling
			// are dropped.
			for (Row row : rows) {
				if (row != null)
					addIfNotEmpty(row);
			}
		}
		
		/**
		 * Returns null for a missing or empty address so addRowGroup treats it as absent. Street
		 * lines come first, each on its own line.
		 */
		private static final Row buildAddressRow(StringBuilder tempBuffer, ContactList.PostalAddress address, ContactMode mapAction, ContactList.Contact contact) {
			if ((address == null) || address.isEmpty())
				return null;
			
			final Row row = new Row(RowKind.ctAddress);
			addText(row, address.getStreet(), TextStyle.cwNormal);
			addText(row, address.getStreet2(), TextStyle.cwNormal);
			addText(row, address.getStreet3(), TextStyle.cwNormal);
			
			final boolean usaAddress = address.isUsCountry();
			tempBuffer.setLength(0);
			// US style puts the city first, e.g. city "Austin", state "TX", zip "78701": the
			// buffer holds "TX 78701", then ", " and the city are inserted in front, giving
			// "Austin, TX 78701".
			if (usaAddress) {
				appendWord(tempBuffer, address.getState());
				appendWord(tempBuffer, address.getZip());
				final String city = address.getCity();
				if (StringUtils.isNotEmpty(city)) {
					if (tempBuffer.length() > 0) 
						tempBuffer.insert(0, ", ");
					tempBuffer.insert(0, city);
				}
				if (tempBuffer.length() > 0) 
					addText(row, tempBuffer.toString(), TextStyle.cwNormal);
			} else {
				// Other countries use "zip city" on one line, e.g. "10115 Berlin", with the state
				// on its own line after.
				appendWord(tempBuffer, address.getZip());
				appendWord(tempBuffer, address.getCity());
				if (tempBuffer.length() > 0) 
					addText(row, tempBuffer.toString(), TextStyle.cwNormal);
				addText(row, address.getState(), TextStyle.cwNormal);
			}
			addText(row, address.getCountry(), TextStyle.cwNormal);
			addText(row, address.getCode(), TextStyle.cwNormal);
			
			// Address rows follow mapAction: cctOpenMaps opens this address, cctAddContact adds
			// the whole contact.
			if (mapAction == ContactMode.cctOpenMaps)
				row.setAction(new ItemAction.AddressAction(address));
			else if (mapAction == ContactMode.cctAddContact) 
				row.setAction(new ItemAction.ContactAction(contact));
			
			return row;
		}
		
		/**
		 * Returns null for an empty value, which the group builders treat as an absent row.
		 */
		private static final Row makeRow(String value, RowKind rowKind, TextStyle style) {
			Row result;
			if (StringUtils.isNotEmpty(value)) {
				result = new Row(rowKind);
				addText(result, value, style);
			} else {
				result = null;
			}
			return result;
		}
		
		private static final Row buildWebsiteRow(Uri uri) {
			// A Uri whose string form is empty counts as absent, so no website row is made for it.
			String uriStr = (uri != null) ? StringUtils.emptyToNull(uri.toString()) : null;
			Row row;
			if (uriStr != null) {
				row = makeRow(uriStr, RowKind.ctWebsite, TextStyle.cwNormal);
				if (row != null) 
					row.setAction(new ItemAction.UriAction(uri));
			} else {
				row = null;
			}
			return row;
		}
		
		private static final Row buildEmailRow(String value, RowKind rowKind, TextStyle style) {
			Row row = makeRow(value, rowKind, style);
			if (row != null) 
				row.setAction(new ItemAction.QueryAction(value));
			return row;
		}

		private static final Row buildPhoneRow(CharSequence prefixPhone, String value, TextStyle stylePhone,
			CharSequence prefixFax, String valueFax, TextStyle styleFax
		) {
			Row result;
			// No row when both numbers are empty. A fax-only row becomes ctOther without a dial
			// action, since only the main number is dialed.
			if (StringUtils.bothEmpty(value, valueFax)) {
				result = null;
			} else {
				boolean haveMainPhone = StringUtils.isNotEmpty(value);
				result = new Row(haveMainPhone ? RowKind.ctPhone : RowKind.ctOther);
				if (haveMainPhone) 
					result.setAction(new ItemAction.PhoneAction(value));
				addLabeledText(result, prefixPhone, value, stylePhone);
				addLabeledText(result, prefixFax, valueFax, styleFax);
			}
			return result;
		}
		

		public final List<Row> getRows() {
			return rows;
		}
	}
	
	/**
	 * One line of a row: a text source resolved at render time plus the style that wraps it.
	 */
	public static class TextPart {
		private final TextProvider<?> query;
		private final TextStyle style;

		private TextPart(String value, TextStyle style) {
			// Plain strings are wrapped as text values; a null string keeps the source null, which
			// renders as "".
			this((value != null) ? TextValue.ofText(value) : null, style);
		}
		
		private TextPart(TextProvider<?> query, TextStyle style) {
			this.query = query;
			this.style = style;
		}
		
		public final TextStyle getStyle() {
			return this.style;
		}
		
		/**
		 * A null source or null text resolves to an empty string, so rendering never sees null.
		 */
		public final String resolveText(Context context) {
			return (query == null) ? "" : StringUtils.nullToEmpty(StringUtils.toStringOrNull(query.getText(context)));
		}
	}
	
	/**
	 * A part with no text source, so it renders as an empty line; used as the logo row's only,
	 * forced part.
	 */
	public static class SpacerLine extends TextPart {
		private SpacerLine(TextStyle style) {
			super((TextProvider<?>) null, style);
		}
	}

	/**
	 * Tap behaviour attached to a row; each implementation forwards its stored value to one
	 * ActionListener callback.
	 */
	public static interface ItemAction {
		void perform(Context context, ActionListener listener);
		
		public static final class ContactAction implements ItemAction {
			private final ContactList.Contact contact;
			
			public ContactAction(ContactList.Contact contact) {
				this.contact = contact;
			}

			@Override
			public final void perform(Context context, ActionListener listener) {
				listener.addContact(context, this.contact);
			}
		}

		public static final class AddressAction implements ItemAction {
			private final ContactList.PostalAddress address;
			
			public AddressAction(ContactList.PostalAddress address) {
				this.address = address;
			}

			@Override
			public final void perform(Context context, ActionListener listener) {
				listener.openAddress(context, this.address);
			}
		}

		public static final class QueryAction implements ItemAction {
			private final TextProvider<?> query;
			
			public QueryAction(String query) {
				this(TextValue.ofNonEmpty(query));
			}
			
			public QueryAction(TextProvider<?> query) {
				this.query = query;
			}

			@Override
			public final void perform(Context context, ActionListener listener) {
				// The text is resolved with the current context; an empty result is passed as
				// null.
				listener.openMap(context, StringUtils.toStringOrNull(StringUtils.emptyToNull(TextProvider.TextProviders.resolve(context, this.query))));
			}
		}

		public static final class PhoneAction implements ItemAction {
			private final String phone;
			
			public PhoneAction(String phone) {
				this.phone = phone;
			}

			@Override
			public final void perform(Context context, ActionListener listener) {
				listener.dial(context, this.phone);
			}
		}

		public static final class UriAction implements ItemAction {
			private final Uri uri;
			
			public UriAction(Uri uri) {
				this.uri = uri;
			}

			@Override
			public final void perform(Context context, ActionListener listener) {
				listener.openUri(context, this.uri);
			}
		}

		public static final class ResourceIdAction implements ItemAction {
			private final int resourceId;
			
			public ResourceIdAction(int resourceId) {
				this.resourceId = resourceId;
			}

			@Override
			public final void perform(Context context, ActionListener listener) {
				// The resource string is parsed at tap time, and nothing is called when it does
				// not parse into a Uri.
				final Uri uri = StringUtils.parseUri(StringUtils.getResourceStringOrEmpty(context, this.resourceId));
				if (uri != null)
					listener.openUri(context, uri);
			}
		}
	}
	
	/**
	 * A display row: ordered parts, a kind, group edge flags, an optional action and the lazily
	 * built Spanned.
	 */
	public static final class Row {
		private final List<TextPart> parts = new ArrayList<TextPart>();
		private final RowKind kind;
		private Spanned spanned = null;
		private boolean first = false;
		private boolean last = false;
		private boolean forced = false;
		private ItemAction action = null;
		
		/**
		 * Shared, lazily compiled pattern used to tell HTML-bearing text from plain text.
		 */
		private static AtomicReference<Pattern> patternCache;
		
		private Row(RowKind kind) {
			this.kind = kind;
		}
		
		private final void addPart(TextPart part) {
			appendPart(part, false);
		}

		/**
		 * The forced flag is sticky: once set by any append it stays set.
		 */
		private final void appendPart(TextPart part, boolean forced) {
			this.forced |= forced;
			if (part != null)
				parts.add(part);
		}
		
		private final void prependPart(TextPart part) {
			if (part != null)
				parts.add(0, part);
		}
		
		/**
		 * Returns the first row, in iteration order, whose action is an instance of the given
		 * class; null when there is none or values is null.
		 */
		public static final Row findWithAction(Iterable<Row> values, Class<? extends ItemAction> actionClass) {
			Row result = null;
			if (values != null) {
				for (Row row : values) {
					if ((row != null) && (row.action != null) && actionClass.isInstance(row.action)) {
						result = row;
						break;
					}
				}
			}
			return result;
		}

		/**
		 * Parts are joined with <br/> and wrapped by style, <b> for important and <i> for italic,
		 * and the whole HTML string is converted once at the end.
		 */
		private final static Spanned buildText(Context context, Row row, StringBuilder tempBuilder) {
			final int partCount = row.getPartCount();
			tempBuilder.setLength(0);
			
			final Pattern pattern = partCount == 0 ? null : getPattern();
			for (int index = 0; index < partCount; index++) {
				TextPart part = row.getPart(index);
				if (part == null)
					continue;
				// The break goes in only after the builder has content, so a leading part that
				// renders empty adds no break.
				if (tempBuilder.length() > 0) 
					tempBuilder.append("<br/>");
				
				// Plain text gets its line breaks turned into <br/>; text already holding tags is left as is
				String text = part.resolveText(context);
				// The pattern matches text containing anything shaped like a tag, e.g. "<b>"; text
				// without one, such as " a\nb ", becomes "a<br/>b".
				if ((pattern != null) && !pattern.matcher(text).matches())
					text = text.trim().replaceAll("\\r?\\n", "<br/>");
				
				switch (part.getStyle()) {
					case cwItalic:
						tempBuilder.append("<i>").append(text).append("</i>");
						break;
					case cwImportant:
						tempBuilder.append("<b>").append(text).append("</b>");
						break;
					default:
						tempBuilder.append(text);
				}
			}
			return StringUtils.fromHtmlNullSafe(context, tempBuilder.toString());
		}
		
		/**
		 * Compiled once under the class lock, with DOTALL so tags after line breaks are still
		 * seen.
		 */
		private static final Pattern getPattern() {
			if (patternCache == null) {
				synchronized (ContactTextBuilder.class) {
					if (patternCache == null)
						patternCache = new AtomicReference<Pattern>(StringUtils.compileRegex(".*<[a-zA-Z0-9-_/]+>.*", Pattern.DOTALL));
				}
			}
			return patternCache.get();
		}
		
		private final void setFirst(boolean value) {
			this.first = value;
		}

		private final void setLast(boolean value) {
			this.last = value;
		}

		/**
		 * The first result is cached, so later calls return the same Spanned even with a different
		 * Context.
		 */
		public final Spanned buildSpanned(Context context) {
			if (this.spanned == null)
				this.spanned = buildText(context, this, new StringBuilder());
			return this.spanned;
		}
		
		public final TextPart getPart(int index) {
			// An index outside the parts gives null instead of an exception.
			return ((index >= 0) && (index < getPartCount())) ? parts.get(index) : null;
		}
		
		public final RowKind getKind() {
			return kind;
		}
		
		public final boolean isFirst() {
			return this.first;
		}

		/**
		 * True only for a row whose single part was added as forced, such as the logo row's
		 * spacer.
		 */
		public final boolean isForced() {
			return this.forced && (parts.size() == 1);
		}

		public final boolean isLast() {
			return this.last;
		}
		
		/**
		 * Returns whether an action existed and ran, so callers can tell tappable rows from plain
		 * ones.
		 */
		public final boolean performAction(Context context, ActionListener listener) {
			boolean result;
			if (action != null) {
				action.perform(context, listener);
				result = true;
			} else {
				result = false;
			}
			return result;
		}
		
		public final Row setAction(ItemAction action) {
			this.action = action;
			return this;
		}
		
		public final int getPartCount() {
			return parts.size();
		}
	}

	/**
	 * Render style of a part: important becomes bold, italic becomes italic, normal stays
	 * unwrapped.
	 */
	public static enum TextStyle {
		cwImportant,
		cwNormal,
		cwItalic
	}
}
