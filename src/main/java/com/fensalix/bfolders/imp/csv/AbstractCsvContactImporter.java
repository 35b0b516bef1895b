/*
 * Shared base for the CSV contact importers: it builds a DsvImporter around a CsvRecordParser, and
 * its importCustomField moves one non-empty column of a record into a custom field on the contact.
 */
package com.fensalix.bfolders.imp.csv;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.imp.dsv.DsvImporter;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.nio.charset.Charset;
import java.util.List;

public abstract class AbstractCsvContactImporter extends DsvImporter
{

    protected AbstractCsvContactImporter(Charset charset, DateFormats dateFormat) {
        super(charset, dateFormat, new CsvRecordParser());
    }

    protected void importCustomField(Object contact, List<String> fields, int index, String name, Transaction txn)
            throws DataException {

        String data = fields.get(index);
        if (data == null || data.length() == 0) {
            return;
        }

        CustomField field = createUniqueEntry(contact, txn);
        // Nothing is written when createUniqueEntry yields null; otherwise the column is blanked
        // afterwards, so the notes builders run later in the subclasses skip it instead of copying
        // the value a second time.
        if (field != null) {

            field.setValueText(name, txn, contact);
            field.setValue(data, txn, contact);

            // Clear contents
            fields.set(index, "");
        }
    }
}
