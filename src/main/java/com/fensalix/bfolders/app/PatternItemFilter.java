/*
 * Decides whether an item matches a free-text search. The constructor splits the text into terms
 * and compiles one literal, case-insensitive pattern per term, plus one pattern that joins all the
 * terms as alternatives. matches checks an optional primary-type restriction, then requires every
 * term to be found in some text property of the item, and different terms may be found in
 * different properties. The combined pattern is only handed out through getCombinedPattern.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filters items whose text properties contain all search terms.
 * 
 */
public class PatternItemFilter implements ItemFilter {
  
  private Pattern combinedPattern;
  private Pattern[] patterns;
  private final String itemType;
  private Pattern keyPattern;
  private final String valueText;

  /**
   * itemType may be null to accept any primary type; a null or empty valueText leaves patterns
   * null, so such a filter matches on type alone.
   */
  public PatternItemFilter( String valueText, String itemType ){
    this.itemType = itemType;
    this.valueText = valueText;
    if( valueText == null || valueText.length() == 0 ){
      return;
    } else {
      
      List<String> searchTerms = SearchQueryParser.parse( valueText );

      patterns = new Pattern[searchTerms.size()];
      for( int i = 0; i < searchTerms.size(); i++ ){
        // Pattern.quote makes each term literal, so characters such as '.' or '*' in the search
        // text match only themselves.
        patterns[i] = Pattern.compile( Pattern.quote(searchTerms.get(i)), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
      }
      StringBuilder names = new StringBuilder();
      for( String s: searchTerms ){
        if( names.length() > 0 ){
          names.append('|');
        }
        names.append( Pattern.quote(s) );
      }
      // For terms foo and a.b this compiles \Qfoo\E|\Qa.b\E, which finds either term.
      combinedPattern = Pattern.compile( names.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
    }
  }
  
  private boolean matchesAnyValue( Object item, Transaction t ) throws StorageException{
    boolean result = true;
    if( this.itemType != null && !t.getPrimaryType(item).equals( this.itemType ) ){
      result = false;
    }
    if( result && this.keyPattern != null ){
      Iterator<String> propNames = t.getProperyNames(item).iterator();
      result = false;
      while( propNames.hasNext() ){
        String propName = propNames.next();
        int i = propName.indexOf(':');
        if( i > -1 ){
          String prefix = propName.substring(0,i+1);
          if( !"jlas:".equals(prefix) ){
            continue;
          }
        }
        else {
          continue;
        }
        
        try {
          String v = t.getPropertyAsString(item, propName);
          Matcher m = keyPattern.matcher( v );
          if( m.find() ){
            result = true;
            break;
          }
        } catch( ValueFormatException expected ){
          // anticipate content mismatch
        }
      }
    }
    return result;
  }
  
  
  private boolean matchesAllValues( Object item, Transaction t ) throws StorageException{
    boolean result = true;
    // A type mismatch fails the item without reading any property.
    if( this.itemType != null && !t.getPrimaryType(item).equals( this.itemType ) ){
      result = false;
    }
    if( result && this.patterns != null ){
      // Works on a copy so that removing found terms leaves the field intact for the next item.
      List<Pattern> ps = new ArrayList<Pattern>( Arrays.asList(this.patterns) );
      Iterator<String> propNames = t.getProperyNames(item).iterator();
      // Matches only once every pattern was found in some text property
      result = false;
      while( propNames.hasNext() ){
        String propName = propNames.next();
        int i = propName.indexOf(':');
        if( i > -1 ){
          String prefix = propName.substring(0,i+1);
          // Only properties with the jlas: or jlal: prefix are searched; names without a colon are
          // skipped.
          if( !"jlas:".equals(prefix) && !"jlal:".equals(prefix) ){
            continue;
          }
        }
        else {
          continue;
        }
        
        // A property whose value can't be read as a string raises ValueFormatException and is
        // skipped, and the remaining terms stay unchanged.
        try {
          String v = t.getPropertyAsString(item, propName);
          Iterator<Pattern> pi = ps.iterator();
          while( pi.hasNext() ){
            Matcher m = pi.next().matcher( v );
            if( m.find() ){
              // A term that is found is removed, so terms can be met by different properties: for
              // the terms bob and bank, a title "Bank login" and a user "bob" match together.
              pi.remove();
            }
          }
          if( ps.size() == 0 ){
            result = true;
            break;
          }
        } catch( ValueFormatException expected ){
          // anticipate content mismatch
        }
      } 
    }
    return result;
  } 
  
  
  @Override
  public boolean matches( Object item, DateFormats fmt, Transaction t )
      throws DataException {
    // Only the all-terms check is used, and the date formats are not read.
    return matchesAllValues( item, t );
  }

  public Pattern getCombinedPattern(){ 
    return combinedPattern;
  }

  public String getValueText() {
    return valueText;
  }

}
