/*
 * Splits a character stream into rows of tab-separated values with a small state machine: a tab
 * closes a field, a CR or LF closes a record, and each finished record goes to handler.onRow.
 * There is no quoting, so a value can never hold a tab or line break. Parsing stops at end of
 * input or when onRow returns false. The field open at a record break is always added, so "a\tb\n"
 * yields ["a", "b"] and "a\t\n" yields ["a", ""].
 */
package com.fensalix.bfolders.imp.tab;

import com.fensalix.bfolders.imp.ImportException;
import com.fensalix.bfolders.imp.dsv.DsvParser;
import com.fensalix.bfolders.imp.dsv.DsvRowHandler;
import com.fensalix.db.exceptions.DataException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

public class TabRecordParser implements DsvParser
{
    /**
     * Matches the -1 that Reader.read returns at end of stream.
     */
    private static final int END_OF_INPUT = -1;
    // Parser State
    private static final int STATE_START = 1;
    private static final int STATE_VALUE = 2;
    private static final int STATE_RECORD_END = 4;
    private static final int STATE_FIELD_END = 5;
    
    @Override
    public void parse( Reader reader, DsvRowHandler handler) throws IOException, DataException, ImportException
    {
        int nc = -1;
        int state = STATE_START;
        StringBuilder buf = new StringBuilder();
        ArrayList<String> values = new ArrayList<String>();
        // Prime the pump
        nc = reader.read();
        
        parse: for (;;)
        {
            char c;
            switch ( state)
            {
                // On entry nc already holds the next unread character, left there by the priming
                // read, STATE_FIELD_END or STATE_RECORD_END, so this state consumes it without
                // reading.
                case STATE_START:
                   if (nc == END_OF_INPUT)
                   {
                       state = STATE_RECORD_END;
                       break;
                   }
                   // The cast comes only after the end-of-input test, because -1 cast to char
                   // would look like a real character.
                   c = (char) nc;
                   switch (c)
                   {
                       case '\n' :
                       case '\r' :
                           state = STATE_RECORD_END;
                           break;
                       case '\t' :
                           state = STATE_FIELD_END;
                           break;
                       default:
                           buf.append( c);
                           state = STATE_VALUE;
                           break;
                   }                 
                   break;
                   
                case STATE_VALUE :
                    // Unlike STATE_START, this state reads first, since the character in nc has
                    // already been appended.
                    nc = reader.read();
                    if (nc == END_OF_INPUT)
                    {
                        state = STATE_RECORD_END;
                        break;
                    }              
                    c = (char) nc;
                    switch ( c)
                    {
                        case '\r' :
                        case '\n' :
                            state = STATE_RECORD_END;                        
                            break;
                        case '\t' :
                            state = STATE_FIELD_END;                        
                            break;                        
                        default :
                            buf.append( c);   
                            break;
                    }
                    break;

                case STATE_RECORD_END :       
                    values.add( buf.toString());  
                    buf = new StringBuilder();
                    // The handler gets a copy because values is cleared and reused for the next
                    // record right after; returning false ends parsing with no further reads.
                    if (!handler.onRow( (ArrayList<String>) values.clone()))
                        break parse;
                    // Flush out possible second EOL character for \r\n
                    values.clear();
                    // A CRLF pair counts as one break. One more line break after it is consumed,
                    // so one blank line between records disappears.
                    int term = nc;
                    nc = reader.read();
                    if (term == '\r' && nc == '\n')
                        nc = reader.read();
                    if (nc == END_OF_INPUT)
                        break parse;
                    c = (char) nc;
                    // Only one extra break is skipped: with two blank lines, the second reaches
                    // STATE_START as a break and becomes a row holding one empty value.
                    if (c == '\r' || c == '\n')
                    {
                        nc = reader.read();
                        if (c == '\r' && nc == '\n')
                            nc = reader.read();
                        if (nc == END_OF_INPUT)
                            break parse;
                    }            
                    state = STATE_START;
                    break;
                    
                case STATE_FIELD_END : 
                     values.add( buf.toString());
                     buf = new StringBuilder();
                     // Reads ahead so STATE_START finds the first character of the next field in
                     // nc.
                     nc = reader.read();
                     state = STATE_START;
                     break;                
            }
        }

    }

}
