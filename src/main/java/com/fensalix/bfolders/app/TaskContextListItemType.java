/*
 * Singleton item type for the container that holds task contexts. It accepts only task-context
 * children, has a fixed localized title, and reports itself as a folder kind.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.StorageException;

public class TaskContextListItemType extends ItemType
{
    public static final String TYPE_NAME = "jla:TaskContextList";
    
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TaskContextListItemType instance;
    
    FormDefinition form;
    
    private TaskContextListItemType()
    {
    }
    
    public static TaskContextListItemType getInstance()
    {
        if ( instance == null )
            instance = new TaskContextListItemType();
        return instance;
    }

    @Override
    public String getKey()
    {
        return TYPE_NAME;
    }

    @Override
    public boolean acceptsChildKey( String key )
    {
        // Only keys equal to TaskContextItemType.TYPE_NAME are allowed, so other item types cannot
        // be added beneath this item.
        return TaskContextItemType.TYPE_NAME.equals( key );
    }

    @Override
    public FormDefinition getForm( Platform p )
    {
        return form;
    }

    @Override
    public String formatTitle( Transaction t, Object item, DateFormats ds ) throws StorageException
    {
        // Every task context list shows the same localized title, whatever its stored properties.
        return CMsg.lookup( "taskContextListItemType.taskContexts" );
    }

    @Override
    public ItemKind getLoginAidMode( Transaction t, Object item, DateFormats ds ) throws StorageException
    {
        // Always reports the folder kind, whatever the item.
        return ItemKind.FOLDER;
    }

    @Override
    void initNew( Transaction t, Object item ) throws StorageException
    {
    }
}
