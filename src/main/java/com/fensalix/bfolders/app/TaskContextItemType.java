/*
 * Singleton item type for a task context: a leaf item whose only edit field is its title. Its form
 * is built once in the constructor, and getLoginAidMode reports the form's item kind, a
 * task-context virtual folder.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.forms.SimpleFormField;
import com.fensalix.bfolders.forms.Visibility;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

public class TaskContextItemType extends ItemType
{
    public static final String TYPE_NAME = "jla:TaskContext";

    public static final String TITLE_PROPERTY = "jla:title";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TaskContextItemType instance;

    private FormDefinition form;

    private TaskContextItemType()
    {
        // The single title field is shown only in edit mode, with strong emphasis.
        FormElement[] fe = 
        { 
            new SimpleFormField( TITLE_PROPERTY, CMsg.lookup( "itemType.titleProperty" ), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.STRONG ) };
        form = new FormDefinition( TYPE_NAME, CMsg.lookup( "taskContextItemType.taskContextFormDescriptor" ), true, ItemKind.TASK_CONTEXT_VIRTUAL_FOLDER, null, fe );
    }

    public static TaskContextItemType getInstance()
    {
        if ( instance == null )
            instance = new TaskContextItemType();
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
        // Task contexts accept no child items of any type.
        return false;
    }

    @Override
    public FormDefinition getForm( Platform p )
    {
        return form;
    }

    @Override
    public String formatTitle( Transaction t, Object item, DateFormats ds ) throws DataException
    {
        // The displayed title is the raw text of the jla:title property, and the date formats are
        // not used.
        return t.getPropertyAsText( item, TITLE_PROPERTY );
    }

    @Override
    public ItemKind getLoginAidMode( Transaction t, Object item, DateFormats ds ) throws StorageException
    {
        // The result does not depend on the item: it is always the kind given to the form in the
        // constructor.
        return form.itemKind;
    }

    /**
     * New task contexts need no initialization beyond what the caller already does.
     */
    @Override
    void initNew( Transaction t, Object item ) throws StorageException
    {
    }
}
