/*
 * Imports one tab-separated row as a note item whose text is column 0 as a first line over column
 * 1, placed under the folder path built from columns 5 and 6.
 */
package com.fensalix.bfolders.imp.tab;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.nio.charset.Charset;
import java.util.List;

public class NoteRecordImporter extends TabRecordImporter
{
    public NoteRecordImporter(Charset charset, DateFormats formats)
    {
        super( charset, formats);    
    }                            
    
    @Override
    protected void importRecord( Object parent, List<String> values, Transaction t) throws DataFormatException, DataException
    {
        normalizeLineBreaks( values);

        // Only indexes 0, 1, 5 and 6 are read, yet fewer than eight columns is a format error and
        // extra columns are ignored.
        if (values.size() < 8)
            throw new DataFormatException();

        String title  = values.get( 0);
        String notes  = values.get( 1);

        String note = notes;
        // An empty title leaves the body as is rather than starting it with a blank line, e.g.
        // "List" and "milk" give "List\nmilk".
        if (title.length() != 0)
            note = title + '\n' + notes;

        Object folder = resolvePath( parent, (values.get( 5) + " " + values.get( 6)).trim(), "jla:Folder", t);
        Object item = t.addItem( folder, "jla:Note");
        t.setPropertyAsString( item, "jlas:note", note);                       
    }

}
