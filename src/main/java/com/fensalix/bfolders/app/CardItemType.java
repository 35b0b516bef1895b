/*
 * Defines the card item type as one shared instance whose edit form is built once in the private
 * constructor and handed out unchanged by getForm. The form holds a title, a card template and an
 * icon field, ten numbered custom fields, a notes section and a "jla:HasNote" text value. A card's
 * title is the text stored under TITLE_PROPERTY, read through the caller's transaction. Every card
 * reports the CARD login aid kind, accepts no child keys, and needs no setup when new.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.forms.FormSection;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.forms.SimpleFormField;
import com.fensalix.bfolders.forms.TextValue;
import com.fensalix.bfolders.forms.Visibility;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

public class CardItemType extends ItemType
{

	/**
	 * CARD_TYPE is both the key returned by getKey and the identifier given to the FormDefinition,
	 * so the item type and its form share one key.
	 */
	public static final String CARD_TYPE = "jla:Card";
	
	public static final String TITLE_PROPERTY   = "jlas:title";
	public static final String ICON_PROPERTY = "jla:icn";
	public static final String TEMPLATE_PROPERTY   = "jla:tmpl";
	
	
	/**
	 * Filled on the first getInstance call and reused by every later call; the private constructor
	 * leaves getInstance as the only way to obtain one.
	 */
	private static CardItemType INSTANCE;
	private FormDefinition form;

	private CardItemType()
	{
		// Create custom fields, standard notes, etc.
		FormElement[] formElements = {
			new SimpleFormField(TITLE_PROPERTY,
				CMsg.lookup("itemType.titleProperty"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.STRONG),
			new SimpleFormField(TEMPLATE_PROPERTY,
				CMsg.lookup("cardItemType.template"), Visibility.EDIT_MODE_ONLY, FieldType.CARD_TEMPLATE),
			new SimpleFormField(ICON_PROPERTY,
				CMsg.lookup("itemType.icon"), Visibility.ALWAYS, FieldType.ICON),
			
			new CustomField("1"), new CustomField("2"), new CustomField("3"), new CustomField("4"), new CustomField("5"),
			new CustomField("6"), new CustomField("7"), new CustomField("8"), new CustomField("9"), new CustomField("10"),
			new FormSection(CMsg.lookup("itemType.notes"), true, ItemKind.NOTE),
			new TextValue("jla:HasNote"), 
		};
		form = new FormDefinition(CARD_TYPE, CMsg.lookup("cardItemType.cardFormDescriptor"), true, ItemKind.CARD, null, formElements);
	}
	
	public static CardItemType getInstance()
	{
		if( INSTANCE == null )
			INSTANCE = new CardItemType();
		return INSTANCE;
	}

	@Override
	public String formatTitle(Transaction trans, Object item, DateFormats formats)
			throws DataException
	{
		// The item itself is not inspected; the title is whatever text the transaction returns for
		// TITLE_PROPERTY, and a DataException from that read passes straight to the caller.
		return trans.getPropertyAsText(item, TITLE_PROPERTY);
	}

	@Override
	public FormDefinition getForm(Platform platform)
	{
		return form;
	}

	@Override
	public ItemKind getLoginAidMode(Transaction trans, Object item, DateFormats formats)
	{
		return ItemKind.CARD;
	}

	@Override
	public String getKey()
	{
		return CARD_TYPE;
	}

	@Override
	void initNew(Transaction trans, Object item) throws StorageException
	{
		// Nothing to do
	}

	@Override
	public boolean acceptsChildKey(String childKey) {
		// Returns false for every key, including null, so no child type is accepted under a card.
		return false;
	}

}
