/*
 * Defines the trash item type as one lazily created shared instance. Its title is always the
 * literal "Trash", and it accepts any child key. Its login aid kind depends on which trash item is
 * asked about: only the item returned by FolderAppInitializer.getTrash gets a kind. That item gets
 * TRASH_EMPTY or TRASH_FULL, chosen by how many child items it holds.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

public class TrashItemType extends ItemType
{

	public static final String TRASH_TYPE = "jla:Trash";
	
	private static TrashItemType INSTANCE;
	
	FormDefinition form;

	private TrashItemType()
	{
	}
		
	public static TrashItemType getInstance()
	{
		if( INSTANCE == null )
			INSTANCE = new TrashItemType();
		return INSTANCE;
	}

	@Override
	public String formatTitle(Transaction trans, Object item, DateFormats formats)
			throws StorageException
	{
		return "Trash";
	}

	@Override
	public FormDefinition getForm(Platform platform)
	{
		return form;
	}

	@Override
	public ItemKind getLoginAidMode(Transaction trans, Object item, DateFormats formats) throws DataException
	{
		// Only the trash in use gets a trash kind; any other returns null
		if( FolderAppInitializer.getTrash(trans) != item )
		{
			return null;
		}
		else if( trans.getItems(item).getSize() == 0 )
		{
			// A trash holding zero items gives TRASH_EMPTY; a trash holding one or more gives
			// TRASH_FULL.
			return ItemKind.TRASH_EMPTY;
		}
		else
		{
			return ItemKind.TRASH_FULL;
		}
	}

	@Override
	public String getKey()
	{
		return TRASH_TYPE;
	}

	@Override
	void initNew(Transaction trans, Object item) throws StorageException
	{
	}

	@Override
	public boolean acceptsChildKey(String childKey)
	{
		// Returns true for every key, including null.
		return true;
	}

}
