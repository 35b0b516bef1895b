/*
 * Defines the journal entry item type: a dated entry with a title, a date-and-time field and a
 * notes section. Its form is built once in the private constructor and shared through the
 * singleton, which is created on the first getInstance call. initNew stamps new entries with the
 * current time, and formatTitle puts that time in front of the title.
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
import com.fensalix.bfolders.forms.Visibility;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.ItemException;
import com.fensalix.db.exceptions.StorageException;

import java.util.Calendar;

public class JournalEntryItemType extends ItemType {

  private static JournalEntryItemType instance;
  
  public static final String KEY = "jla:JEntry";
  
  private FormDefinition form;
  
  public static final String TITLE_PROPERTY = "jlas:title";
  public static final String WHEN_PROPERTY = "jla:when";

  private JournalEntryItemType(){
    
    // Title and date fields appear only in edit mode; the title gets strong emphasis, and the
    // notes section closes the form.
    FormElement[] elements = new FormElement[] { 
      new SimpleFormField( 
          TITLE_PROPERTY, CMsg.lookup( "itemType.titleProperty"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.STRONG ),
      new SimpleFormField( 
          WHEN_PROPERTY, CMsg.lookup( "journalEntryItemType.whenProperty"), Visibility.EDIT_MODE_ONLY, FieldType.DATE_AND_TIME ),
      new FormSection( CMsg.lookup( "itemType.notes"), true, ItemKind.NOTE),
      new TextValue( "jla:HasNote" )
      
    };
    
    form = new FormDefinition( 
      "jla:JEntry",
      CMsg.lookup( "journalEntryItemType.journalEntryFormDescriptor"),
      true, 
      ItemKind.JOURNAL_ENTRY, 
      null, 
      elements );
  }
  

  public static JournalEntryItemType getInstance(){
    if( instance == null ){
      instance = new JournalEntryItemType();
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
    
    // With no date the title is returned alone; otherwise the date, formatted by
    // dateFormats.dateFormat, comes first, so an entry titled Trip gives "<formatted date> -
    // Trip".
    Calendar date = t.getPropertyAsDate(item, WHEN_PROPERTY );
    if( date == null ){
      return t.getPropertyAsText(item,TITLE_PROPERTY);
    } else {
    return dateFormats.dateFormat.format(date.getTime())+ " - " + 
           t.getPropertyAsText(item, TITLE_PROPERTY );
    }
  }

  @Override
  public boolean acceptsChildKey(String folderType) {
    // Entries take no children of any type.
    return false;
  }

  @Override
  protected void initNew(Transaction t, Object item) throws StorageException,
      ItemException {
    // Defaults the when property to the current date and time, which formatTitle then shows before
    // the title.
    t.setPropertyAsDate(item, WHEN_PROPERTY , Calendar.getInstance());

  }

  @Override
  public FormDefinition getForm( Platform platform ) {
    return form;
  }

  @Override
  public ItemKind getLoginAidMode(Transaction t, Object item, DateFormats dateFormats)
      throws StorageException {
    // The kind is the same for every journal entry; neither the item nor the formats are read.
    return ItemKind.JOURNAL_ENTRY;
  }

}
