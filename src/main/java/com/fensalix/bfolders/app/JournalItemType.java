/*
 * Defines the journal item type, a container whose only form field is its title and whose children
 * are journal entries. The form is built once in the private constructor and shared through the
 * singleton, which is created on the first getInstance call. New journals get no initial values.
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

/**
 * Item type for Journals
 * 
 */
public class JournalItemType extends ItemType {
  
  private static JournalItemType instance;
  
  public static final String KEY = "jla:Journal";
  
  FormDefinition form;
  
  private JournalItemType(){
    // The title field shows only in edit mode and carries strong emphasis.
    FormElement [] elements = new FormElement[]{ 
        new SimpleFormField( "jlas:title", CMsg.lookup( "itemType.titleProperty"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.STRONG )
    }; 
    
    form = new FormDefinition( 
        KEY, 
        CMsg.lookup( "journalItemType.journalFormDescriptor"),
        true, 
        ItemKind.JOURNAL, 
        null, 
        elements );
  }
  
  public static JournalItemType getInstance(){
    if( instance == null ){
      instance = new JournalItemType();
    }
    return instance;
  }

  @Override
  public String getKey() {
    return KEY;
  }

  @Override
  public String formatTitle(Transaction t, Object item, DateFormats dateFormats)
      throws DataException {
    // Reads the same jlas:title property that the form edits, with no date prefix.
    return t.getPropertyAsText(item, "jlas:title" );
  }

  @Override
  public boolean acceptsChildKey(String folderType) {
    // Only the journal entry key is accepted, so a journal can hold entries but not other
    // journals, notes or passwords.
    return JournalEntryItemType.KEY.equals( folderType );
  }

  @Override
  void initNew(Transaction t, Object item) throws StorageException {
    // nothing to initialize
  }

  @Override
  public FormDefinition getForm( Platform platform ) {
    return form;
  }

  @Override
  public ItemKind getLoginAidMode(Transaction t, Object item, DateFormats dateFormats)
      throws StorageException {
    // The kind is fixed and does not depend on the item's contents.
    return ItemKind.JOURNAL;
  }
}
