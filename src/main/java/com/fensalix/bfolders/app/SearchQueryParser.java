/*
 * Splits a search query string into terms using a three-state machine read one character at a
 * time. Only the space character separates words, and a double quote starts a phrase only when it
 * appears between terms. parse builds a fresh parser for each call, so the state field starts at
 * NONE every time.
 */
package com.fensalix.bfolders.app;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a search query string into a list of search terms. Quoted terms
 * are preserved as a single search term (quotes stripped). Other terms
 * are split by spaces. 
 */
public class SearchQueryParser 
{
    /**
     * NONE means between terms, PHRASE means inside quotes, and WORD means inside an unquoted
     * word.
     */
    private enum ParseState
    {
        NONE,
        PHRASE,
        WORD
    }

    private ParseState state = ParseState.NONE;

    private SearchQueryParser()
    {
    }

    private List<String> readTerms( Reader reader ) throws IOException
    {
        List<String> terms = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        while( true )
        {
            int r = reader.read();
            // The cast is done before the end check, but ch is never used once r is -1.
            char ch = (char) r;
            if ( r == -1 )
            {
                // At end of input a pending word or an unclosed phrase is still emitted: `a "b c`
                // gives ["a", "b c"].
                if ( sb.length() > 0 )
                    terms.add( sb.toString() );
                return terms;
            }
            final ParseState s = state;
            switch ( s )
            {
            case NONE:
                // A quote only opens a phrase here. Inside a word it is kept as a literal: `ab"c`
                // gives ["ab\"c"].
                if ( ch == '"' )
                {
                    state = ParseState.PHRASE;
                }
                else if ( ch == ' ' )
                {
                    // skip separators between terms
                }
                else 
                {
                    sb.append( ch );
                    state = ParseState.WORD;
                }
                break;

            case PHRASE:
                if ( ch == '"' )
                {
                    state = ParseState.NONE;
                    // An empty pair of quotes adds no term. A character right after a closing
                    // quote starts a new word: `"a b"c` gives ["a b", "c"].
                    if ( sb.length() > 0 )
                    {
                        terms.add( sb.toString() );
                        sb = new StringBuilder();
                    }
                }
                else
                {
                    sb.append( ch );
                }
                break;

            case WORD:
                if ( ch == ' ' )
                {
                    state = ParseState.NONE;
                    terms.add( sb.toString() );
                    sb = new StringBuilder();
                }
                else
                {
                    sb.append( ch );
                }
                break;
            }
        }
    }

    /**
     * A null query is rejected. IOException from the in-memory reader is rethrown as
     * AssertionError.
     */
    public static List<String> parse( String s )
    {
        if ( s == null )
            throw new IllegalArgumentException();
        SearchQueryParser sqp = new SearchQueryParser();
        try
        {
            return sqp.readTerms( new StringReader( s ) );
        }
        catch ( IOException e )
        {
            throw new AssertionError( e );
        }
    }
}
