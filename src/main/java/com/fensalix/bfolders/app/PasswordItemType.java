/*
 * Defines the login item type, with fields for title, location, user name and password, a login
 * aid field that depends on the platform, five custom fields and a notes section. The form is
 * built lazily by getForm because the login aid field's property key depends on the platform.
 * getLoginAidMode reads the stored location to tell a web login from a plain key.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.CustomField;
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
import com.fensalix.db.exceptions.StorageException;

/**
 * Item Type for Password/Login information
 * 
 */
public class PasswordItemType extends ItemType {
  
  public static final String KEY = "jla:Password";
  public static final String USER_PROPERTY = "jlas:user";
  public static final String PASS_PROPERTY = "jlas:pass";
  public static final String TITLE_PROPERTY = "jlas:title";
  public static final String LOCATION_PROPERTY = "jlas:location";
  /**
   * Property keys for the login aid setting, chosen by getAutoFillKey: LAD_KEY on the desktop and
   * LAA_KEY on any other platform.
   */
  private static final String LAD_KEY = "jla:lad";
  private static final String LAA_KEY = "jla:laa";

  
  private static PasswordItemType instance;
  
  private FormDefinition form;
  
  private PasswordItemType(){
    
  }
  
  /**
   * Called from getForm only while form is still null; the login aid field's key comes from
   * getAutoFillKey for the given platform.
   */
  private void buildForm( Platform platform ){
    FormElement [] elements = new FormElement[] { 
        new SimpleFormField( TITLE_PROPERTY, CMsg.lookup( "itemType.titleProperty"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.STRONG ),
        new SimpleFormField( LOCATION_PROPERTY, CMsg.lookup( "itemType.locationProperty"), Visibility.EDIT_MODE_ONLY, FieldType.URI_UNC ),
        new SimpleFormField( USER_PROPERTY, CMsg.lookup( "passwordItemType.username" ), Visibility.ALWAYS, FieldType.TEXT ), 
        new SimpleFormField( PASS_PROPERTY, CMsg.lookup( "itemType.password" ), Visibility.ALWAYS, FieldType.PASSWORD ), 
        new SimpleFormField( getAutoFillKey(platform) , CMsg.lookup( "loginAid.autoFill" ), Visibility.ALWAYS, FieldType.LOGIN_AID ),
        new FormSection( CMsg.lookup( "itemType.custom"), false, ItemKind.CUSTOM_SECTION),
        new CustomField( "1" ),
        new CustomField( "2" ),
        new CustomField( "3" ),
        new CustomField( "4" ),
        new CustomField( "5" ),
        new FormSection( CMsg.lookup( "itemType.notes"), true, ItemKind.NOTE),
        new TextValue( "jla:HasNote" )
        };
    form = new FormDefinition( 
      "jla:Password",
      CMsg.lookup( "passwordItemType.loginFormDescriptor"),
      true, 
      ItemKind.KEY, 
      null, 
      elements );
  }
  
  
  /**
   * DESKTOP maps to jla:lad, while ANDROID and any other value, null included, map to jla:laa.
   */
  static public String getAutoFillKey( Platform platform ){
    if( platform == Platform.DESKTOP ){
      return LAD_KEY;
    } else {
      return LAA_KEY;
    }
  }
  
  public static PasswordItemType getInstance(){
    if( instance == null ){
      instance = new PasswordItemType();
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
    return t.getPropertyAsText(item,TITLE_PROPERTY);
  }

  @Override
  public boolean acceptsChildKey(String folderType) {
    return false;
  }

  @Override
  void initNew(Transaction t, Object item) throws StorageException {
  }

  @Override
  public FormDefinition getForm( Platform platform ) {
    // The form is built once with the platform of the first call; later calls return that same
    // form whatever platform they pass.
    if( form == null ){
      buildForm( platform );
    }
    return form;
  }

  @Override
  public ItemKind getLoginAidMode(Transaction t, Object item, DateFormats dateFormats) throws DataException{
    String val = t.getPropertyAsText( item, LOCATION_PROPERTY );
    // Any dot in the location marks a web login, so "a.b" gives WEBLOGIN while "server" gives KEY.
    if( val.indexOf(".") > -1 ){
      return ItemKind.WEBLOGIN;
    } else {
      return ItemKind.KEY;
    }
  }
}
