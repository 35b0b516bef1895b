/*
 * Builds a plain-text list for a folder-like item: a heading line for the item, then one bullet
 * line for each child in the data view's sorted order, each line closed by ItemFormatter.NEWLINE.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class BulletListFormatter  {

    private static String BULLET = "\u2022";

    public String formatBulletList(NavigationState state, Object item, DateFormats settings, Transaction ctxt) throws DataException {

        Object[] children = state.getDataView().getSortedItems(item, ctxt);

        // Add the folder
        String text = "";
        // Virtual folders show only their name; every other item goes through ItemFormatter.
        if (item instanceof VirtualFolder) {
            text+=((VirtualFolder)item).getName();
        } else {
            text+= ItemFormatter.formatItem(item, settings, ctxt);
        }
        text+= ItemFormatter.NEWLINE;

        // Add each card in the list
        for (Object child : children) {

            String childText = "";
            if (child instanceof VirtualFolder) {
                childText+=((VirtualFolder)child).getName();
            } else {
                childText+= ItemFormatter.formatItem(child, settings, ctxt);
            }

            // The bullet is right-aligned in a five-character field. A child "Milk" therefore
            // gives four spaces, the bullet, " Milk " and then the newline, so a space is left
            // before it.
            text += String.format("%5s %s %s", BULLET, childText, ItemFormatter.NEWLINE);

        }

        return text;
    }


}
