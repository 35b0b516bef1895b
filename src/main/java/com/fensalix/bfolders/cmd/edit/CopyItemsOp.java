/*
 * Copies each selected item of the captured navigation location to the clipboard in three forms:
 * plain section text, an HTML page of detail renderings and an XML export of the whole selection.
 * The work runs inside a read transaction, and each item gets its own ObjectBinding, which its two
 * renderers share.
 */
package com.fensalix.bfolders.cmd.edit;

import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.binding.ObjectBinding;
import com.fensalix.bfolders.forms.HtmlDetailRenderer;
import com.fensalix.bfolders.forms.HtmlUtil;
import com.fensalix.bfolders.forms.SectionListFormatter;
import com.fensalix.bfolders.forms.XmlItemTransfer;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;

/**
 * This implements copying folder items as bullet lists
 * 
 */
public class CopyItemsOp extends ReadOperation {

  /**
   * Stays DESKTOP because nothing in this class reassigns it, so both renderers always format for
   * that platform.
   */
  private Platform             displayMode = Platform.DESKTOP;
  private final NavigationState selection;

  /**
   * Initialize the op; the navigation state is captured here
   * 
   * @param holder
   *          source of the current navigation state
   */
  public CopyItemsOp( NavigationSource holder ) {
    selection = holder.getNavigation().currentLocation();
  }

  @Override
  protected void doInReadTransaction(Transaction tx, IProgressMonitor progress) throws Exception {

    Object[] objects = selection.getSelection();
    DateFormats dateFormats = SyncManager.getInstance().getSession();

    // HTML version
    String bulletList = "";
    String sharedText = "";
    // Texts are concatenated in selection order; an empty selection leaves both strings empty.
    for (Object object : objects) {
      ObjectBinding binding = new ObjectBinding(app, object, false);
      sharedText += new SectionListFormatter(binding, app, displayMode).renderText(object, dateFormats, tx);
      bulletList += new HtmlDetailRenderer(binding, app, displayMode).renderHtml(object, dateFormats, tx);
    }

    String bulletListHtml = HtmlUtil.page(bulletList);

    // XML
    String xmlText = XmlItemTransfer.documentToString(XmlItemTransfer.exportItems(objects, tx));

    // The texts go to ClipboardContents in the order plain text, HTML page, XML; the XML is a
    // single document covering the whole selection array, not one per item.
    app.copyToClipboard(new ClipboardContents(sharedText, bulletListHtml, xmlText));

  }

}
