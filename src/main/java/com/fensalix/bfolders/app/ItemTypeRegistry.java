/*
 * Maps each item type's key to its singleton so callers can look a type up by the key stored with
 * an item. The static block registers the built-in types when the class is first loaded, before
 * any lookup can run.
 */
package com.fensalix.bfolders.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages list of available item types.
 * 
 */
public class ItemTypeRegistry {
  /**
   * Keyed by each type's getKey(); if two types return the same key, the one registered later
   * replaces the earlier one.
   */
  private static Map<String, ItemType> itemTypes = new HashMap<String, ItemType>();
  
  static {
    register( BookmarkItemType.getInstance() );
    register( CardItemType.getInstance() );
    register( ContactItemType.getInstance());
    register( CreditCardItemType.getInstance() );
    register( FolderItemType.getInstance() );
    register( NoteItemType.getInstance3() );
    register( PasswordItemType.getInstance() );
    register( TaskItemType.getInstance());
    register( TaskListItemType.getInstance());
    register( TaskContextItemType.getInstance());
    register( TaskContextListItemType.getInstance());
    register( TrashItemType.getInstance());
    register( ContactListItemType.getInstance());
    register( JournalItemType.getInstance());
    register( JournalEntryItemType.getInstance());
    register( CardTemplateItemType.getInstance());
    register( CardTemplateListItemType.getInstance());
    register( NotesItemType.getInstance());
  }
  
  /**
   * Returns null for any key that no registered type reports.
   */
  public static ItemType getItemType( String key ){
    return itemTypes.get( key );
  }
  
  private static void register( ItemType itemType ){
    itemTypes.put( itemType.getKey(), itemType );
  }
}
