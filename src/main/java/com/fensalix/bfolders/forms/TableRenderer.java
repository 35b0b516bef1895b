/*
 * Renders an item and its children as a borderless HTML table: a header row for the item, a rule
 * row, then one row per child in the data view's sorted order. A line break follows the table.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.io.IOException;

public class TableRenderer {

    private String separatorRow() {
        // The rule cell spans two columns so it covers both the icon cell and the text cell of the
        // other rows.
        return HtmlUtil.elementNoAttrs(HtmlUtil.element(HtmlUtil.elementNoAttrs("", HtmlUtil.TAG_HR, false), HtmlUtil.TAG_TD, "Colspan=\"2\"" , true), HtmlUtil.TAG_TR, true);
    }

    /**
     * Each row holds the item's icon cell and its escaped name or formatted text. Header rows use
     * a left-aligned TH instead of TD.
     */
    private String renderRow(Object obj, DateFormats settings, Transaction ctxt, boolean header) throws IOException, DataException {
        String text;
        if (obj instanceof VirtualFolder) {
            text = HtmlUtil.escape(((VirtualFolder)obj).getName());
        } else {
            text = HtmlUtil.escape(ItemFormatter.formatItem(obj, settings, ctxt));
        }
        String row = "";
        row += HtmlUtil.elementNoAttrs(HtmlUtil.imageTag(obj, settings, ctxt), HtmlUtil.TAG_TD, true);

        if (header) {
            row+= HtmlUtil.element(text, HtmlUtil.TAG_TH, "Align=\"left\"", true);
        } else {
            row+= HtmlUtil.elementNoAttrs(text, HtmlUtil.TAG_TD, true);
        }

        row = HtmlUtil.elementNoAttrs(row, HtmlUtil.TAG_TR, true);

        return row;
    }

    public String renderTable(NavigationState state, Object item, DateFormats settings, Transaction ctxt) throws DataException, IOException {

        Object[] children= state.getDataView().getSortedItems(item, ctxt);

        String text = "";
        text+= renderRow(item, settings, ctxt, true);

        text+= separatorRow();

        for(Object child : children) {
            text+=renderRow(child, settings, ctxt, false);
        }

        text = HtmlUtil.element(text, HtmlUtil.TAG_TABLE, "Border = \"0px\"", true);
        text += HtmlUtil.lineBreak();
        return text;
    }


}
