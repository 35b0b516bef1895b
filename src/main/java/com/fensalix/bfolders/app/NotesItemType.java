/*
 * Defines the note type whose key, jla:HasNote, is the one the other item forms use for their
 * notes section. Its form holds one long-text note field with NEVER visibility, and the form
 * itself has no description and no item kind. It reports no title and no item kind, does nothing
 * for new items and accepts no children. getInstance caches one instance, but the constructor is
 * package-visible, so other classes in this package can create more.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.forms.SimpleFormField;
import com.fensalix.bfolders.forms.Visibility;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

public class NotesItemType extends ItemType {

    public static final String TYPE_ID = "jla:HasNote";
    public static final String NOTE_PROPERTY = "jlas:note";

    private static NotesItemType instance;

    public static NotesItemType getInstance() {
        if (instance==null) {
            instance = new NotesItemType();
        }
        return instance;
    }

    private FormDefinition form;

    NotesItemType() {
        // No description, the false flag and a null kind mark this form as a component that other
        // forms embed, not an item form of its own.
        form = new FormDefinition(TYPE_ID, null, false,null,null,
                new FormElement[] {
                        new SimpleFormField(NOTE_PROPERTY, CMsg.lookup("itemType.notes"), Visibility.NEVER, FieldType.LONG_TEXT)
                }
        );
    }

    /**
     * Notes have no title of their own, so callers receive null.
     */
    @Override
    public String formatTitle(Transaction dbItem, Object item, DateFormats formats) throws DataException {
        return null;
    }

    @Override
    public FormDefinition getForm(Platform platform) {
        return form;
    }

    /**
     * No item kind is reported for notes.
     */
    @Override
    public ItemKind getLoginAidMode(Transaction transaction, Object item, DateFormats formats) throws StorageException {
        return null;
    }

    @Override
    void initNew(Transaction dbItem, Object item) throws StorageException {
    }

    @Override
    public String getKey() {
        return TYPE_ID;
    }

    @Override
    public boolean acceptsChildKey(String key) {
        return false;
    }
}
