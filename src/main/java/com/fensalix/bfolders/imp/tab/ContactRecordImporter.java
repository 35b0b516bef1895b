/*
 * Turns one tab-separated contact row into a contact item. importRecord normalises line breaks,
 * requires exactly 52 columns, resolves a contact list from columns 49 and 50, and writes the
 * name, email, phones, organisation, job title, URL and both addresses as properties. Columns 2
 * and 38 to 46 are first offered as custom fields through setCustomField, which blanks each column
 * it stores. buildNote then folds column 34, the birthday and any column left unstored into one
 * note.
 */
package com.fensalix.bfolders.imp.tab;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.nio.charset.Charset;
import java.util.List;

public class ContactRecordImporter extends TabRecordImporter
{
    public ContactRecordImporter(Charset charset, DateFormats formats)
    {
        super( charset, formats);
    }

    /**
     * Adds one "label: data" line, with a line break before it only when the buffer already holds
     * text, so the first entry has no leading break; empty data adds nothing, e.g. "Nickname" and
     * "Al" into an empty buffer give "Nickname: Al".
     */
    private void appendField( StringBuffer value, String label, String data)
    {
        if (data.length() > 0)
        {
            if (value.length() > 0)
                value.append( '\n');
            value.append( label);
            value.append( ": ");
            value.append( data);
        }
    }

    /**
     * Joins title (3), first (0), middle (1) and last (4) in that order; the final trim drops the
     * trailing space left when the last name is empty, e.g. "Dr", "Ann", "" and "Lee" give "Dr Ann
     * Lee".
     */
    private String buildFullName( List<String> values)
    {
        StringBuffer name = new StringBuffer();
        String title = values.get( 3);
        if (title.length() > 0)
        {
            name.append( title);
            name.append( " ");
        }
        String first = values.get( 0);
        if (first.length() > 0)
        {
            name.append( first);
            name.append( " ");
        }
        String middle = values.get( 1);
        if (middle.length() > 0)
        {
            name.append( middle);
            name.append( " ");
        }
        String last = values.get( 4);
        if (last.length() > 0)
        {
            name.append( last);
        }
        return name.toString().trim();
    }

    /**
     * Street lines come first, then city with ", state" and " zip" on the same line, then country
     * on its own line, e.g. "1 Main St", "", "Springfield", "IL", "62701", "USA" give "1 Main
     * St\nSpringfield, IL 62701\nUSA".
     */
    private String buildHomeAddress( List<String> values)
    {
        StringBuffer home = new StringBuffer();
        String street1 = values.get( 16);
        String street2 = values.get( 17);
        // Joining before trimming means an empty second street line leaves no dangling break,
        // while two filled lines stay on separate lines.
        String allStreet = (street1 + '\n' + street2).trim();
        if (allStreet.length() > 0)
        {
            home.append( allStreet);
        }
        String city = values.get( 18);
        if (city.length() > 0)
        {
            if (home.length() > 0)
                home.append( '\n');
            home.append( city);
        }
        String state = values.get( 19);
        if (state.length() > 0)
        {
            home.append( ", ");
            home.append( state);
        }
        String zip = values.get( 20);
        if (zip.length() > 0)
        {
            home.append( ' ');
            home.append( zip);
        }
        String country = values.get( 21);
        if (country.length() > 0)
        {
            if (home.length() > 0)
                home.append( '\n');
            home.append( country);
        }
        return home.toString();
    }

    /**
     * Columns already stored as custom fields were blanked by setCustomField, so appendField skips
     * them; the birthday (35) is never made a custom field and lands here whenever present.
     */
    private String buildNote( List<String> values)
    {
        StringBuffer note = new StringBuffer();
        String data = values.get( 34);
        if (data.length() > 0)
        {
            note.append( data);
        }
        appendField( note, "Nickname", values.get( 2));
        appendField( note, "Birthday", values.get( 35));
        appendField( note, "Custom 1", values.get( 38));
        appendField( note, "Custom 2", values.get( 39));
        appendField( note, "Custom 3", values.get( 40));
        appendField( note, "Custom 4", values.get( 41));
        appendField( note, "Custom 5", values.get( 42));
        appendField( note, "Custom 6", values.get( 43));
        appendField( note, "Custom 7", values.get( 44));
        appendField( note, "Custom 8", values.get( 45));
        appendField( note, "Custom 9", values.get( 46));
        return note.toString();
    }

