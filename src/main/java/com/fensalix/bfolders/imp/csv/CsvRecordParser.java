package com.fensalix.bfolders.imp.csv;

import com.fensalix.bfolders.imp.ImportException;
import com.fensalix.bfolders.imp.dsv.DsvParser;
import com.fensalix.bfolders.imp.dsv.DsvRowHandler;
import com.fensalix.db.exceptions.DataException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * CSV format parser. Reads comma separated records, one per line; fields may be
 * enclosed in double quotes, and a doubled quote inside a quoted field stands for
 * a single quote character.
 */
public class CsvRecordParser implements DsvParser
{
    /**
     * On entering START, next already holds the first unread character of a field; UNQUOTED and
     * QUOTED read their own next character.
     */
    private static final int STATE_EOF = -1, STATE_START = 1, STATE_UNQUOTED = 2, STATE_QUOTED = 3,
            STATE_RECORD_END = 4, STATE_FIELD_END = 5;


    /**
     * Parses CSV text from <code>is</code> and passes each record to <code>handler</code>
     * until the input ends or the handler declines further rows.
     *
     * @param is
     * @param handler
     *
     * @throws IOException
     * @throws DataException
     * @throws ImportException
     */
    @Override
    public void parse(Reader is, DsvRowHandler handler) throws IOException, DataException, ImportException
    {
        StringBuilder curStr = new StringBuilder();
        List<String> row = new ArrayList<String>();

        // Get next input character
        int next = is.read();

        // Whether the current field started with a quote
        boolean quoted = false;
        int state = STATE_START;

        // Leaves only by a return from RECORD_END or by an exception.
        while (true)
        {
            switch (state)
            {
                case STATE_START:
                {
                    if (next != -1)
                    {
                        char nextc = (char) next;
                        // A line break here ends the record with an empty last field: "a,\n" gives
                        // ["a", ""].
                        if (nextc == '\n' || nextc == '\r')
                        {
                            state = STATE_RECORD_END;
                        }
                        else if (nextc == ',')
                        {
                            state = STATE_FIELD_END;
                        }
                        else if (nextc == '"')
                        {
                            // The opening quote is not kept; with quoted set, UNQUOTED collects
                            // everything up to the next quote, commas and line breaks included.
                            quoted = true;
                            state = STATE_UNQUOTED;
                        }
                        else
                        {
                            // This character was already read, so it is stored here; UNQUOTED
                            // reads the following one itself.
                            curStr.append(nextc);
                            quoted = false;
                            state = STATE_UNQUOTED;
                        }
                    }
                    else
                    {
                        // Empty input still yields one row holding a single empty string.
                        state = STATE_RECORD_END;
                    }
                    break;
                }
                case STATE_FIELD_END:
                {
                    // The comma is still in next, so the read below skips past it.
                    row.add(curStr.toString());
                    curStr = new StringBuilder();

                    next = is.read();
                    state = STATE_START;
                    break;
                }
                case STATE_UNQUOTED:
                {
                    next = is.read();
                    if (next != -1)
                    {
                        char nextc = (char) next;
                        if (quoted)
                        {
                            if (nextc == '"')
                                state = STATE_QUOTED;
                            else
                                curStr.append(nextc);
                        }
                        else
                        {
                            if (nextc == ',')
                                state = STATE_FIELD_END;
                            else if (nextc == '\n' || nextc == '\r')
                                state = STATE_RECORD_END;
                            else
                                curStr.append(nextc);
                        }
                    }
                    else
                    {
                        // End of input inside an open quote ends the record with the text gathered
                        // so far.
                        state = STATE_RECORD_END;
                    }
                    break;
                }

                case STATE_QUOTED:
                {
                    // assert first == '"', it was read in last stage of unquoted code
                    next = is.read();
                    if (next != -1)
                    {
                        char nextc = (char) next;
                        // A doubled quote adds one quote and stays in the quoted field: "a""b"
                        // gives a"b. Anything but a comma or line break after a closing quote
                        // throws.
                        if (nextc == '"')
                        {
                            curStr.append(nextc);
                            state = STATE_UNQUOTED;
                        }
                        else if (nextc == ',')
                            state = STATE_FIELD_END;
                        else if (nextc == '\n' || nextc == '\r')
                            state = STATE_RECORD_END;
                        else
                            throw new ImproperCsvFormatException();
                    }
                    else
                    {
                        state = STATE_RECORD_END;
                    }
                    break;
                }
                case STATE_RECORD_END:
                {
                    row.add(curStr.toString());
                    curStr = new StringBuilder();

                    // Hand the finished row to the handler; stop if it declines
                    if (!handler.onRow((ArrayList<String>) ((ArrayList<String>) row).clone()))
                        return;

                    // The handler got a copy, so clearing row for reuse leaves that copy
                    // unchanged.
                    row.clear();

                    // CR/LF/CRLF should have been read last, may be EOF
                    int term = next;
                    next = is.read();
                    if (term == '\r' && next == '\n')
                        next = is.read();
                    if (next != -1) {
                        char nextc = (char) next;
                        // A CRLF pair counts as one line break. A line break right after the
                        // terminator is taken as part of it, so LF LF, CR CR and CRLF CRLF each end
                        // one record and one blank line between records disappears.
                        if (nextc == '\r' || nextc == '\n') {

                            // Scan CR/LF/CRLF
                            next = is.read() ;
                            if (nextc == '\r' && next == '\n')
                                next = is.read();
                            if (next != -1) {
                                state = STATE_START ;
                            } else {
                                // Input ending in a terminator produces no trailing empty row.
                                return;
                            }
                        } else {
                            state = STATE_START ;
                        }
                    } else {
                        return ;
                    }
                    break;
                }
            }
        }
    }
}
