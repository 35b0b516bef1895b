package com.fensalix.bfolders.imp.csv;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.nio.charset.Charset;
import java.util.List;

/**
 * A CSV contact importer for records of 42 fields.
 */
public class CsvContactImporter extends AbstractCsvContactImporter
{

    public CsvContactImporter(Charset charset, DateFormats dateFormat) {
        super(charset, dateFormat);
    }

    /**
     * Appends <code>value</code> if its length is > 0, along with <code>key</code> and a separator.
     * 
     * @param dest
     *            Destination buffer
     * @param key
     *            Key describing field
     * @param value
     *            Field's value
     */
    private void appendLabeled(StringBuffer dest, String key, String value) {
        if (value.length() > 0) {

            if (dest.length() > 0) {
                dest.append('\n');
            }

            dest.append(key);
            dest.append(": ");
            dest.append(value);
        }
    }

    /**
     * Converts all newline conventions in <code>fields</code> to '\n'
     * 
     * @param fields
     */
    private void normalizeNewlines(List<String> fields) {

        String data;

        for (int i = 0; i < fields.size(); i++) {

            data = fields.get(i);

            // Shift all newline conventions over to unix
            data = data.replace("\r\r\n", "\n");
            data = data.replace("\r\n", "\n"); // windows
            data = data.replace('\r', '\n'); // mac
            data = data.replace('\u000b', '\n'); // Vertical tabs become newlines

            fields.set(i, data);
        }
    }

    /**
     * Builds name string from first name & last name field contents
     * 
     * @param fields
     *            parsed data
     */
    private String buildName(List<String> fields) {

        StringBuffer name = new StringBuffer();

        // Format name
        String first = fields.get(1);
        if (first.length() > 0) {
            name.append(first);
            name.append(" ");
        }

        String last = (String) fields.get(0);
        if (last.length() > 0) {
            name.append(last);
            name.append(" ");
        }

        return name.toString().trim();
    }

    /**
     * Builds address string from csv record field data.
     * 
     * @param fields
     */
    private String buildHomeAddress(List<String> fields) {

        StringBuffer address = new StringBuffer();

        String streetAddr = fields.get(23);
        if (streetAddr.length() > 0) {
            address.append(streetAddr);
        }

        streetAddr = fields.get(24);
        if (streetAddr.length() > 0) {

            if (address.length() > 0) {
                address.append('\n');
            }

            address.append(streetAddr);
        }

        String city = fields.get(25);
        if (city.length() > 0) {
            address.append(", ");
            address.append(city);
        }

        String state = fields.get(26);
        if (state.length() > 0) {
            address.append(' ');
            address.append(state);
        }

        String zip = fields.get(27);
        if (zip.length() > 0) {
            if (address.length() > 0) {
                address.append('\n');
            }

            address.append(zip);
        }

        return address.toString();
    }

    /**
     * @param fields
     */
    private String buildNotes(List<String> fields) {

        StringBuffer notes = new StringBuffer();

        String note = fields.get(18);
        if (note.length() > 0) {
            notes.append(note);
        }

        appendLabeled(notes, "Other address", buildOtherAddress(fields));
        appendLabeled(notes, "Main", fields.get(8));
        appendLabeled(notes, "Birthday", fields.get(34));
        appendLabeled(notes, "Other", fields.get(21));
        appendLabeled(notes, "IM 1", fields.get(35));
        appendLabeled(notes, "IM 2", fields.get(36));
        appendLabeled(notes, "Custom 1", fields.get(14));
        appendLabeled(notes, "Custom 2", fields.get(15));
        appendLabeled(notes, "Custom 3", fields.get(16));
        appendLabeled(notes, "Custom 4", fields.get(17));
        appendLabeled(notes, "Custom 5", fields.get(37));
        appendLabeled(notes, "Custom 6", fields.get(38));
        appendLabeled(notes, "Custom 7", fields.get(39));
        appendLabeled(notes, "Custom 8", fields.get(40));
        appendLabeled(notes, "Custom 9", fields.get(41));

        return notes.toString();
    }

