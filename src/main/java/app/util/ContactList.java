/*
 * Turns a parsed property-list document into a list of contacts. load hands FramedStreamTask a
 * byte-document loader whose factory holds a template ContactList. accept then receives the root
 * array, and each child node becomes a Contact whose constructor reads every section from that
 * same node. Contacts whose sections, organization, texts and notes all lack content are dropped.
 * Each section class reads its fields once in its constructor and never changes them afterwards.
 */
package app.util;

import android.net.Uri;

import dordetia.ApiCaller;
import app.callbacks.InstanceFactory;
import app.callbacks.TextProvider;
import app.loader.FramedStreamTask;
import app.loader.InputStreamLoader;
import app.ui.value.TextValue;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class ContactList implements PlistParser.Callback {

    /**
     * Filled only by accept and returned as-is by getContacts, so callers see, and can modify,
     * this live list.
     */
    private final List<Contact> contacts = new ArrayList<Contact>();

    /**
     * Private, so instances come only from inside this class, as in createFactory.
     */
    private ContactList() {}

    private static final InputStreamLoader<ApiCaller, ContactList> createFactory() {
        // A fresh template ContactList is created on every call, and load calls this once per
        // load.
        return new InputStreamLoader.ByteDocumentLoader<ApiCaller, ContactList>(new InstanceFactory.ClassOrInstanceFactory<ContactList>(new ContactList()));
    }

    /**
     * Creates the task for one load. callerId is passed through to FramedStreamTask unchanged.
     */
    public static final FramedStreamTask<ApiCaller, ContactList> load(AppContext appContext, int callerId) {
        return FramedStreamTask.create(createFactory()
                , appContext
                , callerId
                );
    }

    /**
     * Callback for parsed Plist Contacts
     *
     * @param rootNode - Array with Contact nodes
     */
    @Override
    public final void accept(PlistParser.Node2 rootNode) {
        // Each child of the root is parsed as one contact, and a contact whose isEmpty is true is
        // skipped, so the list can be shorter than the node count. A second call appends to the
        // list rather than replacing it.
        final int length = PlistParser.Node2.countOf(rootNode);
        for (int i = 0; i < length; i++) {
            Contact c = new Contact(rootNode.getChildAt(i));
            if (!c.isEmpty()) contacts.add(c);
        }
    }

    public final List<Contact> getContacts() {
        return contacts;
    }

    /**
     * Address fields read by key from one address node. It is not a Section, so it has no header
     * or footer.
     */
    public static final class PostalAddress {
        private final String street;
        private final String street2;
        private final String street3;
        private final String zip;
        private final String state;
        private final String code;
        private final String country;
        private final String city;

        /**
         * addressNode comes straight from getChild, which can return null, as the null check in
         * the Contact constructor shows. Handling of a null node is left to getChildTextOrEmpty.
         */
        private PostalAddress(PlistParser.Node2 addressNode) {
            street = PlistParser.Node2.getChildTextOrEmpty(addressNode, "Street");
            street2 = PlistParser.Node2.getChildTextOrEmpty(addressNode, "Street2");
            street3 = PlistParser.Node2.getChildTextOrEmpty(addressNode, "Street3");
            zip = PlistParser.Node2.getChildTextOrEmpty(addressNode, "Zip");
            state = PlistParser.Node2.getChildTextOrEmpty(addressNode, "State");
            code = PlistParser.Node2.getChildTextOrEmpty(addressNode, "Code");
            country = PlistParser.Node2.getChildTextOrEmpty(addressNode, "Country");
            city = PlistParser.Node2.getChildTextOrEmpty(addressNode, "City");
        }

        /**
         * True when at least one of the eight fields has text. AddressSection uses this to decide
         * whether an address counts as content.
         */
        private final boolean hasAnyValue() {
            return Section.hasText(street)
                    || Section.hasText(street2)
                    || Section.hasText(street3)
                    || Section.hasText(zip)
                    || Section.hasText(state)
                    || Section.hasText(code)
                    || Section.hasText(country)
                    || Section.hasText(city);
        }

        public final String getCity() {
            return city;
        }

        public final String getCode() {
            return code;
        }

        public final String getCountry() {
            return country;
        }

        public final String getState() {
            return state;
        }

        public final String getStreet() {
            return street;
        }

        public final String getStreet2() {
            return street2;
        }

        public final String getStreet3() {
            return street3;
        }

        public final String getZip() {
            return zip;
        }

        public final boolean isEmpty() {
            return !hasAnyValue();
        }

        public final boolean isUsCountry() {
            return CountryCode.current() == CountryCode.ctyUs;
        }
    }

    /**
     * Web addresses read from the contact's "URL" child, each parsed into a Uri. Header and footer
     * come from "HeaderURL" and "FooterURL" on the contact node itself.
     */
    public static final class UrlSection extends Section {
        private final Uri privateUrl;
        private final Uri workUrl;
        private final Uri otherUrl;
        private final Uri homepageUrl;

        private UrlSection(PlistParser.Node2 contactNode) {
            super(contactNode, "HeaderURL", "FooterURL");
            PlistParser.Node2 uriNode = PlistParser.Node2.getChild(contactNode, "URL");
            privateUrl = StringUtils.parseUri(PlistParser.Node2.getChildTextOrEmpty(uriNode, "Privat"));
            workUrl = StringUtils.parseUri(PlistParser.Node2.getChildTextOrEmpty(uriNode, "Arbeit"));
            otherUrl = StringUtils.parseUri(PlistParser.Node2.getChildTextOrEmpty(uriNode, "Andere"));
            homepageUrl = StringUtils.parseUri(PlistParser.Node2.getChildTextOrEmpty(uriNode, "Homepage"));
        }

        @Override
        protected boolean hasContent() {
            // Content here means a parsed Uri exists. The result therefore depends on what
            // StringUtils.parseUri returns for empty or malformed text, not on the raw strings.
            if (privateUrl != null
                    || workUrl != null
                    || homepageUrl != null
                    || otherUrl != null
                    ) return true;
            return false;
        }

        public final Uri getHomepage() {
            return homepageUrl;
        }

        public final Uri getWorkUrl() {
            return workUrl;
        }

        public final Uri getOtherUrl() {
            return otherUrl;
        }

        public final Uri getPrivateUrl() {
            return privateUrl;
        }
    }

    /**
     * Holds the private, work and other addresses, each read from its own child node of the
     * contact.
     */
    public static final class AddressSection extends Section {
        private final PostalAddress privateAddress;
        private final PostalAddress workAddress;
        private final PostalAddress otherAddress;

        private AddressSection(PlistParser.Node2 contactNode) {
            super(contactNode, "HeaderAdresse", "FooterAdresse");
            privateAddress = new PostalAddress(PlistParser.Node2.getChild(contactNode, "AdressePrivat"));
            workAddress = new PostalAddress(PlistParser.Node2.getChild(contactNode, "AdresseArbeit"));
            otherAddress = new PostalAddress(PlistParser.Node2.getChild(contactNode, "AdresseAndere"));
        }

        @Override
        protected boolean hasContent() {
            // An address counts only when one of its fields has text. Header and footer are not
            // considered here.
            if ((privateAddress != null && privateAddress.hasAnyValue())
                    || (workAddress != null && workAddress.hasAnyValue())
                    || (otherAddress != null && otherAddress.hasAnyValue())
                    ) return true;
            return false;
        }

        public final PostalAddress getWorkAddress() {
            return workAddress;
        }

        public final PostalAddress getOtherAddress() {
            return otherAddress;
        }

        public final PostalAddress getPrivateAddress() {
            return privateAddress;
        }
    }

    /**
     * Three e-mail strings read from the contact's "Email" child. Unlike the URLs, they stay as
     * text.
     */
    public static final class EmailSection extends Section {
        private final String privateEmail;
        private final String workEmail;
        private final String otherEmail;

        private EmailSection(PlistParser.Node2 contactNode) {
            super(contactNode, "HeaderEmail", "FooterEmail");
            PlistParser.Node2 emailNode =  PlistParser.Node2.getChild(contactNode, "Email");
            privateEmail = PlistParser.Node2.getChildTextOrEmpty(emailNode, "Privat");
            workEmail = PlistParser.Node2.getChildTextOrEmpty(emailNode, "Arbeit");
            otherEmail = PlistParser.Node2.getChildTextOrEmpty(emailNode, "Andere");
        }

        @Override
        protected boolean hasContent() {
            if (Section.hasText(privateEmail)
                    || Section.hasText(workEmail)
                    || Section.hasText(otherEmail)
                    ) return true;
            return false;
        }

        public final String getWorkEmail() {
            return workEmail;
        }

        public final String getOtherEmail() {
            return otherEmail;
        }

        public final String getPrivateEmail() {
            return privateEmail;
        }
    }

    /**
     * Nine phone and fax numbers read from the contact's "Telefon" child, each stored as raw text.
     */
    public static final class PhoneSection extends Section {

        private final String privatePhone;
        private final String privateFax;
        private final String mobile;
        private final String iPhone;
        private final String workPhone;
        private final String workFax;
        private final String switchboard;
        private final String pager;
        private final String otherPhone;

        private PhoneSection(PlistParser.Node2 contactNode) {
            super(contactNode, "HeaderPhone", "FooterPhone");
            PlistParser.Node2 phoneNode = PlistParser.Node2.getChild(contactNode, "Telefon");
            privatePhone = PlistParser.Node2.getChildTextOrEmpty(phoneNode, "Privat");
            privateFax = PlistParser.Node2.getChildTextOrEmpty(phoneNode, "FaxPrivat");
            mobile = PlistParser.Node2.getChildTextOrEmpty(phoneNode, "Mobil");
            iPhone = PlistParser.Node2.getChildTextOrEmpty(phoneNode, "iPhone");
            workPhone = PlistParser.Node2.getChildTextOrEmpty(phoneNode, "Arbeit");
            workFax = PlistParser.Node2.getChildTextOrEmpty(phoneNode, "FaxArbeit");
            switchboard = PlistParser.Node2.getChildTextOrEmpty(phoneNode, "Zentrale");
            pager = PlistParser.Node2.getChildTextOrEmpty(phoneNode, "Pager");
            otherPhone = PlistParser.Node2.getChildTextOrEmpty(phoneNode, "Andere");
        }

        @Override
        protected boolean hasContent() {
            // Any single non-empty number makes the section count as content.
            if (Section.hasText(privatePhone)
                    || Section.hasText(privateFax)
                    || Section.hasText(mobile)
                    || Section.hasText(iPhone)
                    || Section.hasText(workPhone)
                    || Section.hasText(workFax)
                    || Section.hasText(switchboard)
                    || Section.hasText(pager)
                    || Section.hasText(otherPhone)
                    ) return true;
            return false;
        }

        public final String getSwitchboard() {
            return switchboard;
        }

        public final String getIPhone() {
            return iPhone;
        }

        public final String getWorkPhone() {
            return workPhone;
        }

        public final String getWorkFax() {
            return workFax;
        }

        public final String getMobile() {
            return mobile;
        }

        public final String getOtherPhone() {
            return otherPhone;
        }

        public final String getPager() {
            return pager;
        }

        public final String getPrivatePhone() {
            return privatePhone;
        }

        public final String getPrivateFax() {
            return privateFax;
        }
    }

    /**
     * Company, department and position, read directly from the contact node. It is not a Section,
     * so it has no header or footer, and only hasAnyValue reports content.
     */
    public static final class Organization {

        private final String company;
        private final String department;
        private final String position;

        private Organization(PlistParser.Node2 contactNode) {
            company = PlistParser.Node2.getChildTextOrEmpty(contactNode, "Firma");
            department = PlistParser.Node2.getChildTextOrEmpty(contactNode, "Abteilung");
            position = PlistParser.Node2.getChildTextOrEmpty(contactNode, "Position");
        }

        private final boolean hasAnyValue() {
            return Section.hasText(company)
                    || Section.hasText(department)
                    || Section.hasText(position)
                    ;
        }

        public final String getCompany() {
            return company;
        }

        public final String getDepartment() {
            return department;
        }

        public final String getPosition() {
            return position;
        }
    }

    /**
     * Name parts and photo path, read directly from the contact node rather than from a child,
     * alongside the section's header and footer keys.
     */
    public static final class PersonSection extends Section {

        private final String title;
        private final String nameSuffix;
        private final String firstName;
        private final String secondName;
        private final String lastName;
        private final String nickname;
        private final String photoPath;

        private PersonSection(PlistParser.Node2 contactNode) {
            super(contactNode, "HeaderPerson", "FooterPerson");
            title = PlistParser.Node2.getChildTextOrEmpty(contactNode, "Titel");
            nameSuffix = PlistParser.Node2.getChildTextOrEmpty(contactNode, "Namenszusatz");
            firstName = PlistParser.Node2.getChildTextOrEmpty(contactNode, "Vorname");
            secondName = PlistParser.Node2.getChildTextOrEmpty(contactNode, "Vorname2");
            lastName = PlistParser.Node2.getChildTextOrEmpty(contactNode, "Name");
            nickname = PlistParser.Node2.getChildTextOrEmpty(contactNode, "Spitzname");
            photoPath = PlistParser.Node2.getChildTextOrEmpty(contactNode, "FotoPfad");
        }

        @Override
        protected boolean hasContent() {
            // A photo path alone is enough to count as content.
            if (Section.hasText(title)
                    || Section.hasText(nameSuffix)
                    || Section.hasText(firstName)
                    || Section.hasText(secondName)
                    || Section.hasText(lastName)
                    || Section.hasText(nickname)
                    || Section.hasText(photoPath)
                    ) return true;

            return false;
        }

        public final String getNameSuffix() {
            return nameSuffix;
        }

        public final String getFirstName() {
            return firstName;
        }

        public final String getSecondName() {
            return secondName;
        }

        public final String getNickname() {
            return nickname;
        }

        public final String getLastName() {
            return lastName;
        }

        public final String getTitle() {
            return title;
        }
    }

    /**
     * Base for the contact sections. It reads an optional header and footer text from the contact
     * node, using the keys each subclass passes, and leaves content detection to hasContent.
     */
    private static abstract class Section {

        private final TextProvider<?> header;
        private final TextProvider<?> footer;

        private Section(PlistParser.Node2 contactNode, String headerKey, String footerKey) {
            // Both keys are looked up on the contact node itself. The null checks in isEmpty
            // depend on what TextValue.ofNonEmpty returns for empty text.
            header = TextValue.ofNonEmpty(PlistParser.Node2.getChildTextOrEmpty(contactNode, headerKey));
            footer = TextValue.ofNonEmpty(PlistParser.Node2.getChildTextOrEmpty(contactNode, footerKey));
        }

        public boolean isEmpty() {
            // Empty only when neither header nor footer exists and hasContent is false. A header
            // alone makes the section non-empty here, unlike Contact.isEmpty, which consults
            // hasContent only.
            return header == null && footer == null && !hasContent();
        }

        protected abstract boolean hasContent();

        /**
         * Shared text test used by the sections, PostalAddress, Organization and Contact.
         */
        protected static final boolean hasText(CharSequence text) {
            return StringUtils.isNotEmpty(text);
        }

        public TextProvider<?> getFooter() {
            return footer;
        }

        public TextProvider<?> getHeader() {
            return header;
        }
    }

    /**
     * One contact built from a single child of the root array. Every section and the organization
     * are always constructed, while texts may be null.
     */
    public static final class Contact {

        private final List<TextItem> texts;
        private final PersonSection personSection;
        private final UrlSection urlSection;
        private final EmailSection emailSection;
        private final PhoneSection phoneSection;
        private final String notes;
        private final Organization organization;
        private final AddressSection addressSection;

        private Contact(PlistParser.Node2 rootNode) {
            // Stays null until a non-null child is found, so a contact without text entries gets
            // null rather than an empty list.
            List<TextItem> listTexts = null;
            addressSection = new AddressSection(rootNode);
            urlSection = new UrlSection(rootNode);
            emailSection = new EmailSection(rootNode);
            personSection = new PersonSection(rootNode);
            phoneSection = new PhoneSection(rootNode);
            organization = new Organization(rootNode);
            // Notes are read directly from the contact node and count toward non-emptiness in
            // isEmpty.
            notes = PlistParser.Node2.getChildTextOrEmpty(rootNode, "Notizen");
            PlistParser.Node2 textNode = PlistParser.Node2.getChild(rootNode, "Texte");
            if (textNode != null) {
                // The null check above guards this instance call.
                final int length = textNode.getCount();
                for (int i = 0; i < length; i++) {
                    PlistParser.Node2 n = textNode.getChildAt(i);
                    // Null children are skipped rather than added as empty entries.
                    if (n != null) {
                        // Allocated on first use, with the child count as its capacity. Each entry
                        // keeps the node's toString value.
                        if (listTexts == null) listTexts = new ArrayList<TextItem>(length);
                        listTexts.add(new TextItem(n.toString()));
                    }
                }
            }
            texts = listTexts;
        }

        public final AddressSection getAddressSection() {
            return addressSection;
        }

        public final EmailSection getEmailSection() {
            return emailSection;
        }

        public final Organization getOrganization() {
            return organization;
        }

        public final String getNotes() {
            return notes;
        }

        public final PersonSection getPersonSection() {
            return personSection;
        }

        public final PhoneSection getPhoneSection() {
            return phoneSection;
        }

        /**
         * May return null; the constructor shows when.
         */
        public final List<TextItem> getTexts() {
            return texts;
        }

        public final UrlSection getUrlSection() {
            return urlSection;
        }

        public final boolean isEmpty() {
            // A contact is empty when no section has content by hasContent, the organization has
            // no value, there are no text entries and the notes are blank. Section headers and
            // footers are ignored here, so a contact with only a header still counts as empty, and
            // accept drops it.
            if ((addressSection == null || !addressSection.hasContent())
                    && (urlSection == null || !urlSection.hasContent())
                    && (emailSection == null || !emailSection.hasContent())
                    && (personSection == null || !personSection.hasContent())
                    && (phoneSection == null || !phoneSection.hasContent())
                    && (organization == null || !organization.hasAnyValue())
                    && ((texts == null || texts.size() <= 0) && !Section.hasText(notes))
                    ) return true;
            return false;
        }
    }

    /**
     * A single free-text entry from the contact's "Texte" list.
     */
    public static final class TextItem {

        private final String text;

        public TextItem(String text) {
            this.text = text;
        }

        public final String getText() {
            return text;
        }
    }
}
