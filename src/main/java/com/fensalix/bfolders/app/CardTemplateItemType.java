/*
 * Defines the card template item type as one lazily created shared instance with a fixed edit form
 * built in its constructor. The form matches the card form except that it has no template field,
 * and its icon field uses CardItemType.ICON_PROPERTY, so cards and templates store their icon
 * under the same key. Titles are read from this class's own TITLE_PROPERTY. Templates report no
 * login aid kind, accept no child keys and need no setup when created.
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
import com.fensalix.db.exceptions.ItemException;
import com.fensalix.db.exceptions.StorageException;

public class CardTemplateItemType extends ItemType
{

	public static final String CARD_TEMPLATE_TYPE = "jla:CardTemplate";
	
	/**
	 * Used both as the key of the title field in the form and by formatTitle, so the displayed
	 * title is the value edited in that field.
	 */
	public static final String TITLE_PROPERTY   = "jla:title";
	
	
	private static CardTemplateItemType INSTANCE;
	
	/**
	 * Assigned once in the constructor; getForm returns this same object on every call, whatever
	 * platform is passed.
	 */
	FormDefinition form;

	private CardTemplateItemType()
	{
		// Create custom fields, standard notes, etc.
		FormElement[] formElements = {
			new SimpleFormField(TITLE_PROPERTY,
					CMsg.lookup("itemType.titleProperty"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.STRONG),
				new SimpleFormField(CardItemType.ICON_PROPERTY,
					CMsg.lookup("itemType.icon"), Visibility.ALWAYS, FieldType.ICON),
				
				new CustomField("1"), new CustomField("2"), new CustomField("3"), new CustomField("4"), new CustomField("5"),
				new CustomField("6"), new CustomField("7"), new CustomField("8"), new CustomField("9"), new CustomField("10"),
				new FormSection(CMsg.lookup("itemType.notes"), true, ItemKind.NOTE),
				new TextValue("jla:HasNote"),
		};
		// The form is registered under CARD_TEMPLATE_TYPE but with ItemKind.CARD, the same kind
		// the card form uses.
		form = new FormDefinition(CARD_TEMPLATE_TYPE, CMsg.lookup("cardTemplateItemType.cardTemplateFormDescriptor"),
				true, ItemKind.CARD, null, formElements);
	}
		
	public static CardTemplateItemType getInstance()
	{
		if( INSTANCE == null )
			INSTANCE = new CardTemplateItemType();
		return INSTANCE;
	}

	@Override
	public String formatTitle(Transaction trans, Object item, DateFormats formats)
			throws DataException
	{
		// Reads the TITLE_PROPERTY text through the transaction; a DataException from the read
		// propagates unchanged.
		String s = trans.getPropertyAsText(item, TITLE_PROPERTY);
		return s;
	}

	@Override
	public FormDefinition getForm(Platform platform)
	{
		return form;
	}

	@Override
	public ItemKind getLoginAidMode(Transaction trans, Object item, DateFormats formats) throws DataException
	{
		// Returns null for every template item, whereas cards return ItemKind.CARD.
		return null;
	}

	@Override
	public String getKey()
	{
		return CARD_TEMPLATE_TYPE;
	}

	@Override
	void initNew(Transaction trans, Object item) throws StorageException, ItemException
	{
		// nothing to do
	}

	@Override
	public boolean acceptsChildKey(String childKey) {
		// Rejects every child key, including null.
		return false;
	}

}
