package com.fensalix.bfolders.app;

import com.fensalix.bfolders.messages.CMsg;

/**
 * Indicates login aid mode that can be selected, maps keys used in storage to 
 * human readable description.
 *
 */
public enum LoginAidMode {
  
  
  /**
   * The single-letter keys are what storage holds; the labels come from CMsg when the enum is
   * loaded.
   */
  AUTOFILL( "F", CMsg.lookup( "loginAid.autoFill") ),
  AUTOFILLANDSUBMIT( "S", CMsg.lookup( "loginAid.autoFillAndSubmit" ) ),
  ASK( "A", CMsg.lookup( "loginAid.askToFill") ),
  NONE( "N", CMsg.lookup( "loginAid.noAutoFill") );
  
  private String key;
  private String label;
  
  private LoginAidMode( String key, String label ){
    this.key = key;
    this.label = label;
  }
  
  /**
   * Unknown or null keys fall back to ASK.
   */
  public static LoginAidMode fromKey( String key ){
    for( LoginAidMode mode : LoginAidMode.values() ){
      if( mode.key.equals(key) ){
        return mode;
      }
    }
    return ASK;
  }

  public String getKey(){
    return key;
  }
  
  /**
   * Returns the label, so a mode shown in a list reads as text.
   */
  public String toString(){
    return label;
  }
  
}
