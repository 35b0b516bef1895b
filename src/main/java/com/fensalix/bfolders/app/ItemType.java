package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.ItemException;
import com.fensalix.db.exceptions.StorageException;

/**
 * Abstracts item display-specific behavior to centralize item type behavior
 * 
 */
public abstract class ItemType {
  /**
   * Key under which ItemTypeRegistry stores this type; it must be unique, since a later
   * registration with the same key replaces the earlier one.
   */
  public abstract String getKey();
  
  /**
   * True when an item of the given type key may be placed inside an item of this type;
   * JournalItemType, for instance, accepts only journal entry keys.
   */
  public abstract boolean acceptsChildKey( String destinationFolderType );
  
  public abstract FormDefinition getForm( Platform platform );

  public abstract String formatTitle(  Transaction t, Object item , DateFormats dateFormats) throws DataException;

  /**
   * Initialize a new item of a particular type.
   */
  abstract void initNew( Transaction t, Object item ) throws StorageException, ItemException;

  /**
   * Indicates the kind of the given item.
   */
  public abstract ItemKind getLoginAidMode( Transaction t, Object item, DateFormats dateFormats ) throws DataException;

}
