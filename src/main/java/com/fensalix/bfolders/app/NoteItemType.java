/*
 * Defines the note item type on top of NotesItemType, overriding its key, title, form and kind.
 * Its form passes no element list and names jla:HasNote, and the title comes from the note text
 * itself rather than from a separate title property.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

public class NoteItemType extends NotesItemType {
  
  public static final String NOTE_KEY = "jla:Note"; 

  private static NoteItemType instance3;
  
  private FormDefinition form2 = new FormDefinition( 
      NOTE_KEY, 
      CMsg.lookup( "noteItemType.note"),
      false, 
      ItemKind.NOTE, 
      "jla:HasNote", 
      null );
  

  private NoteItemType(){
  }

  /**
   * The registry registers the note type through this method, so the type is stored under
   * jla:Note.
   */
  public static NoteItemType getInstance3(){
    if( instance3 == null ){
      instance3 = new NoteItemType();
    }
    return instance3;
  }

  @Override
  public String getKey() {
    return NOTE_KEY;
  }

  @Override
  public String formatTitle(Transaction t, Object item, DateFormats dateFormats)
      throws DataException {
     // The raw jlas:note text passes through NoteTextUtils.toDisplayText before it is used as the
     // title.
     return NoteTextUtils.toDisplayText( t.getPropertyAsText(item,"jlas:note") );
  }

  @Override
  void initNew(Transaction t, Object item) throws StorageException {
  }

  @Override
  public FormDefinition getForm( Platform platform ) {
    return form2;
  }

  @Override
  public ItemKind getLoginAidMode(Transaction t, Object item, DateFormats dateFormats) throws StorageException{
    return ItemKind.NOTE ;
  }

}
