/*
 * Imports a plain-text wallet export line by line, turning each card block into a stored item in a
 * category folder that resolvePath finds under the folder importStream adds. handleLine sorts
 * lines by header: a category line names the folder, a card line starts a card with its title, and
 * a card-notes line switches collection from cardLines to noteLines. A card is complete only when
 * the next header or the end of input arrives, so flushCard writes it then and clears the buffers.
 * writeCard matches lines against knownLabels, lets detectCardType pick an item type, maps
 * recognised fields to properties or custom fields and gathers the rest into a note. All of this
 * state lives in instance fields, and importStream must set importFolder before any card is
 * written.
 */
package com.fensalix.bfolders.imp.txt;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.imp.AbstractImporter;
import com.fensalix.bfolders.imp.ImportException;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TextWalletImporter extends AbstractImporter
{
    // Section types
    private static final int sectionCategory = 0;
    private static final int sectionCard = 1;
    private static final int sectionCardNotes = 2;

    /**
     * Starts at 0, which equals sectionCategory, so lines before the first card header are dropped
     * by handleLine.
     */
    private int section;
    private String categoryName = "";
    /**
     * Null while no card is pending; flushCard takes that as nothing to write.
     */
    private String itemTitle;
    
    // Card section buffer
    private List<String> cardLines = new ArrayList<String>();
    
    // Card notes section buffer
    private List<String> noteLines = new ArrayList<String>();
    
    /**
     * Filled by extractKnownFields with card lines that match no label, and emptied only by
     * flushCard, so it must be cleared between cards.
     */
    private List<String> unknownLines = new ArrayList<String>();
   
    // Parsing constants
    private static final String categoryPrefix = "Category: ";
    private static final String cardPrefix = "Card ";
    private static final String cardNotesLabel = "Card Notes";
    
    // All known card section lines
    private static final String siteNameLabel = "Site Name";
    private static final String passwordLabel = "Password";
    private static final String userNameLabel = "User Name";
    private static final String urlLabel = "URL";
    private static final String cardNumberLabel = "Card Number";
    private static final String cardCodeLabel = "3-digit CVC#";
    private static final String cardProviderLabel = "Card Provider";
    private static final String creditCardTypeLabel = "Credit Card Type";
    private static final String expirationDateLabel = "Expiration Date";
    private static final String nameOnCardLabel = "Name on Card";
    private static final String phoneNumberLabel = "Phone Number";
    private static final String cardPINLabel = "PIN";
    
    private static final String nameLabel = "Name";
    private static final String companyLabel = "Company";
    private static final String companyPhoneLabel = "Telephone 1";
    private static final String homePhoneLabel = "Telephone 2";
    private static final String cellPhoneLabel = "Telephone 2";
    private static final String optionalPhoneLabel = "Telephone 3";
    private static final String phoneLabel = "Telephone";
    private static final String emailLabel = "Email";

    private static final String webSiteLabel = "Web Site";

    // All card section keywords.
    private static final String[] knownLabels = 
    {
        urlLabel,
        siteNameLabel,
        passwordLabel,
        userNameLabel,
        cardProviderLabel,
        cardNumberLabel,
        creditCardTypeLabel,
        expirationDateLabel, 
        nameOnCardLabel,
        "PIN2",
        cardPINLabel,
        cardCodeLabel,
        nameLabel,
        companyLabel,
        companyPhoneLabel,
        homePhoneLabel,
        cellPhoneLabel,
        optionalPhoneLabel,
        phoneLabel,
        emailLabel,
        phoneNumberLabel,
        webSiteLabel,
        "Organization",
        "Surname",
        "Sex",
        "Given names",
        "Date of birth",
        "Place of birth",
        "Nationality",
        "Date of issue",
        "Date of expiration",
        "Authority",
        "ID Number",
        // Social security card
        "Social Security Number",
        "SSN",
        "Type",
        "Title",
        "Version",
        "Manufacturer",
        "Serial Number",
        "Model Number",
        "Key",
        "Location",
        "Product",
        "Number",
        "Purchase Date",
        "Registered Name",        
        // bank accounts
        "Bank Name",
        "Account Type",
        "Account Number",
        "SWIFT Code",
        "PIN2",
        "Plan",
        "Group",
        "Passport No.",
        "Card Title",
        "Policy Number",
        "Agent",
        "Inusrance Company",
        "Other Information",
        "Detail 10",
        "Detail 1",
        "Detail 2",
        "Detail 3",
        "Detail 4",
        "Detail 5",
        "Detail 6",
        "Detail 7",
        "Detail 8",
        "Detail 9",
        "Detail 10",
        "Detail 1",
    };
    
    
    public TextWalletImporter( Charset charset, DateFormats formats)
    {
        super( charset, formats);
    }

  
    // Scan all card section lines and extract known labels
    private Map<String,String> extractKnownFields()
    {
        // Each line is tested against knownLabels in array order and the first label that prefixes
        // it wins, so a longer label must be listed before a shorter one it starts with: "Name on
        // Card" before "Name", "PIN2" before "PIN", "Detail 10" before "Detail 1".
        Map<String,String> fields = new HashMap<String,String>();
        
        nextLine : for (String line : cardLines)
        {
            for (String label : knownLabels)
            {
                // The line must be longer than the label plus one separator character, and the
                // value is everything after that character, e.g. "PIN 1234" gives key "PIN" and
                // value "1234"; a bare label goes to unknownLines, and a repeated label replaces
                // the earlier value.
                if (line.startsWith( label) && line.length() > label.length() + 1)
                {
                    // standard label
                    fields.put( label, line.substring( label.length() + 1));
                    continue nextLine;
                }
            }  
            unknownLines.add( line);
        }
        return fields;    
    }
    
    /**
     * Tests run in a fixed order and the first match wins, so a card with both card-holder fields
     * and a user name with password becomes a credit card. With none of the pairs, more than two
     * recognised fields give a generic card and two or fewer a plain note, e.g. only "Site Name"
     * and "URL" give a bookmark.
     */
    private String detectCardType( Map<String,String> fields)
    {
        Set<String> keys = fields.keySet();
        if (keys.contains( nameOnCardLabel) && keys.contains( creditCardTypeLabel))
            return "jla:CreditCard";

        if (keys.contains( userNameLabel) && keys.contains( passwordLabel))
            return "jla:Password";

        if (keys.contains( nameLabel) && (keys.contains( emailLabel) || keys.contains( companyPhoneLabel)))
            return "jla:Contact";
               
        if (keys.contains( siteNameLabel) && keys.contains( urlLabel))
            return "jla:Bookmark";

        if (fields.size() > 2)
            return "jla:Card";
           
        return "jla:Note";           
    }
    
    /**
     * Writes leftover recognised fields as "label value" lines in HashMap iteration order, which
     * is unspecified, then unrecognised card lines, then note lines, each ending in a newline; the
     * result is empty only when all three are empty.
     */
    private String buildNote( Map<String,String> fields)
    {
        StringBuffer notes = new StringBuffer();
        for (String label : fields.keySet())
        {
            notes.append( label);
            notes.append( ' ');
            notes.append( fields.get( label));
            notes.append( '\n');
        }
        for (String s : unknownLines)
        {
            notes.append( s);
            notes.append( '\n');
        }        
        for (String s : noteLines)
        {
            notes.append( s);
            notes.append( '\n');
        }
        return notes.toString();            
    }
    
    /**
     * Writes and resets only while a card is pending, so a second call in a row, or a call before
     * any card, does nothing.
     */
    private void flushCard( Transaction t) throws DataException
    {
        if ( itemTitle != null)
        {
            writeCard( t);
            itemTitle = null;
            cardLines.clear();
            noteLines.clear();
            unknownLines.clear();
        }
    }
    
    private void writeCard( Transaction t) throws DataException
    {
        // The folder comes from the category current at flush time, which is why handleLine
        // flushes before it changes categoryName.
        Object folder = resolvePath( importFolder, categoryName, "jla:Folder", t);

        // Runs once per card and fills unknownLines as a side effect, which buildNote later reads.
        Map<String,String> fields = extractKnownFields();
        String cardType = detectCardType( fields);

       // A plain note keeps the raw card lines rather than the parsed fields, headed by the card
       // title.
       if ("jla:Note".equals( cardType))
       {
           Object item = t.addItem( folder, "jla:Note");
           StringBuffer buf = new StringBuffer();
           buf.append( itemTitle);
           buf.append( '\n');
           for (String s : cardLines)
           {
               buf.append( s);
               buf.append( '\n');
           }
           for (String s : noteLines)
           {
               buf.append( s);
               buf.append( '\n');  
           }
           t.setPropertyAsString( item, "jlas:note", buf.toString());
       }
       else if ("jla:Card".equals( cardType))
       {
           Object item = t.addItem( folder, "jla:Card");
           t.setPropertyAsString( item, "jlas:title", itemTitle);
           // At most ten recognised fields become custom fields named "1" to "10". The key set is
           // copied first because removing from fields while walking its live key set would throw
           // ConcurrentModificationException. Which fields are picked follows hash order, and the
           // rest go into the note.
           int fieldCount = Math.min( 10, fields.size());
           Set<String> keys = new HashSet<String>();
           keys.addAll( fields.keySet());
           Iterator<String> it = keys.iterator();
           for (int i = 0; i < fieldCount; ++i)
           {
               String label = it.next();
               String value = fields.get( label);

               // Labels not tested below keep FieldType.AUTO.
               FieldType type = FieldType.AUTO;
               if  (passwordLabel.equals( label))
                    type = FieldType.PASSWORD;
               else if (phoneNumberLabel.equals( label) || phoneLabel.equals( label) || companyPhoneLabel.equals( label) || homePhoneLabel.equals( label) || optionalPhoneLabel.equals( label))
                    type = FieldType.PHONE;
               else if (siteNameLabel.equals( label) || webSiteLabel.equals( label) || urlLabel.equals( label))
                   type = FieldType.URI_UNC;
               else if (emailLabel.equals( label))
                   type = FieldType.EMAIL;
               else if (cardPINLabel.equals( label) || cardCodeLabel.equals( label) || cardNumberLabel.equals( label))
                   type = FieldType.SECRET_NUMBER;

               String name = String.valueOf( i + 1);
               CustomField field = new CustomField( name);
               field.setValueText( label, t, item);
               field.setValue( value, t, item);
               field.setInputType( type, t, item);
               fields.remove( label);
           }
           String note = buildNote( fields);
           if (note.length() > 0)
           {
               t.setPropertyAsString( item, "jlas:note", note);
               t.addMixin( item, "jla:HasNote");
           }
       }
       else if ("jla:Password".equals( cardType))
       {
           Object item = t.addItem( folder, "jla:Password");
           // A site name, when present, is appended to the title, e.g. "Mail" and "Webmail" give
           // "Mail - Webmail", and is removed so it stays out of the note.
           String title = itemTitle;
           String site = fields.get( siteNameLabel);
           if (site != null)
           {
               title = title + " - " + site;
               fields.remove( siteNameLabel);
           }
           t.setPropertyAsString( item, "jlas:title", title);
           // Each mapped field is removed right after use, so buildNote collects only what no
           // property took.
           t.setPropertyAsString( item, "jlas:user", fields.get( userNameLabel));
           fields.remove( userNameLabel);
           t.setPropertyAsString( item, "jlas:pass", fields.get( passwordLabel));
           fields.remove( passwordLabel);           
           t.setPropertyAsString( item, "jlas:location", fields.get( urlLabel));
           fields.remove( urlLabel);
           
           // These become custom fields only when present and when createUniqueEntry returns a
           // field; otherwise they stay in fields and end up in the note.
           setOptionalField( item, fields, cardPINLabel, FieldType.SECRET_NUMBER, t);         
           
           setOptionalField( item, fields, phoneLabel, FieldType.PHONE, t);
           setOptionalField( item, fields, phoneNumberLabel, FieldType.PHONE, t);
      
           String note = buildNote( fields);
           if (note.length() > 0)
           {
               t.setPropertyAsString( item, "jlas:note", note);
               t.addMixin( item, "jla:HasNote");
           }
       }
       else if ("jla:CreditCard".equals( cardType))
       {
           Object item = t.addItem( folder, "jla:CreditCard");
           t.setPropertyAsString( item, "jlas:title", itemTitle);
           t.setPropertyAsString( item, "jlas:number", fields.get( cardNumberLabel));
           fields.remove( cardNumberLabel);
           t.setPropertyAsString( item, "jla:expiry", fields.get( expirationDateLabel));
           fields.remove( expirationDateLabel);
           t.setPropertyAsString( item, "jlas:holder", fields.get( nameOnCardLabel));
           fields.remove( nameOnCardLabel);
           t.setPropertyAsString( item, "jlas:pin", fields.get( cardPINLabel));
           fields.remove( cardPINLabel);
           t.setPropertyAsString( item, "jlas:bank", fields.get( cardProviderLabel));
           fields.remove( cardProviderLabel);
           t.setPropertyAsString( item, "jlas:brand", fields.get( creditCardTypeLabel));
           fields.remove( creditCardTypeLabel);                     
           t.setPropertyAsString( item, "jlas:code", fields.get( cardCodeLabel));
           fields.remove( cardCodeLabel);
           t.setPropertyAsString( item, "jlas:tel", fields.get( phoneNumberLabel));
           fields.remove( phoneNumberLabel);
           t.setPropertyAsString( item, "jlas:pass", fields.get( passwordLabel));
           fields.remove( passwordLabel);
           
           // A user name has no credit-card property, so it is offered as a custom field in the
           // same way as the optional fields of the password branch.
           setOptionalField( item, fields, userNameLabel, FieldType.AUTO, t);
                      
           String note = buildNote( fields);
           if (note.length() > 0)
           {
               t.setPropertyAsString( item, "jlas:note", note);
               t.addMixin( item, "jla:HasNote");
           }
       }
       else if ("jla:Contact".equals( cardType))
        {
            // Telephone 1, 2 and 3 map to the cell, work and home numbers in that order.
            Object item = t.addItem( folder, "jla:Contact");
            t.setPropertyAsString( item, "jlas:name", fields.get( nameLabel));
            fields.remove( nameLabel);
            t.setPropertyAsString( item, "jlas:email", fields.get( emailLabel));
            fields.remove( emailLabel);                     
            t.setPropertyAsString( item, "jlas:telcell", fields.get( companyPhoneLabel));
            fields.remove( companyPhoneLabel);
            t.setPropertyAsString( item, "jlas:org", fields.get( companyLabel));
            fields.remove( companyLabel);
            t.setPropertyAsString( item, "jlas:telwork", fields.get( homePhoneLabel));
            fields.remove( homePhoneLabel);
            t.setPropertyAsString( item, "jlas:telhome", fields.get( optionalPhoneLabel));
            fields.remove( optionalPhoneLabel);                     
            t.setPropertyAsString( item, "jlas:url", fields.get( webSiteLabel));
            fields.remove( webSiteLabel);
                                   
            String note = buildNote( fields);           
            if (note.length() > 0)
            {
                t.setPropertyAsString( item, "jlas:note", note.toString());
                t.addMixin( item, "jla:HasNote");
            }
        }
        else if ("jla:Bookmark".equals( cardType))
        {
            // Only the URL becomes a property; the site name that helped choose this type stays in
            // fields and so appears in the note.
            Object item = t.addItem( folder, "jla:Bookmark");
            t.setPropertyAsString( item, "jlas:title", itemTitle);
            t.setPropertyAsString( item, "jlas:location", fields.get( urlLabel));
            fields.remove( urlLabel);
                               
            String note = buildNote( fields);           
            if (note.length() > 0)
            {
                t.setPropertyAsString( item, "jlas:note", note.toString());
                t.addMixin( item, "jla:HasNote");
            }
        }
    }
                
    
    private void handleLine( String line, Transaction t) throws DataException
    {
        // Category lines are tested first. "Card Notes", "Card Provider", "Card Number" and
        // "Card Title" also start with "Card ", so they are excluded from starting a new card.
        if (line.startsWith( categoryPrefix))
        {
            // The pending card must be written before categoryName changes.
            flushCard( t);
            categoryName = line.substring( categoryPrefix.length());
            section = sectionCategory;
            return;
        }

        if (line.startsWith( cardPrefix) && 
                !line.startsWith( cardNotesLabel) && !line.startsWith( "Card Title") && 
                !line.startsWith( cardProviderLabel) && !line.startsWith( cardNumberLabel))
        {
            flushCard( t);
            // The title is the rest of the line, e.g. "Card Bank login" gives "Bank login".
            itemTitle = line.substring( cardPrefix.length());
            section = sectionCard;
            return;
        }

        if (line.startsWith( cardNotesLabel))
        {
            section = sectionCardNotes;
            return;
        }

        // Lines outside a card or its notes, such as those right after a category line, are
        // dropped.
        if (section == sectionCard)
        {
            cardLines.add( line);
            return;
        }

        if (section == sectionCardNotes)
        {
            noteLines.add( line);
            return;
        }        
    }
    
    /**
     * Moves one field into a new custom field labelled with its key and removes it from the map
     * only on success; a missing key or a null from createUniqueEntry leaves the map unchanged.
     */
    private void setOptionalField( Object item, Map<String,String> fields, String fromKey, FieldType type, Transaction t) throws DataException
    {
        String value = fields.get( fromKey);
        if (value != null)
        {
            CustomField field = createUniqueEntry( item, t);
            if (field != null)
            {
                field.setValueText( fromKey, t, item);
                field.setValue( value, t, item);
                field.setInputType( type, t, item);
                fields.remove( fromKey);
            }
        }
    }
    
    /**
     * Set by importStream and read by writeCard as the root for every category folder.
     */
    Object importFolder;                 
    @Override
    public Object importStream( Reader reader, Transaction t, IProgressMonitor progress) throws DataException, ImportException, IOException
    {
        importFolder = FolderAppInitializer.addFolder( FolderAppInitializer.getFolders( t), "Imported Data", t);
        BufferedReader in = new BufferedReader( reader);
        for(;;)
        {
            String line = in.readLine();
            if (line == null)
                break;
            handleLine( line, t);
        }       
        // The last card has no following header to trigger its write, so it is flushed here.
        flushCard( t);

        return importFolder;
     }    
    
}
