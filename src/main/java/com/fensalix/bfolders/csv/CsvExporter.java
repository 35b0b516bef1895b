/*
 * Builds a plain-text export of the folder tree's items as a series of CSV-style blocks, one per
 * item type, each with a header line and one line per item. The public export method runs the
 * per-type methods in a fixed order against one transaction and joins their output under labelled
 * section lines. Each per-type method finds its items through listItems, reads text or date
 * properties from the transaction, and wraps every cell with quote. Each row ends with a folder
 * path built by folderPath, which walks parent links up to the root folder. Dates and item titles
 * are rendered through the DateFormats passed to the constructor.
 */
package com.fensalix.bfolders.csv;

import com.fensalix.bfolders.app.TaskContextItemType;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.dataview.FoldersDataView;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CsvExporter {

	/**
	 * These are the delimiter and its escaped form. Every cell is wrapped in QUOTE, and any QUOTE
	 * inside the value is replaced by DOUBLE_QUOTE.
	 */
	private static final CharSequence QUOTE = "\"";
	private static final CharSequence DOUBLE_QUOTE = "\"\"";
	
	/**
	 * Supplies the date and time formatters for date columns, and is also passed on when task
	 * fields and folder titles are formatted.
	 */
	DateFormats formats;
	/**
	 * Data view used for every parent lookup, both the item's own folder and each step of the walk
	 * in folderPath.
	 */
	FoldersDataView folders = DataViewRegistry.FOLDERS_VIEW;
	
	public CsvExporter( DateFormats formats ) {
		this.formats = formats;
	}
	
	/**
	 * Writes a date-only cell. A missing date becomes an empty quoted cell (two quote characters),
	 * so the column count stays the same.
	 */
	private String formatDate( Calendar date ) {

		if( date == null ) return quote( "" );
		
		return quote( formats.dateFormat.format( date.getTime() ) );
		
	}

	/**
	 * Writes one quoted cell holding the date, a space, then the time, both formatted from the
	 * same instant. A missing value gives an empty quoted cell, as in formatDate.
	 */
	private String formatDateTime( Calendar date ) {

		if( date == null ) return quote( "" );
		
		Date dateTime = date.getTime();
		
		return quote( formats.dateFormat.format( dateTime )+" "+formats.timeFormat.format( dateTime ) );
		
	}

	
	/**
	 * Escapes by doubling embedded quotes and then wrapping the whole value, so He said "hi"
	 * becomes "He said ""hi""". The value must be non-null because replace is called on it.
	 */
	private String quote( String value ) {
		return QUOTE + value.replace( QUOTE, DOUBLE_QUOTE ) + QUOTE; 
		
	}

	
	/**
	 * Emits the bookmark block: a header, then per item its title, location and note, plus the
	 * item's folder path.
	 */
	private String exportBookmarks( Transaction tran ) throws DataException {
		StringBuffer buf = new StringBuffer();
		buf.append("Title,Location,Note,Folder\n");
		for( Iterator<Object> items = listItems( "jla:Bookmark", tran ).iterator(); items.hasNext(); ) {
			Object item = items.next();
			
			buf.append( quote( tran.getPropertyAsText( item, "jlas:title" ) ) );
			buf.append( "," );
			buf.append( quote( tran.getPropertyAsText( item, "jlas:location" ) ) );
			buf.append( "," );
			buf.append( quote( tran.getPropertyAsText( item, "jlas:note" ) ) );
			buf.append( "," );
			// The parent of the item is the folder containing it. folderPath turns it into a " > "
			// separated path, which is empty for items directly in the root.
			buf.append( quote( folderPath( folders.getParentOf( item, tran ), tran ) ) );
			buf.append( '\n' );
		}
		return buf.toString();
	};
	
	/**
	 * Card rows hold a title, ten label/value pairs, the note and the folder, which gives 1 + 20 +
	 * 2 = 23 cells per row.
	 */
	private String exportCards( Transaction tran ) throws DataException {
		StringBuffer buf = new StringBuffer();
		buf.append("Title, Label 1, Value 1, Label 2, Value 2, Label 3, Value 3, Label 4, Value 4, ");
	    buf.append("Label 5, Value 5, Label 6, Value 6, Label 7, Value 7, Label 8, Value 8, ");
	    buf.append("Label 9, Value 9, Label 10, Value 10, ");
		buf.append("Note, Folder\n");
		for( Iterator<Object> items = listItems( "jla:Card", tran ).iterator(); items.hasNext(); ) {
			Object item = items.next();
			
			buf.append( quote( tran.getPropertyAsText( item, "jlas:title" ) ) );
			buf.append( "," );
		
		    // Each pass writes two cells through appendCustomFields and then the separator that
		    // follows them. The last pass's comma therefore separates pair 10 from the note.
		    for( int f = 1; f<=10; f++ ) {
		    	appendCustomFields( item, buf, String.valueOf( f ), tran );
				buf.append( "," );
		    }

			buf.append( quote( tran.getPropertyAsText( item, "jlas:note" ) ) );
			buf.append( "," );
			buf.append( quote( folderPath( folders.getParentOf( item, tran ), tran ) ) );
			buf.append( '\n' );
		}
		return buf.toString();
	};	

	/**
	 * Contact rows hold twelve fixed fields, five custom label/value pairs, the note and the
	 * folder path, in the same order as the header.
	 */
	private String exportContacts( Transaction tran ) throws DataException {
		StringBuffer res = new StringBuffer();
		res.append("Name,Email,Phone (mobile),Company,Title,Website,Phone (work),Phone 2(work),Fax (work), Address (work), Phone (home), Address (home), ");
        res.append("\"Custom Label 1\",\"Custom Value 1\",\"Custom Label 2\",\"Custom Value 2\",\"Custom Label 3\",\"Custom Value 3\",\"Custom Label 4\",\"Custom Value 4\",\"Custom Label 5\",\"Custom Value 5\", ");
		res.append("Note,Folder\n");
		for( Iterator<Object> items = listItems( "jla:Contact", tran ).iterator(); items.hasNext(); ) {
			Object item = items.next();
			
			res.append( quote( tran.getPropertyAsText( item, "jlas:name" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:email" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:telcell" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:org" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:jtitle" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:url" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:telwork" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:telwork2" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:faxwork" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:adrwork" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:telhome" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:adrhome" ) ) );
			res.append( "," );
			
			// This loop writes five label/value pairs, ten cells in all. The comma after each pair
			// keeps the note column aligned.
			for( int f = 1; f<=5; f++ ) {
				appendCustomFields( item, res, String.valueOf( f ), tran );
				res.append( "," );
			}
			
			res.append( quote( tran.getPropertyAsText( item, "jlas:note" ) ) );
			res.append( "," );
			res.append( quote( folderPath( folders.getParentOf( item, tran ), tran ) ) );
			res.append( '\n' );
		}
		return res.toString();
	};

	/**
	 * Credit card rows hold ten fixed fields, including the number, security code, PIN and
	 * password, followed by five custom pairs, the note and the folder path.
	 */
	private String exportCreditCards( Transaction tran ) throws DataException {
		StringBuffer res = new StringBuffer();
		res.append("Title,Brand,Bank,Card number,Cardholder,Valid thru,Security code,PIN,Password,Phone,");
		res.append("\"Custom Label 1\",\"Custom Value 1\",\"Custom Label 2\",\"Custom Value 2\",\"Custom Label 3\",\"Custom Value 3\",\"Custom Label 4\",\"Custom Value 4\",\"Custom Label 5\",\"Custom Value 5\", ");
		res.append("Note,Folder\n");
		
		Object root = FolderAppInitializer.getFolders( tran );

		for( Iterator<Object> items = listItems( "jla:CreditCard", tran ).iterator(); items.hasNext(); ) {
			Object item = items.next();
			
			res.append( quote( tran.getPropertyAsText( item, "jlas:title" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:brand" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:bank" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:number" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:holder" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jla:expiry" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:code" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:pin" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:pass" ) ) );
			res.append( "," );
			res.append( quote( tran.getPropertyAsText( item, "jlas:tel" ) ) );
			res.append( "," );
			
			for( int f = 1; f<=5; f++ ) {
				appendCustomFields( item, res, String.valueOf( f ), tran );
				res.append( "," );
			}
			
			res.append( quote( tran.getPropertyAsText( item, "jlas:note" ) ) );
			res.append( "," );
			res.append( quote( folderPath( folders.getParentOf( item, tran ), tran ) ) );
			res.append( '\n' );
		}
		return res.toString();
	};

	/**
	 * Journal rows hold the title, the entry time, the note and the folder.
	 */
	private String exportJournal( Transaction tran ) throws DataException {
		StringBuffer buf = new StringBuffer();
		buf.append("Title,When,Note,Folder\n");
		Object root = folders.getRoot( tran );

		for( Iterator<Object> items = listItems( "jla:JEntry", tran ).iterator(); items.hasNext(); ) {
			Object item = items.next();
 
			buf.append( quote( tran.getPropertyAsText( item, "jlas:title" ) ) );
			buf.append( "," );
			// formatDateTime adds its own quotes, so this cell is not passed through quote again.
			buf.append( formatDateTime( tran.getPropertyAsDate( item, "jla:when" ) ) );
			buf.append( "," );
			buf.append( quote( tran.getPropertyAsText( item, "jlas:note" ) ) );
			buf.append( "," );
			buf.append( quote( folderPath( folders.getParentOf( item, tran ), tran ) ) );
			buf.append( '\n' );
		}
		return buf.toString();
	};

	/**
	 * Login rows hold the title, location, user and password, followed by five custom pairs, the
	 * note and the folder path.
	 */
	private String exportLogins( Transaction tran ) throws DataException {
		StringBuffer buf = new StringBuffer();
		buf.append("Title,Location,Usename,Password, ");
		buf.append("\"Custom Label 1\",\"Custom Value 1\",\"Custom Label 2\",\"Custom Value 2\",\"Custom Label 3\",\"Custom Value 3\",\"Custom Label 4\",\"Custom Value 4\",\"Custom Label 5\",\"Custom Value 5\", ");
		buf.append("Note,Folder\n");

		for( Iterator<Object> items = listItems( "jla:Password", tran ).iterator(); items.hasNext(); ) {
			Object item = items.next();
 
			buf.append( quote( tran.getPropertyAsText( item, "jlas:title" ) ) );
			buf.append( "," ) ;
			buf.append( quote( tran.getPropertyAsText( item, "jlas:location" ) ) );
			buf.append( "," );
			buf.append( quote( tran.getPropertyAsText( item, "jlas:user" ) ) );
			buf.append( "," );
			buf.append( quote(  tran.getPropertyAsText( item, "jlas:pass" ) ) );
			buf.append( "," );
			
			for( int f = 1; f<=5; f++ ) {
				appendCustomFields( item, buf, String.valueOf( f ), tran );
				buf.append( "," );
			}
			
			buf.append( quote( tran.getPropertyAsText( item, "jlas:note" ) ) );
			buf.append( "," );
			buf.append( quote( folderPath( folders.getParentOf( item, tran ), tran ) ) );
			buf.append( '\n' );
		}
		return buf.toString();
	};

	/**
	 * Note rows have only two cells: the note text and its folder path.
	 */
	private String exportNotes( Transaction tran ) throws DataException {
		StringBuffer buf = new StringBuffer();
		buf.append("Note,Folder\n");

		for( Iterator<Object> items = listItems( "jla:Note", tran ).iterator(); items.hasNext(); ) {
			Object item = items.next();
 
			buf.append( quote( tran.getPropertyAsText( item, "jlas:note" ) ) );
			buf.append( "," );
			buf.append( quote( folderPath( folders.getParentOf( item, tran ), tran ) ) );
			buf.append( '\n' );
		}
		return buf.toString();
	};

	/**
	 * Task rows combine plain properties with values computed by TaskItemType, such as state,
	 * priority and repeat, each turned into text with toString.
	 */
	private String exportTasks( Transaction tran ) throws DataException {
		StringBuffer res = new StringBuffer();
		res.append("Title,Status,Priority,Context,Start date, Due date, Repeat, Note,Folder\n");

		for( Iterator<Object> items = listItems( "jla:Task", tran ).iterator(); items.hasNext(); ) {
			Object item = items.next();
 
			res.append( quote( tran.getPropertyAsText( item, "jlas:title" ) ) );
			res.append( "," );
			
			TaskItemType taskType = TaskItemType.getInstance();
			
			res.append( quote( taskType.getTaskState( tran, item, formats ).toString() ) );
			res.append( "," );
			res.append( quote( taskType.getPriority( tran, item ).toString() ) );
			res.append( "," );
			// The context is stored as an ID reference. The cell stays empty when the property is
			// absent or when no context item matches the ID, and otherwise holds the context's
			// formatted title.
			UniqueID contextItemId = tran.getPropertyAsUniqueID( item, "jla:context" );
			String formattedContext = "";
			if( contextItemId != null ) {
				Object contextItem = FolderAppInitializer.findTaskContext( contextItemId, tran );
				if( contextItem != null ) {
					formattedContext = TaskContextItemType.getInstance().formatTitle( tran, contextItem, formats );
				}
			}
			res.append( quote( formattedContext ) );
			res.append( "," );
			// The start and due dates are date-only, unlike journal entries, and go through
			// formatDate, which quotes them itself.
			res.append( formatDate( tran.getPropertyAsDate( item, "jla:start" ) ) );
			res.append( "," );
			res.append( formatDate( tran.getPropertyAsDate( item, "jla:due" ) ) );
			res.append( "," );
			res.append( quote( taskType.getRepeat( tran, item ).toString() ) );
			res.append( "," );
			
			res.append( quote( tran.getPropertyAsText( item, "jlas:note" ) ) );
			res.append( "," );
			res.append( quote( folderPath( folders.getParentOf( item, tran ), tran ) ) );
			res.append( '\n' );
		}
		return res.toString();
	};
	
	/**
	 * Writes one pair as two quoted cells read from the two prefixed forms of the same number, so
	 * field "3" reads "jlal:3" and then "jlas:3". The caller adds the comma that follows the pair.
	 */
	private void appendCustomFields( Object item, StringBuffer buf, String field, Transaction tran ) throws DataException {
        buf.append( quote( tran.getPropertyAsText( item, "jlal:"+field ) ) );
        buf.append( "," );
        buf.append( quote( tran.getPropertyAsText( item, "jlas:"+field ) ) );
	}
	
	/**
	 * The local list named folders hides the view field, which is why the loop below reaches the
	 * view through this.folders.
	 */
	private String folderPath( Object folder, Transaction tran ) throws DataException {
		List<String> folders = new ArrayList<String>( 10 );
		
		// Climbs from the item's folder to the root, which is recognised by identity against
		// getFolders and not by equals. Titles are collected innermost first; for Root > Projects
		// > Work, starting at Work, the list is [Work, Projects].
		while( folder != FolderAppInitializer.getFolders( tran ) ) {
			folders.add( ItemFormatter.formatItem( folder, formats, tran ) );
			folder = this.folders.getParentOf( folder, tran );
		}

		StringBuffer res = new StringBuffer();
		
		// Walks the list backwards so the path reads outermost first. The separator goes only
		// between entries, so [Work, Projects] becomes "Projects > Work".
		for( int f = folders.size(); --f >= 0; ) {
			if( res.length() > 0 ) {
				res.append( " > " );
			}
			res.append( folders.get( f ) );
		}
		
		return res.toString();
	}	
	

	/**
	 * Searches for items of the given type starting at the root folder returned by getFolders.
	 * Every export section relies on this single lookup.
	 */
	private List<Object> listItems( String type, Transaction tran ) throws DataException {
		return ItemFormatter.findItems( FolderAppInitializer.getFolders( tran ), null, type, tran );
	};
	
	/**
	 * The result is not one CSV table: it is eight blocks, each with its own header, led by a
	 * label line such as "Tasks:". All blocks are read through the caller's transaction, in the
	 * order shown.
	 */
	public String export( Transaction tran ) throws DataException {
		return new StringBuffer()
		.append("Contacts:\n")
		.append( exportContacts( tran ) )
		.append("Credit cards:\n")
		.append( exportCreditCards( tran ) )
		.append("Logins:\n")
		.append( exportLogins( tran ) )
		.append("Bookmarks:\n")
		.append( exportBookmarks( tran ) )
		.append("Notes:\n")
		.append( exportNotes( tran ) )
		.append("Cards:\n")
		.append( exportCards( tran ) )
		.append("Tasks:\n")
		.append( exportTasks( tran ) )
		.append("Journal entries:\n")
		.append( exportJournal( tran ) )
		.toString();
	}
	
}
