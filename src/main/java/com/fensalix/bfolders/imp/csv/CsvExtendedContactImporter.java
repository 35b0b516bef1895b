package com.fensalix.bfolders.imp.csv;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.nio.charset.Charset;
import java.util.List;

public class CsvExtendedContactImporter extends AbstractCsvContactImporter
{

    public CsvExtendedContactImporter(Charset charset, DateFormats dateFormat) {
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
     * Builds name string from prefix, first, middle, last name and suffix field contents
     * 
     * @param fields
     *            parsed data
     */
    private String buildName(List<String> fields) {

        StringBuffer name = new StringBuffer();

        // Format name
        String prefix = fields.get(0);
        if (prefix.length() > 0) {
            name.append(prefix);
            name.append(" ");
        }

        String first = fields.get(1);
        if (first.length() > 0) {
            name.append(first);
            name.append(" ");
        }

        String middle = fields.get(2);
        if (middle.length() > 0) {
            name.append(middle);
            name.append(" ");
        }

        String last = (String) fields.get(3);
        if (last.length() > 0) {
            name.append(last);
            name.append(" ");
        }

        String sufix = (String) fields.get(4);
        if (sufix.length() > 0) {
            name.append(sufix);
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

        String streetAddr = fields.get(18);
        if (streetAddr.length() > 0) {
            address.append(streetAddr);
        }

        streetAddr = fields.get(19);
        if (streetAddr.length() > 0) {

            if (address.length() > 0) {
                address.append('\n');
            }

            address.append(streetAddr);
        }

        String city = fields.get(20);
        if (city.length() > 0) {
            address.append(", ");
            address.append(city);
        }

        String state = fields.get(21);
        if (state.length() > 0) {
            address.append(' ');
            address.append(state);
        }

        String zip = fields.get(22);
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

        String note = fields.get(47);
        if (note.length() > 0) {
            notes.append(note);
        }

        appendLabeled(notes, "Other address", buildOtherAddress(fields));
        appendLabeled(notes, "Nickname", fields.get(5));
        appendLabeled(notes, "Anniversary", fields.get(6));
        appendLabeled(notes, "Birthday", fields.get(7));
        appendLabeled(notes, "Profession", fields.get(8));
        appendLabeled(notes, "Assistant name", fields.get(11));
        appendLabeled(notes, "Assistant phone", fields.get(12));
        appendLabeled(notes, "Other", fields.get(31));
        appendLabeled(notes, "Pager", fields.get(34));
        appendLabeled(notes, "IM 1", fields.get(35));
        appendLabeled(notes, "IM 2", fields.get(36));
        appendLabeled(notes, "Custom 1", fields.get(38));
        appendLabeled(notes, "Custom 2", fields.get(39));
        appendLabeled(notes, "Custom 3", fields.get(40));
        appendLabeled(notes, "Custom 4", fields.get(41));
        appendLabeled(notes, "Custom 5", fields.get(42));
        appendLabeled(notes, "Custom 6", fields.get(43));
        appendLabeled(notes, "Custom 7", fields.get(44));
        appendLabeled(notes, "Custom 8", fields.get(45));
        appendLabeled(notes, "Custom 9", fields.get(46));

        return notes.toString();
    }

    /**
     * @param fields
     */
    private String buildOtherAddress(List<String> fields) {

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

    private String buildWorkAddress(List<String> fields) {

        StringBuffer address = new StringBuffer();

        String streetAddr = fields.get(13);
        if (streetAddr.length() > 0) {
            address.append(streetAddr);
        }

        streetAddr = fields.get(14);
        if (streetAddr.length() > 0) {

            if (address.length() > 0) {
                address.append('\n');
            }

            address.append(streetAddr);
        }

        String city = fields.get(15);
        if (city.length() > 0) {
            address.append(", ");
            address.append(city);
        }

        String state = fields.get(16);
        if (state.length() > 0) {
            address.append(' ');
            address.append(state);
        }

        String zip = fields.get(17);
        if (zip.length() > 0) {
            if (address.length() > 0) {
                address.append('\n');
            }

            address.append(zip);
        }

        return address.toString();
    }

    private void setPropertyIfPresent(Object contact, String propName, String value, Transaction txn)
            throws ValueFormatException, DataException {

        // Empty values are skipped
        if (value == null || value.length() > 0) {
        	txn.setPropertyAsString(contact, propName, value);
        }
    }

    /**
     * Imports one contact record below <code>root</code>; records without 50 fields are skipped.
     * 
     * @param root
     * @param fields
     */
    @Override
    protected void importRecord(Object root, List<String> fields, Transaction txn) throws DataFormatException,
    DataException {

        normalizeNewlines(fields);

        if (fields.size() == 50) {

            Object address = resolvePath(root, fields.get(49), "jla:ContactList", txn);

            // Create contact
            Object contact = txn.addItem(address, "jla:Contact");

            // Form fields
            setPropertyIfPresent(contact, "jlas:name", buildName(fields), txn);
            setPropertyIfPresent(contact, "jlas:email", fields.get(32), txn);
            setPropertyIfPresent(contact, "jlas:telcell", fields.get(33), txn);

            setPropertyIfPresent(contact, "jlas:org", fields.get(9), txn);
            setPropertyIfPresent(contact, "jlas:jtitle", fields.get(10), txn);

            setPropertyIfPresent(contact, "jlas:url", fields.get(37), txn);

            setPropertyIfPresent(contact, "jlas:telwork", fields.get(28), txn);
            setPropertyIfPresent(contact, "jlas:faxwork", fields.get(30), txn);

            setPropertyIfPresent(contact, "jlas:adrwork", buildWorkAddress(fields), txn);

            setPropertyIfPresent(contact, "jlas:telhome", fields.get(29), txn);
            setPropertyIfPresent(contact, "jlas:adrhome", buildHomeAddress(fields), txn);

            // Custom fields
            importCustomField(contact, fields, 8, "Profession", txn);
            importCustomField(contact, fields, 5, "Nickname", txn);
            importCustomField(contact, fields, 31, "Other", txn);
            importCustomField(contact, fields, 34, "Pager", txn);
            importCustomField(contact, fields, 35, "IM 1", txn);
            importCustomField(contact, fields, 36, "IM 2", txn);
            importCustomField(contact, fields, 38, "Custom 1", txn);
            importCustomField(contact, fields, 39, "Custom 2", txn);
            importCustomField(contact, fields, 40, "Custom 3", txn);
            importCustomField(contact, fields, 41, "Custom 4", txn);
            importCustomField(contact, fields, 42, "Custom 5", txn);
            importCustomField(contact, fields, 43, "Custom 6", txn);
            importCustomField(contact, fields, 44, "Custom 7", txn);
            importCustomField(contact, fields, 45, "Custom 8", txn);
            importCustomField(contact, fields, 46, "Custom 9", txn);

            // Combine left overs into notes field
            String note = buildNotes(fields);
            if (note.length() > 0) {

            	txn.setPropertyAsString(contact, "jlas:note", note);

            	txn.addMixin(contact, "jla:HasNote");
            }
        }
    }
}
