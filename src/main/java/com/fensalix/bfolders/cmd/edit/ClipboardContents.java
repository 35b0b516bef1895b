package com.fensalix.bfolders.cmd.edit;

/**
 * What a copy puts on the clipboard, in three flavours: plain text, an HTML page and the items as
 * XML.
 */
public class ClipboardContents {

  public final String text;
  public final String html;
  public final String xml;

  public ClipboardContents( String text, String html, String xml ) {
    this.text = text;
    this.html = html;
    this.xml = xml;
  }

}
