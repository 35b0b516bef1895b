/*
 * Imports a sectioned CSV file row by row, each data row becoming one item. importRecord keeps the
 * current section title and whether its header row has passed in two fields, so rows must reach
 * one instance in file order. Each data row takes an item type, a fixed column list and a count of
 * custom label/value pairs from its section. checkRow then checks its length, and the item is
 * added under the folder path named in its last column.
 */
package com.fensalix.bfolders.imp.csv;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.bfolders.imp.dsv.DsvImporter;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.nio.charset.Charset;
import java.util.List;

public class BfoldersCsvImporter extends DsvImporter
{
    /**
     * Titles must match these strings exactly, colon and case included; rows under any other title
     * are ignored.
     */
    private static final String contactsLabel = "Contacts:";
    private static final String creditCardsLabel = "Credit cards:";
    private static final String loginsLabel = "Logins:";
    private static final String bookmarksLabel = "Bookmarks:";
    private static final String notesLabel = "Notes:";
    private static final String cardsLabel = "Cards:";

    /**
     * Title from the last one-field row; it stays set for every later row until the next title.
     */
    String sectionName;
    /**
     * False right after a title, so the next row is taken as the header and dropped.
     */
    boolean inSection;

    public BfoldersCsvImporter(DateFormats dateFormat) {
        // The charset is fixed at UTF-8 here, while the contact importers take it as a parameter.
        super(Charset.forName("UTF-8"), dateFormat, new CsvRecordParser());
    }

    // Columns of each section as CsvExporter writes them, before its custom label/value pairs
    private static final String[] contactProperties = { "jlas:name", "jlas:email", "jlas:telcell", "jlas:org",
            "jlas:jtitle", "jlas:url", "jlas:telwork", "jlas:telwork2", "jlas:faxwork", "jlas:adrwork",
            "jlas:telhome", "jlas:adrhome" };
    private static final String[] creditCardProperties = { "jlas:title", "jlas:brand", "jlas:bank", "jlas:number",
            "jlas:holder", "jla:expiry", "jlas:code", "jlas:pin", "jlas:pass", "jlas:tel" };
    private static final String[] loginProperties = { "jlas:title", "jlas:location", "jlas:user", "jlas:pass" };
    private static final String[] bookmarkProperties = { "jlas:title", "jlas:location" };
    /**
     * Notes have no fixed columns: a row holds just the note and the folder path.
     */
    private static final String[] noteProperties = {};
    /**
     * Cards have one title column followed by ten custom pairs.
     */
    private static final String[] cardProperties = { "jlas:title" };

    /**
     * A row of one field is a section title ("Contacts:"); the row after it is the section's
     * header. Each later row becomes one item: the section's columns, its custom label/value
     * pairs, then the note and the folder path. Sections without a label here (Tasks:, Journal
     * entries:) are skipped.
     */
    @Override
    protected void importRecord(Object root, List<String> record, Transaction txn) throws DataFormatException, DataException {
        if (record.size() == 1) {
            sectionName = record.get(0);
            inSection = false;
            return;
        }
        if (!inSection) {
            inSection = true;
            return;
        }

        String type;
        String[] properties;
        int customFields;
        if (contactsLabel.equals(sectionName)) {
            type = "jla:Contact"; properties = contactProperties; customFields = 5;
        } else if (creditCardsLabel.equals(sectionName)) {
            type = "jla:CreditCard"; properties = creditCardProperties; customFields = 5;
        } else if (loginsLabel.equals(sectionName)) {
            type = "jla:Password"; properties = loginProperties; customFields = 5;
        } else if (bookmarksLabel.equals(sectionName)) {
            type = "jla:Bookmark"; properties = bookmarkProperties; customFields = 0;
        } else if (notesLabel.equals(sectionName)) {
            type = "jla:Note"; properties = noteProperties; customFields = 0;
        } else if (cardsLabel.equals(sectionName)) {
            type = "jla:Card"; properties = cardProperties; customFields = 10;
        } else {
            // Rows of unknown sections are dropped without any column check.
            return;
        }

        // The layout is the fixed columns, then two per pair, then the note, then the path. For
        // Contacts, 12 + 2*5 = 22, so the note is column 22, the path is column 23, and a row
        // needs 24 fields. For Notes, 0 + 0 puts the note at 0 and the path at 1.
        int noteColumn = properties.length + 2 * customFields;
        checkRow(root, record, 0, noteColumn + 1);

        // The path is resolved under root with jla:Folder as the folder type before the item is
        // added to it.
        Object folder = resolvePath(root, record.get(noteColumn + 1), "jla:Folder", txn);
        Object item = txn.addItem(folder, type);
        for (int i = 0; i < properties.length; i++) {
            // Empty columns are skipped, so the item gets no property for them.
            if (record.get(i).length() > 0) {
                txn.setPropertyAsString(item, properties[i], record.get(i));
            }
        }
        // Pair f sits at columns properties.length + 2f and the one after it. A pair is kept when
        // either half is non-empty, as a CustomField named by its 1-based number. For example,
        // Logins pair 0 at columns 4 and 5 becomes field "1".
        for (int f = 0; f < customFields; f++) {
            String label = record.get(properties.length + 2 * f);
            String value = record.get(properties.length + 2 * f + 1);
            if (label.length() > 0 || value.length() > 0) {
                CustomField field = new CustomField(String.valueOf(f + 1));
                field.setValueText(label, txn, item);
                field.setValue(value, txn, item);
            }
        }
        String note = record.get(noteColumn);
        if (note.length() > 0) {
            txn.setPropertyAsString(item, "jlas:note", note);
            // Only item types other than jla:Note get the jla:HasNote mixin alongside jlas:note.
            if (!"jla:Note".equals(type)) {
                txn.addMixin(item, "jla:HasNote");
            }
        }
    }

    /**
     * Throws when the row does not hold exactly the columns firstColumn to lastColumn of its
     * section.
     */
    private void checkRow(Object item, List<String> row, int firstColumn, int lastColumn) throws ValueFormatException {
        // The expected count is lastColumn - firstColumn + 1; for example, 0 to 23 gives 24. A
        // short or long row throws, naming the section.
        if (row.size() != lastColumn - firstColumn + 1) {
            throw new ValueFormatException(sectionName + " row has " + row.size() + " columns, "
                    + (lastColumn - firstColumn + 1) + " expected");
        }
    }

}
