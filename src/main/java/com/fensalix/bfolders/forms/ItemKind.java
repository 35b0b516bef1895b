package com.fensalix.bfolders.forms;

/*
    Distinguishes between various item kinds.
 */
public enum ItemKind {

    /**
     * Each constant's ordinal follows this order, so inserting entries shifts the ordinal of every
     * constant after them.
     */
    NONE,

    // General folder kinds that don't map directly to a card or other item types
    B_FOLDERS,              // the bfolders root
    /**
     * Empty and non-empty folders are separate kinds, so a folder's kind changes as its contents
     * change.
     */
    FOLDER_EMPTY,           // a real folder with no child folders or cards
    FOLDER,                 // a real folder with child folders or cards

    NOTE,

    // Cards
    HOME,
    OFFICE_BLOCK,
    BOOKMARK,               // A bookmark
    KEY,
    WEBLOGIN,               // A web login
    BUSINESS_CARD,          // A business card
    CREDIT_CARD,            // A credit card
    CARD,
    CUSTOM_SECTION,

    // Task-specific item kinds
    TASK,
    /**
     * Completed and repeating tasks each have their own kind; TASK_REP_COMPLETE covers both at
     * once.
     */
    TASK_COMPLETE,
    TASK_REP,
    TASK_REP_COMPLETE,
    TASKLIST_EMPTY,
    TASKLIST_INCOMPLETE,
    TASKLIST_COMPLETE,

    // Structured lists of other items.
    SEARCH_VIRTUAL_FOLDER,          // list of search results
    AGENDA_VIRTUAL_FOLDER,          // list of agenda items
    TASK_CONTEXT_VIRTUAL_FOLDER,    // lists tasks for a context

    // Trash can kinds
    TRASH_EMPTY, TRASH_FULL,

    TODAY,

    CONTACT_LIST,


    JOURNAL, JOURNAL_ENTRY, TEMPLATES
}
