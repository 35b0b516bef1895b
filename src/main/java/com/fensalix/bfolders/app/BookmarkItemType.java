/*
 * Describes the bookmark item type. A lazily created single instance builds one form definition in
 * its constructor and returns it for every platform. The form shows the title and location fields
 * only in edit mode, followed by a notes section. Bookmarks accept no children, store nothing
 * extra when created, always report the BOOKMARK kind, and use their stored title text as the
 * display title.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.forms.FormSection;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.forms.SimpleFormField;
import com.fensalix.bfolders.forms.TextValue;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

public class BookmarkItemType extends ItemType {

    /**
     * Type key returned by getKey and given to the form definition as its type.
     */
    public final static String BOOKMARK_TYPE = "jla:Bookmark";

    public final static String TITLE_PROPERTY = "jlas:title";
    public final static String LOCATION_PROPERTY = "jlas:location";

    private static BookmarkItemType instance;
    private FormDefinition form;

    private BookmarkItemType() {

        // The fields reach the form in this order, and the notes section is followed by a text
        // value bound to the jla:HasNote name.
        FormElement[] fields = {
                new SimpleFormField(TITLE_PROPERTY, CMsg.lookup("itemType.titleProperty"), com.fensalix.bfolders.forms.Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.STRONG),
                new SimpleFormField(LOCATION_PROPERTY, CMsg.lookup("itemType.locationProperty"), com.fensalix.bfolders.forms.Visibility.EDIT_MODE_ONLY, FieldType.URI_UNC),
                new FormSection(CMsg.lookup("itemType.notes"), true, ItemKind.NOTE),
                new TextValue("jla:HasNote"),
        };

        form = new FormDefinition(BOOKMARK_TYPE, CMsg.lookup("bookmarkItemType.bookmarkFormDescriptor"), true, ItemKind.BOOKMARK, null, fields);
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the form
     * is built only once.
     */
    public static BookmarkItemType getInstance() {
        if (instance == null) {
            instance = new BookmarkItemType();
        }
        return instance;
    }

    @Override
    public String getKey() {
        return BOOKMARK_TYPE;
    }

    /**
     * Bookmarks need no default properties, so a new item is left as it was added.
     */
    @Override
    void initNew(Transaction txn, Object item) throws StorageException {
    }

    @Override
    public boolean acceptsChildKey(String itemType) {
        return false;
    }

    @Override
    public ItemKind getLoginAidMode(Transaction txn, Object item, DateFormats dateFormats) throws StorageException {
        return ItemKind.BOOKMARK;
    }

    /**
     * A bookmark's display title is the raw text of its jlas:title property, and dateFormats is
     * not used.
     */
    @Override
    public String formatTitle(Transaction txn, Object item, DateFormats dateFormats) throws DataException {
        return txn.getPropertyAsText(item, TITLE_PROPERTY);
    }

    @Override
    public FormDefinition getForm(Platform platform) {
        return form;
    }
}