    /**
     * @param fields
     */
    private String buildOtherAddress(List<String> fields) {

        StringBuffer address = new StringBuffer();

        String streetAddr = fields.get(28);
        if (streetAddr.length() > 0) {
            address.append(streetAddr);
        }

        streetAddr = fields.get(29);
        if (streetAddr.length() > 0) {

            if (address.length() > 0) {
                address.append('\n');
            }

            address.append(streetAddr);
        }

        String city = fields.get(30);
        if (city.length() > 0) {
            address.append(", ");
            address.append(city);
        }

        String state = fields.get(31);
        if (state.length() > 0) {
            address.append(' ');
            address.append(state);
        }

        String zip = fields.get(32);
        if (zip.length() > 0) {
            if (address.length() > 0) {
                address.append('\n');
            }

            address.append(zip);
        }

        return address.toString();
    }

    private String buildWorkAddress(List<String> fields) {

        StringBuffer address = new StringBuffer();

        String streetAddr = fields.get(9);
        if (streetAddr.length() > 0) {
            address.append(streetAddr);
        }

        streetAddr = fields.get(10);
        if (streetAddr.length() > 0) {

            if (address.length() > 0) {
                address.append('\n');
            }

            address.append(streetAddr);
        }

        String city = fields.get(11);
        if (city.length() > 0) {
            address.append(", ");
            address.append(city);
        }

        String state = fields.get(12);
        if (state.length() > 0) {
            address.append(' ');
            address.append(state);
        }

        String zip = fields.get(13);
        if (zip.length() > 0) {
            if (address.length() > 0) {
                address.append('\n');
            }

            address.append(zip);
        }

        return address.toString();
    }

    private void setPropertyIfPresent(Object contact, String propName, String value, Transaction txn)
            throws DataException {

        // Empty values are skipped
        if (value == null || value.length() > 0) {
        	txn.setPropertyAsString(contact, propName, value);
        }
    }

    /**
     * Imports one contact record below <code>root</code>.
     * 
     * @param root
     * @param fields
     */
    @Override
    protected void importRecord(Object root, List<String> fields, Transaction txn) throws DataFormatException,
    DataException {

        normalizeNewlines(fields);

        if (fields.size() != 42) {
            throw new DataFormatException();
        }

        Object address = resolvePath(root, fields.get(20), "jla:ContactList", txn);

        // Create contact
        Object contact = txn.addItem(address, "jla:Contact");

        // Form fields
        setPropertyIfPresent(contact, "jlas:name", buildName(fields), txn);
        setPropertyIfPresent(contact, "jlas:email", fields.get(6), txn);
        setPropertyIfPresent(contact, "jlas:telcell", fields.get(7), txn);

        setPropertyIfPresent(contact, "jlas:org", fields.get(3), txn);
        setPropertyIfPresent(contact, "jlas:jtitle", fields.get(2), txn);

        setPropertyIfPresent(contact, "jlas:url", fields.get(33), txn);

        setPropertyIfPresent(contact, "jlas:telwork", fields.get(4), txn);
        setPropertyIfPresent(contact, "jlas:faxwork", fields.get(22), txn);

        setPropertyIfPresent(contact, "jlas:adrwork", buildWorkAddress(fields), txn);

        setPropertyIfPresent(contact, "jlas:telhome", fields.get(5), txn);
        setPropertyIfPresent(contact, "jlas:adrhome", buildHomeAddress(fields), txn);

        // Custom fields
        importCustomField(contact, fields, 8, "Main", txn);
        importCustomField(contact, fields, 21, "Other", txn);
        importCustomField(contact, fields, 35, "IM 1", txn);
        importCustomField(contact, fields, 36, "IM 2", txn);
        importCustomField(contact, fields, 14, "Custom 1", txn);
        importCustomField(contact, fields, 15, "Custom 2", txn);
        importCustomField(contact, fields, 16, "Custom 3", txn);
        importCustomField(contact, fields, 17, "Custom 4", txn);
        importCustomField(contact, fields, 37, "Custom 5", txn);
        importCustomField(contact, fields, 38, "Custom 6", txn);
        importCustomField(contact, fields, 39, "Custom 7", txn);
        importCustomField(contact, fields, 40, "Custom 8", txn);
        importCustomField(contact, fields, 41, "Custom 9", txn);

        // Combine left overs into notes field
        String note = buildNotes(fields);
        if (note.length() > 0) {

        	txn.setPropertyAsString(contact, "jlas:note", note);

        	txn.addMixin(contact, "jla:HasNote");
        }
    }
}
