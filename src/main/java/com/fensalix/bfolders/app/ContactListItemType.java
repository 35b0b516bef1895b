/*
 * Defines the contact list item type as one lazily created instance whose form has a single strong
 * title field. The title comes directly from the jlas:title property. New lists get a sort order
 * of 1 through the inherited setSortOrder, and only items whose key is the contact type key may be
 * added as children, which links this type to ContactItemType.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.forms.SimpleFormField;
import com.fensalix.bfolders.forms.Visibility;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.ItemException;
import com.fensalix.db.exceptions.StorageException;

public class ContactListItemType extends TaskFlags {

    public static final String TYPE_ID = "jla:ContactList";

    private static ContactListItemType instance;

    public static ContactListItemType getInstance() {
        if (instance==null) {
            instance = new ContactListItemType();
        }
        return instance;
    }

    /**
     * Built once by the private constructor; getForm returns this object for every platform.
     */
    FormDefinition form;

    private ContactListItemType() {
        form = new FormDefinition(TYPE_ID, CMsg.lookup("contactListItemType.contactList"), true, ItemKind.CONTACT_LIST, null, new FormElement[] {
                new SimpleFormField("jlas:title", CMsg.lookup("itemType.titleProperty"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.STRONG)
        });
    }

    @Override
    public String formatTitle(Transaction dbItem, Object item, DateFormats formats) throws DataException {
        return dbItem.getPropertyAsText(item,"jlas:title");
    }

    @Override
    public FormDefinition getForm(Platform platform) {
        return form;
    }

    /**
     * Called for a newly created list to give it the initial sort order value 1 through the method
     * inherited from TaskFlags.
     */
    @Override
    void initNew(Transaction dbItem, Object item) throws StorageException, ItemException {
        setSortOrder(dbItem, item, 1L);
    }

    @Override
    public ItemKind getLoginAidMode(Transaction transaction, Object item, DateFormats formats) throws StorageException {
        return ItemKind.CONTACT_LIST;
    }

    @Override
    public String getKey() {
        return TYPE_ID;
    }

    /**
     * The comparison is exact, so a null key or any key other than ContactItemType.CONTACT_TYPE_ID
     * returns false.
     */
    @Override
    public boolean acceptsChildKey(String key) {
        return ContactItemType.CONTACT_TYPE_ID.equals(key);
    }
}
