/*
 * Item filter that selects active tasks belonging to one task context. With a null context ID, it
 * selects active tasks that have no context or whose stored context can no longer be found.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;

public class TaskContextFilter implements ItemFilter
{
    /**
     * A null value means matching tasks without a usable context.
     */
    private UniqueID contextId;

    public TaskContextFilter( UniqueID contextId )
    {
        this.contextId = contextId;
    }

    private boolean matchesContext( Object item, DateFormats dateFormats, Transaction t ) throws DataException
    {
        if ( "jla:Task".equals( t.getPrimaryType( item ) ) )
        {
            TaskItemType tt = TaskItemType.getInstance();
            // Non-task items and tasks whose state is not active never match.
            if ( tt.getTaskState( t, item, dateFormats ).isActive() )
            {
                UniqueID id = t.getPropertyAsUniqueID( item, "jla:context" );
                if ( contextId == null )
                {
                    if ( id == null )
                    {
                        return true;
                    }
                    else 
                    {
                        // tasks whose context no longer exists count as having no context
                        Object ci = FolderAppInitializer.findTaskContext( id, t );
                        // A context ID that no longer resolves to a context item is treated like
                        // having no context.
                        if ( ci == null )
                            return true;
                    }
                }
                else
                {
                    if ( contextId.equals( id ) )
                        return true;
                }   
            }
        }
        return false;
    }

    @Override
    public boolean matches( Object item , DateFormats dateFormats, Transaction t ) throws DataException
    {
        return matchesContext( item, dateFormats, t );
    }
}
