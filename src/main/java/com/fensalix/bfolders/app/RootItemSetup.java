/*
 * Creates or updates fixed items directly under the store's root item, inside a transaction the
 * caller supplies. Each ensure method looks its item up by name and adds it only when that lookup
 * throws PathNotFoundException, so a repeated call leaves an existing item alone. New items get
 * unique IDs built from fixed UUID strings, so every store gets the same IDs for them. Three
 * methods also write jla:ver on the jla:folders item (2, 3 and 4), so the last of them called
 * decides the stored value.
 */
package com.fensalix.bfolders.app;

import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.ItemException;
import com.fensalix.db.exceptions.PathNotFoundException;
import com.fensalix.db.exceptions.StorageException;

class RootItemSetup {
    /**
     * Changing one of these strings would give items created afterwards a different ID from those
     * created before.
     */
    private static final String SETUP_LOCATION = "c85ccc3f-2ea1-4a5a-ba71-cb0c98fb9d3c";
    private static final String SETUP_FOLDERS = "0ff2f1e0-85fd-471c-8192-02e2708f4325";
    private static final String SETUP_TRASH = "83c1ca42-83e3-40ef-8626-20e366043aeb";
    private static final String SETUP_TASK_CONTEXTS = "9a659080-a7c7-42e0-a0f0-2be97d58272e";
    private static final String SETUP_CARD_TEMPLATES = "eedba787-c187-4f07-a5be-d1897237cde4";

    public static void ensureCardTemplateList(Transaction txn) throws DataException {
        Object root = txn.getRootItem();
        try {
            txn.getItemByName(root, "jla:cardTemplateList");
        } catch (PathNotFoundException e) {
            // Stock templates are created only together with a newly added list, never when the
            // list already exists.
            txn.addItem(root, "jla:CardTemplateList", "jla:cardTemplateList", UniqueID.createFromUUIDString(SETUP_CARD_TEMPLATES));
            // do this so that card templates are set up correctly.
            FolderAppInitializer.createStockTemplates(txn);
        }
    }

    static void ensureLocation(Transaction txn) throws DataException {
        Object root = txn.getRootItem();
        try {
            txn.getItemByName(root, "jla:location");
        } catch (PathNotFoundException e) {
            // The location item is added with a null type, unlike the other setup items.
            txn.addItem(root, null, "jla:location", UniqueID.createFromUUIDString(SETUP_LOCATION));
        }
    }

    /**
     * Read-only form of the ensureLocation lookup: returns true only when the name lookup throws
     * PathNotFoundException, and any other DataException propagates.
     */
    public static boolean isLocationMissing(Transaction txn) throws DataException {
        Object root = txn.getRootItem();
        try {
            txn.getItemByName(root, "jla:location");
            return false;
        } catch (PathNotFoundException e) {
            return true;
        }
    }

    public static boolean isCardTemplateListMissing(Transaction txn) throws DataException {
        Object root = txn.getRootItem();
        try {
            txn.getItemByName(root, "jla:cardTemplateList");
            return false;
        } catch (PathNotFoundException e) {
            return true;
        }
    }

    static void ensureTaskContextList(Transaction txn) throws DataException {
        Object root = txn.getRootItem();
        try {
            txn.getItemByName(root, "jla:taskContextList");
        } catch (PathNotFoundException e) {
            txn.addItem(root, "jla:TaskContextList", "jla:taskContextList", UniqueID.createFromUUIDString(SETUP_TASK_CONTEXTS));
        }

        // Runs whether or not the list was just added, so each call stores 3 even if a later step
        // had already stored 4. The jla:folders item must already exist.
        Object folders = txn.getItemByName(root, "jla:folders");
        txn.setPropertyAsLong(folders, "jla:ver", 3L);

    }

    static void ensureTrash(Transaction txn) throws DataException {
        Object root = txn.getRootItem();
        try {
            txn.getItemByName(root, "jla:trash");
        } catch (PathNotFoundException e) {
            txn.addItem(root, "jla:Trash", "jla:trash", UniqueID.createFromUUIDString(SETUP_TRASH));
        }

        Object folders = txn.getItemByName(root, "jla:folders");
        txn.setPropertyAsLong(folders, "jla:ver", 4L);

    }

    static void ensureFolders(Transaction txn) throws StorageException, ItemException {
        Object root = txn.getRootItem();
        Object folders = txn.getItemByName(root, "jla:folders");
        // This method does not create the folders item, so it must already exist. Its unique ID is
        // overwritten with the fixed one.
        txn.setUniqueID(folders, UniqueID.createFromUUIDString(SETUP_FOLDERS));
        txn.setPropertyAsLong(folders, "jla:ver", 2L);
    }
}