    /**
     * Same layout as buildHomeAddress, read from columns 9 to 14.
     */
    private String buildWorkAddress( List<String> values)
    {
        StringBuffer work = new StringBuffer();
        String street1 = values.get( 9);
        String street2 = values.get( 10);
        String allStreet = (street1 + '\n' + street2).trim();
        if (allStreet.length() > 0)
        {
            work.append( allStreet);
        }
        String city = values.get( 11);
        if (city.length() > 0)
        {
            if (work.length() > 0)
                work.append( '\n');
            work.append( city);
        }
        String state = values.get( 12);
        if (state.length() > 0)
        {
            work.append( ", ");
            work.append( state);
        }
        String zip = values.get( 13);
        if (zip.length() > 0)
        {
            work.append( ' ');
            work.append( zip);
        }
        String country = values.get( 14);
        if (country.length() > 0)
        {
            if (work.length() > 0)
                work.append( '\n');
            work.append( country);
        }
        return work.toString();
    }

    /**
     * An empty string writes nothing, so blank columns leave the property unset; null is still
     * passed on to setPropertyAsString.
     */
    private void setOptionalProperty( Object item, String property, String value, Transaction t) throws ValueFormatException, StorageException
    {
        if (value == null || value.length() > 0)
            t.setPropertyAsString( item, property, value);
    }

    @Override
    protected void importRecord( Object parent, List<String> values, Transaction t) throws DataFormatException, DataException
    {
        normalizeLineBreaks( values);

        // Every fixed index used below depends on exactly this column count; normalisation only
        // rewrites values and never changes the count.
        if (values.size() != 52)
            throw new DataFormatException();
        // The two path columns are joined by a space and trimmed, so "Friends" and "" give
        // "Friends" with no trailing space.
        Object folder = resolvePath( parent, (values.get( 49) + " " + values.get( 50)).trim(), "jla:ContactList", t);
        Object contact = t.addItem( folder, "jla:Contact");

        setOptionalProperty( contact, "jlas:name", buildFullName( values), t);
        setOptionalProperty( contact, "jlas:email", values.get( 36), t);
        // Each phone is two adjacent columns joined by a space, e.g. "555" and "0100" give "555
        // 0100"; when both are empty the trim yields "" and nothing is written.
        setOptionalProperty( contact, "jlas:telcell", (values.get( 32) + " " + values.get( 33)).trim(), t);
        setOptionalProperty( contact, "jlas:org", (values.get( 6) + " " + values.get( 7)).trim(), t);
        setOptionalProperty( contact, "jlas:jtitle", values.get( 5), t);
        setOptionalProperty( contact, "jlas:url", values.get( 37), t);
        setOptionalProperty( contact, "jlas:telwork", (values.get( 23) + " " + values.get( 24)).trim(), t);
        setOptionalProperty( contact, "jlas:faxwork", (values.get( 29) + " " + values.get( 30)).trim(), t);
        setOptionalProperty( contact, "jlas:adrwork", buildWorkAddress( values), t);
        setOptionalProperty( contact, "jlas:telhome", (values.get( 26) + " " + values.get( 27)).trim(), t);
        setOptionalProperty( contact, "jlas:adrhome", buildHomeAddress( values), t);

        // These calls must come before buildNote, because each stored custom field blanks its
        // column and so keeps the value out of the note.
        setCustomField( contact, values, 2, "Nickname", t);
        setCustomField( contact, values, 38, "Custom 1", t);
        setCustomField( contact, values, 39, "Custom 2", t);
        setCustomField( contact, values, 40, "Custom 3", t);
        setCustomField( contact, values, 41, "Custom 4", t);
        setCustomField( contact, values, 42, "Custom 5", t);
        setCustomField( contact, values, 43, "Custom 6", t);
        setCustomField( contact, values, 44, "Custom 7", t);
        setCustomField( contact, values, 45, "Custom 8", t);
        setCustomField( contact, values, 46, "Custom 9", t);

        // The note property and the HasNote mixin are written together, and only when some text
        // was gathered.
        String note = buildNote( values);
        if (note.length() > 0)
        {
            t.setPropertyAsString( contact, "jlas:note", note);
            t.addMixin( contact, "jla:HasNote");
        }
    }
}
