/*
 * Defines the contact item type, which is kept as one lazily created instance. The constructor
 * builds its form definition once, and getForm returns that same form for every platform.
 * formatTitle reads the name and organization properties through the given Transaction. It then
 * arranges them according to the ContactDisplayFormat returned by SyncManager's context, and for
 * every format except FULLNAME_COMPANY it first splits the name into parts with the shared name
 * formatter. The remaining overrides report a fixed key and business-card kind, do nothing for new
 * items, and refuse every child key.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.forms.FormSection;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.forms.SimpleFormField;
import com.fensalix.bfolders.forms.TextValue;
import com.fensalix.bfolders.forms.Visibility;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.utils.NameFormatter.PersonName;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

public class ContactItemType extends ItemType {

    /**
     * Type key returned by getKey; ContactListItemType accepts children only when their key equals
     * this value.
     */
    public static final String CONTACT_TYPE_ID = "jla:Contact";

    /**
     * Property keys read by formatTitle and bound to the form fields below; NAME_PROPERTY holds
     * the whole name as one text, which formatTitle parses into parts.
     */
    public static final String NAME_PROPERTY = "jlas:name";
    public static final String EMAIL_PROPERTY = "jlas:email";
    public static final String TELCELL_PROPERTY = "jlas:telcell";
    public static final String URL_PROPERTY = "jlas:url";
    public static final String ORG_PROPERTY = "jlas:org";
    public static final String JOB_TITLE_PROPERTY = "jlas:jtitle";
    public static final String TELWORK_PROPERTY = "jlas:telwork";
    public static final String TELWORK2_PROPERTY = "jlas:telwork2";
    public static final String FAXWORK_PROPERTY = "jlas:faxwork";
    public static final String ADRWORK_PROPERTY = "jlas:adrwork";
    public static final String TELHOME_PROPERTY = "jlas:telhome";
    public static final String ADRHOME_PROPERTY = "jlas:adrhome";

    private static ContactItemType instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls, so the
     * form is built only once.
     */
    public static ContactItemType getInstance() {
        if (instance == null) {
            instance = new ContactItemType();
        }
        return instance;
    }

    private FormDefinition form;

    private ContactItemType() {
        // The form runs from header fields to a custom section with five numbered custom fields,
        // then work and home sections, and ends with a notes section whose TextValue refers to the
        // NotesItemType key jla:HasNote. The second work phone label is built from the phone label
        // plus " 2".
        form = new FormDefinition(CONTACT_TYPE_ID, CMsg.lookup("contactItemType.contactFormDescriptor"), true,ItemKind.BUSINESS_CARD,null,
                new FormElement[] {

                        new SimpleFormField(NAME_PROPERTY, CMsg.lookup("contactItemType.nameProperty"), Visibility.EDIT_MODE_ONLY, FieldType.PERSON_NAME, EmphasisLevel.STRONG),
                        new SimpleFormField(JOB_TITLE_PROPERTY, CMsg.lookup("itemType.titleProperty"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.EMPHASIZED),
                        new SimpleFormField(ORG_PROPERTY, CMsg.lookup("contactItemType.company"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.STRONG),
                        new SimpleFormField(URL_PROPERTY, CMsg.lookup("contactItemType.website"), Visibility.EDIT_MODE_ONLY, FieldType.URI_UNC),
                        new SimpleFormField(EMAIL_PROPERTY, CMsg.lookup("contactItemType.email"), Visibility.ALWAYS, FieldType.EMAIL),
                        new SimpleFormField(TELCELL_PROPERTY, CMsg.lookup("contactItemType.mobile"), Visibility.ALWAYS, FieldType.PHONE),
                        new FormSection(CMsg.lookup("itemType.custom"),false, ItemKind.CUSTOM_SECTION),
                        new CustomField("1"),
                        new CustomField("2"),
                        new CustomField("3"),
                        new CustomField("4"),
                        new CustomField("5"),
                        new FormSection(CMsg.lookup("contactItemType.work"),true,ItemKind.OFFICE_BLOCK),
                        new SimpleFormField(ADRWORK_PROPERTY, CMsg.lookup("contactItemType.address"), Visibility.EDIT_MODE_ONLY, FieldType.MAILING_ADDRESS),
                        new SimpleFormField(TELWORK_PROPERTY, CMsg.lookup("itemType.phone"), Visibility.ALWAYS, FieldType.PHONE),
                        new SimpleFormField(TELWORK2_PROPERTY, String.format("%s 2",CMsg.lookup("itemType.phone")), Visibility.ALWAYS, FieldType.PHONE),
                        new SimpleFormField(FAXWORK_PROPERTY, CMsg.lookup("contactItemType.fax"), Visibility.ALWAYS, FieldType.PHONE),
                        new FormSection(CMsg.lookup("contactItemType.home"),true,ItemKind.HOME),
                        new SimpleFormField(ADRHOME_PROPERTY, CMsg.lookup("contactItemType.address"), Visibility.EDIT_MODE_ONLY, FieldType.MAILING_ADDRESS),
                        new SimpleFormField(TELHOME_PROPERTY, CMsg.lookup("itemType.phone"), Visibility.ALWAYS, FieldType.PHONE),
                        new FormSection(CMsg.lookup("itemType.notes"), true, ItemKind.NOTE),
                        new TextValue("jla:HasNote")
                });
    }

    @Override
    public String formatTitle(Transaction dbItem, Object item, DateFormats formats) throws DataException {
        // Both values are read as text; the company is later tested only for length, so an empty
        // organization adds nothing to the title.
        String fullName = dbItem.getPropertyAsText(item, NAME_PROPERTY);
        String company = dbItem.getPropertyAsText(item, ORG_PROPERTY);

        StringBuilder sb = new StringBuilder();
        // The display format comes from the global SyncManager context, so the same contact can
        // get a different title whenever that context changes.
        ContactDisplayFormat displayFormat = SyncManager.getInstance().getContext();
        // Full name plus company in brackets, with no parsing: "Ann Lee" and "Acme" give "Ann Lee
        // (Acme)", and an empty name with "Acme" gives "(Acme)".
        if (ContactDisplayFormat.FULLNAME_COMPANY.equals(displayFormat)) {
            sb.append(fullName);
            if (company.length()>0) {
                if (sb.length()>0) {
                    sb.append(' ');
                }
                sb.append('(');
                sb.append(company);
                sb.append(')');
            }
        } else {
            // the name is split into its parts for all other formats
            PersonName person = new PersonName();
            // Fills the PersonName parts from the full name; each part tested for null below is
            // left out of the title, together with its separator.
            BaseController.getInstance().nameFormatter.parse(person, fullName);
            switch (SyncManager.getInstance().getContext()) {
                // Parts are joined with single spaces, and a space is added only when something
                // was already appended: first "Ann", last "Lee", no middle name or suffix gives
                // "Ann Lee".
                case FIRST_MIDDLE_LAST_SUFFIX:
                    String first = person.firstName;
                    if (first != null) sb.append(first);
                    if (person.middleName != null) { if (sb.length()>0) sb.append(' '); sb.append(person.middleName); }
                    if (person.lastName != null) { if (sb.length()>0) sb.append(' '); sb.append(person.lastName); }
                    if (person.suffix != null) { if (sb.length()>0) sb.append(' '); sb.append(person.suffix); }
                    break;
                // A comma follows the last name only when a first or middle name comes after it:
                // last "Lee" and first "Ann" give "Lee, Ann", while "Lee" alone stays "Lee".
                case LAST_FIRST_MIDDLE:
                    String last = person.lastName;
                    if (last != null) {
                        sb.append(last);
                        if (person.firstName != null || person.middleName != null) {
                            sb.append(',');
                        }
                    }
                    if (person.firstName != null) { if (sb.length()>0) sb.append(' '); sb.append(person.firstName); }
                    if (person.middleName != null) { if (sb.length()>0) sb.append(' '); sb.append(person.middleName); }
                    break;
                // Same ordering as LAST_FIRST_MIDDLE, with a non-empty company added in brackets:
                // "Lee, Ann (Acme)".
                case LAST_FRIST_MIDDLE_COMPANY:
                    String last3 =  person.lastName;
                    if (last3 != null) {
                        sb.append(last3);
                        if (person.firstName != null || person.middleName != null) {
                            sb.append(',');
                        }
                    }
                    if (person.firstName != null) { if (sb.length()>0) sb.append(' '); sb.append(person.firstName); }
                    if (person.middleName != null) { if (sb.length()>0) sb.append(' '); sb.append(person.middleName); }
                    if (company.length()>0) {
                        if (sb.length()>0) {
                            sb.append(' ');
                        }
                        sb.append("(");
                        sb.append(company);
                        sb.append(")");
                    }
                    break;
                // Only the company is shown; an empty company gives an empty title even if the
                // name is set.
                case COMPANY:
                    if (company.length()>0) sb.append(company);
                    break;
                // Company first, then the name parts in brackets when at least one of them exists:
                // "Acme (Lee, Ann)", or "(Lee, Ann)" when there is no company.
                case COMPANY_LAST_FIRST_MIDDLE:
                    if (company.length()>0) sb.append(company);
                    if (person.firstName != null || person.middleName != null || person.lastName != null) {
                        if (sb.length()>0) sb.append(' ');
                        sb.append("(");
                        String last4 = person.lastName;
                        if (last4 != null) {
                            sb.append(last4);
                            if (person.firstName != null || person.middleName != null) {
                                sb.append(',');
                            }
                        }
                        // The test uses last4 rather than sb.length() because sb already holds the
                        // company and "(", so a length check would put a space right after the
                        // bracket.
                        if (person.firstName != null) { if (last4 != null) sb.append(' '); sb.append(person.firstName); }
                        if (person.middleName != null) { if (last4 != null || person.firstName != null) sb.append(' '); sb.append(person.middleName); }
                        sb.append(")");
                    }
                    break;
                // Any display format not handled above ends formatTitle with an AssertionError.
                default:
                    throw new AssertionError();
            }
        }

        return sb.toString();
    }

    /**
     * The platform argument is ignored; the same form instance is returned for every platform.
     */
    @Override
    public FormDefinition getForm(Platform platform) {
        return form;
    }

    @Override
    void initNew(Transaction dbItem, Object item) throws StorageException {
    }

    @Override
    public ItemKind getLoginAidMode(Transaction transaction, Object item, DateFormats formats) throws StorageException {
        return ItemKind.BUSINESS_CARD;
    }

    @Override
    public String getKey() {
        return CONTACT_TYPE_ID;
    }

    /**
     * Contacts never accept child items.
     */
    @Override
    public boolean acceptsChildKey(String key) {
        return false;
    }
}
