/*
 * Defines the item type for the list that holds card templates, as one lazily created shared
 * instance. Its title is a fixed localized label rather than a stored property. It reports the
 * TEMPLATES login aid kind. It accepts only the card template key as a child key, which ties it to
 * CardTemplateItemType.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.ItemException;
import com.fensalix.db.exceptions.StorageException;

public class CardTemplateListItemType extends ItemType
{

	public static final String CARD_TEMPLATE_LIST_TYPE = "jla:CardTemplateList";
	
	
	private static CardTemplateListItemType INSTANCE;
	
	FormDefinition form;

	private CardTemplateListItemType()
	{
	}
		
	public static CardTemplateListItemType getInstance()
	{
		if( INSTANCE == null )
			INSTANCE = new CardTemplateListItemType();
		return INSTANCE;
	}

	@Override
	public String formatTitle(Transaction trans, Object item, DateFormats formats)
			throws DataException
	{
		// The item and the transaction are ignored, so every template list gets the same label
		// from the message lookup.
		return CMsg.lookup("cardTemplateListItemType.cardTemplates");
	}

	@Override
	public FormDefinition getForm(Platform platform)
	{
		return form;
	}

	@Override
	public ItemKind getLoginAidMode(Transaction trans, Object item, DateFormats formats) throws DataException
	{
		return ItemKind.TEMPLATES;
	}

	@Override
	public String getKey()
	{
		return CARD_TEMPLATE_LIST_TYPE;
	}

	@Override
	void initNew(Transaction trans, Object item) throws StorageException, ItemException
	{
		// nothing to do
	}

	@Override
	public boolean acceptsChildKey(String childKey) {
		// Calling equals on the constant makes a null childKey return false instead of throwing.
		// For example, "jla:CardTemplate" returns true and "jla:Card" returns false.
		return CardTemplateItemType.CARD_TEMPLATE_TYPE.equals(childKey);
	}

}
