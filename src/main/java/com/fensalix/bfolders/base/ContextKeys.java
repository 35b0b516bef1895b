/*
 * Four context-identifier strings. They are compile-time constants, so callers copy them in, and
 * changing one requires recompiling those callers.
 */
package com.fensalix.bfolders.base;

public class ContextKeys {
    public static final String ITEM_LIST_CONTEXT = "com.fensalix.bfolders.itemListContext";
    public static final String FOLDER_TREE_CONTEXT = "com.fensalix.bfolders.folderTreeContext";
    public static final String ITEM_DETAILS_CONTEXT = "com.fensalix.bfolders.itemDetailsContext";
    public static final String DEFAULT_CONTEXT = "com.fensalix.bfolders.default";
}
