/*
 * Merges duplicate top-level system items under the database root, which can end up with more than
 * one item carrying the same fixed unique ID. fixDuplicates runs two passes in sequence on the
 * caller's transaction, one for the trash ID and one for the task context list ID. Each pass
 * collects matching root children, picks the one with the smallest creation time as the survivor,
 * moves every child of the others into it, annihilates the others, and adds one entry to the log
 * only when a merge happened.
 */
package com.fensalix.bfolders.app;

import com.fensalix.db.ItemIterator;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

import java.util.ArrayList;
import java.util.List;

/** Merges duplicate system items.
 */
class DuplicateFixer
{
    /** Fix multiples.
     * 
     * @param log
     * @param t
     * @throws DataException
     */
    static void fixDuplicates( List<String> log, Transaction t ) throws DataException
    {
        // The trash pass runs before the task context list pass, and both apply their changes
        // through the same transaction t.
        mergeDuplicateTrashes( log, t );
        mergeDuplicateTaskContextLists( log, t );
    }
    
    private static void mergeDuplicateTaskContextLists( List<String> log, Transaction t ) throws DataException
    {
        // Only direct children of the root are examined, because the system items are created at
        // the top level.
        Object root = t.getRootItem();

        // Merge duplicates - this is a three phase problem
        List<Object> trashes = new ArrayList<>();
        ItemIterator i = t.getItems( root );
        for ( ; i.hasNext(); )
        {
            Object item = i.nextItem();
            UniqueID id = t.getUniqueID( item );
            if ( FolderAppInitializer.TASK_CONTEXT_LIST_ID.equals( id) )
            {
                trashes.add( item );
            }
        }

        // With zero or one match there is nothing to merge and nothing is logged.
        if ( trashes.size() > 1 ) // are there duplicates
        {
            // merge into the item that was created first
            Object alternateTrash = null;
            // Starting from Long.MAX_VALUE lets the first real creation time win. The strict
            // comparison keeps the earliest item found on ties: times 300, 100, 100 keep the
            // second item.
            long ct = Long.MAX_VALUE;
            for ( Object trash : trashes )
            {
                long tt = FolderAppInitializer.getCreatedTime( trash, t );
                if ( tt < ct )
                {
                    alternateTrash = trash;
                    ct = tt;
                }
            }

            // perform the merge(s)
            for ( Object trash : trashes )
            {
                // Items are compared by reference, so only the chosen survivor is skipped.
                if ( trash != alternateTrash )
                {
                    // Children are appended to the survivor before their old parent is
                    // annihilated, so annihilateItem does not remove them.
                    for ( Object child : t.getItemsAsList( trash ) )
                    {
                        t.appendItem( alternateTrash, child );
                    }
                    t.annihilateItem( trash );
                }
            }

            // log action
            log.add( "DUPTC - fixed" );
        }   	
    }
    
    /**
     * Same algorithm as the task context list pass, but it matches root items against TRASH_ID and
     * logs "DUPTR - fixed".
     */
    private static void mergeDuplicateTrashes( List<String> log, Transaction t ) throws StorageException,
            com.fensalix.db.exceptions.UnsupportedOperationException, DataException 
    {
        Object root = t.getRootItem();

        // Merge duplicates - this is a three phase problem
        List<Object> trashes = new ArrayList<>();
        ItemIterator i = t.getItems( root );
        for ( ; i.hasNext(); )
        {
            Object item = i.nextItem();
            UniqueID id = t.getUniqueID( item );
            if ( FolderAppInitializer.TRASH_ID.equals( id) )
            {
                trashes.add( item );
            }
        }

        if ( trashes.size() > 1 ) // are there duplicates
        {
            // merge into the item that was created first
            Object alternateTrash = null;
            long ct = Long.MAX_VALUE;
            for ( Object trash : trashes )
            {
                long tt = FolderAppInitializer.getCreatedTime( trash, t );
                if ( tt < ct )
                {
                    alternateTrash = trash;
                    ct = tt;
                }
            }

            // perform the merge(s)
            for ( Object trash : trashes )
            {
                if ( trash != alternateTrash )
                {
                    for ( Object child : t.getItemsAsList( trash ) )
                    {
                        t.appendItem( alternateTrash, child );
                    }
                    t.annihilateItem( trash );
                }
            }

            // log action
            log.add( "DUPTR - fixed" );
        }    	
    }
}
