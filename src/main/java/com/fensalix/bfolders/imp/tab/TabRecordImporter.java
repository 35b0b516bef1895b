package com.fensalix.bfolders.imp.tab;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.bfolders.imp.dsv.DsvImporter;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.nio.charset.Charset;
import java.util.List;

public class TabRecordImporter extends DsvImporter
{
    public TabRecordImporter( Charset charset, DateFormats formats)
    {
        super( charset, formats, new TabRecordParser());
    }

    @Override
    protected void importRecord( Object parent, List<String> values, Transaction t) throws DataFormatException, DataException
    {
        Object note = t.addItem( parent, "jla:Note");
        StringBuffer buf = new StringBuffer();
        for (String value : values)
        {
            buf.append( value.replace( "\r\n", "\n").replace( '\r', '\n'));
            buf.append( '\n');
        }
        t.setPropertyAsString( note, "jlas:note", buf.toString());    
    }
    
    protected void normalizeLineBreaks( List<String> values)
    {
        for (int i = 0; i < values.size(); ++i)
            values.set( i, values.get( i).replace( "\r\n", "\n").replace( '\r', '\n').replace( '\u000b', '\n').replace( '\u00b6', '\n'));
    }
    
    protected void setCustomField( Object item, List<String> values, int valueIndex, String label, Transaction t) throws DataException
    {
        String data  = values.get( valueIndex);
        if (data != null && data.length() != 0)
        {
            CustomField field = createUniqueEntry( item, t);
            if (field != null)
            {
                field.setValueText( label, t, item);
                field.setValue( data, t, item);            
                values.set( valueIndex, "");
            }
        }
    }
    
    
}
