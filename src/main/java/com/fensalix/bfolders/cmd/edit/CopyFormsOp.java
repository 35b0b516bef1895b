/*
 * Builds three renderings of the current folder inside a read transaction: a bullet list, an HTML
 * table page and an XML export. It then hands them together to the clipboard. The navigation
 * location is fixed when the op is constructed, so later navigation does not change what is
 * copied.
 */
package com.fensalix.bfolders.cmd.edit;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.forms.BulletListFormatter;
import com.fensalix.bfolders.forms.HtmlUtil;
import com.fensalix.bfolders.forms.TableRenderer;
import com.fensalix.bfolders.forms.XmlItemTransfer;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;

/**
 * This implements copying folders as bullet lists, tables and xml
 * 
 */
public class CopyFormsOp extends ReadOperation {

  private final NavigationState selection;

  /**
   * Initialize the op; the navigation state is captured here
   * 
   * @param holder
   *          source of the current navigation state
   */
  public CopyFormsOp( NavigationSource holder ) {
    selection = holder.getNavigation().currentLocation();
  }

  @Override
  protected void doInReadTransaction(Transaction tx, IProgressMonitor progress) throws Exception {

    Object folder = selection.getFolder();
    // The session from SyncManager supplies the date formats that both renderers use.
    DateFormats dateFormats = SyncManager.getInstance().getSession();

    String bulletList = "" + new BulletListFormatter().formatBulletList(selection, folder, dateFormats, tx);

    String table = "" + new TableRenderer().renderTable(selection, folder, dateFormats, tx);
    String tableHtml = HtmlUtil.page(table);

    // XML
    String xmlText = XmlItemTransfer.documentToString(XmlItemTransfer.exportItems(new Object[] { folder }, tx));

    // ClipboardContents receives the bullet list, the table page and the XML text, in that order.
    app.copyToClipboard(new ClipboardContents(bulletList, tableHtml, xmlText));
  }

}
