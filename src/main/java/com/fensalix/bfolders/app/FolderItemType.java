/*
 * Defines the folder item type as one lazily created instance whose form has a single title field.
 * Titles and item kinds compare the item by identity with the root folders item returned by
 * FolderAppInitializer. That root gets a localized fixed title and the B_FOLDERS kind, while other
 * known folders are marked empty or not by counting their children through the transaction.
 * Folders accept any child key except two excluded ones.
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
import com.fensalix.db.exceptions.StorageException;

public class FolderItemType extends TaskFlags {

    public static final String TYPE_ID = "jla:Folder";

    private static TaskFlags instance;

    /**
     * Returns the instance as a TaskFlags, so callers needing FolderItemType members must cast.
     */
    public static TaskFlags getInstance() {
        if (instance==null)
            instance = new FolderItemType();
        return instance;
    }

    private FormDefinition form;

    private FolderItemType() {
        form = new FormDefinition(TYPE_ID, CMsg.lookup("common.folder.name"), true, ItemKind.FOLDER,null,
                new FormElement[] {
                    new SimpleFormField("jlas:title", CMsg.lookup("itemType.titleProperty"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.STRONG)
                }
        );
    }

    @Override
    public String formatTitle(Transaction dbItem, Object item, DateFormats formats) throws DataException {
        // Identity comparison: only the exact root object gets the localized label, and its stored
        // title is not read.
        if (FolderAppInitializer.getFolders(dbItem)==item)
            return CMsg.lookup("folderItemType.folders");
        return dbItem.getPropertyAsText(item,"jlas:title");
    }

    @Override
    public FormDefinition getForm(Platform platform) {
        return form;
    }

    /**
     * Items not known to FolderAppInitializer get null. A known non-root folder with 0 children is
     * FOLDER_EMPTY, and one with any child is FOLDER.
     */
    @Override
    public ItemKind getLoginAidMode(Transaction transaction, Object item, DateFormats formats) throws DataException {
        if (FolderAppInitializer.isKnownItem(item,transaction)) {
            if (FolderAppInitializer.getFolders(transaction) == item)
                return ItemKind.B_FOLDERS;
            else {
                if (transaction.getItems(item).getSize() == 0)
                    return ItemKind.FOLDER_EMPTY;
                else
                    return ItemKind.FOLDER;
            }
        } else {
            return null;
        }
    }

    @Override
    void initNew(Transaction dbItem, Object item) throws StorageException {
    }

    @Override
    public String getKey() {
        return TYPE_ID;
    }

    /**
     * Every key is accepted except jla:TaskContext and jla:CardTemplate, so a null key is
     * accepted.
     */
    @Override
    public boolean acceptsChildKey(String key) {
        return !("jla:TaskContext".equals(key)) && !("jla:CardTemplate".equals(key));
    }
}
