/*
 * Defines the credit card item type as one lazily created instance. The private constructor builds
 * its form once: title, brand, bank, number, holder, expiry, secret codes, password and phone
 * fields, then a custom section of five numbered custom fields and a notes section bound to the
 * jla:HasNote note type. getForm returns that form whatever the platform. The title is just the
 * stored title property, and the item kind is always CREDIT_CARD. New cards need no setup, and the
 * type accepts no children.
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

public class CreditCardItemType extends ItemType {

    /**
     * Key returned by getKey and used as the form's identifier.
     */
    public static final String CREDIT_CARD_TYPE_ID = "jla:CreditCard";

    public static final String TITLE_PROPERTY = "jlas:title";
    public static final String BRAND_PROPERTY = "jlas:brand";
    public static final String BANK_PROPERTY = "jlas:bank";
    public static final String NUMBER_PROPERTY = "jlas:number";
    public static final String HOLDER_PROPERTY = "jlas:holder";
    /**
     * Expiry is stored under this key and shown as plain TEXT, so the form does not enforce any
     * date format on it.
     */
    public static final String EXPIRY_PROPERTY = "jla:expiry";
    public static final String CODE_PROPERTY = "jlas:code";
    public static final String PIN_PROPERTY = "jlas:pin";
    public static final String PASS_PROPERTY = "jlas:pass";
    public static final String TEL_PROPERTY = "jlas:tel";

    private static CreditCardItemType instance;

    /**
     * Builds the instance on the first call and returns the same object afterwards.
     */
    public static CreditCardItemType getInstance() {
        if (instance == null) {
            instance = new CreditCardItemType();
        }
        return instance;
    }

    private FormDefinition form;

    private CreditCardItemType() {
        form = new FormDefinition(CREDIT_CARD_TYPE_ID, CMsg.lookup("creditCardItemType.creditCard"), true,ItemKind.CREDIT_CARD,null,
                new FormElement[] {

                        new SimpleFormField(TITLE_PROPERTY, CMsg.lookup("itemType.titleProperty"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.STRONG),
                        new SimpleFormField(BRAND_PROPERTY, CMsg.lookup("creditCardItemType.brand"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.EMPHASIZED),
                        new SimpleFormField(BANK_PROPERTY, CMsg.lookup("bFolders4.stockTemplate.bankName"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE),
                        new SimpleFormField(NUMBER_PROPERTY, CMsg.lookup("creditCardItemType.cardNumber"), Visibility.EDIT_MODE_ONLY, FieldType.SECRET_NUMBER, EmphasisLevel.STRONG),
                        new SimpleFormField(HOLDER_PROPERTY, CMsg.lookup("creditCardItemType.cardholderName"), Visibility.EDIT_MODE_ONLY, FieldType.PERSON_NAME),
                        new SimpleFormField(EXPIRY_PROPERTY, CMsg.lookup("creditCardItemType.validThru"), Visibility.ALWAYS, FieldType.TEXT),
                        new SimpleFormField("jlas:code", CMsg.lookup("creditCardItemType.securityCode"), Visibility.ALWAYS, FieldType.SECRET_NUMBER),
                        new SimpleFormField("jlas:pin", CMsg.lookup("creditCardItemType.pin"), Visibility.ALWAYS, FieldType.SECRET_NUMBER),
                        new SimpleFormField("jlas:pass", CMsg.lookup("itemType.password"), Visibility.ALWAYS, FieldType.PASSWORD),
                        new SimpleFormField("jlas:tel", CMsg.lookup("itemType.phone"), Visibility.ALWAYS, FieldType.PHONE),
                        new FormSection(CMsg.lookup("itemType.custom"),false, ItemKind.CUSTOM_SECTION),
                        new CustomField("1"),
                        new CustomField("2"),
                        new CustomField("3"),
                        new CustomField("4"),
                        new CustomField("5"),
                        new FormSection(CMsg.lookup("itemType.notes"), true, ItemKind.NOTE),
                        new TextValue("jla:HasNote")
                });
    }

    /**
     * The title is only the stored title property; brand, bank and number do not change it.
     */
    @Override
    public String formatTitle(Transaction dbItem, Object item, DateFormats formats) throws DataException {
       return dbItem.getPropertyAsText(item,TITLE_PROPERTY);
    }

    @Override
    public FormDefinition getForm(Platform platform) {
        return form;
    }

    @Override
    void initNew(Transaction dbItem, Object item) throws StorageException {
    }

    @Override
    public ItemKind getLoginAidMode(Transaction transaction, Object item, DateFormats formats) throws StorageException {
        return ItemKind.CREDIT_CARD;
    }

    @Override
    public String getKey() {
        return CREDIT_CARD_TYPE_ID;
    }

    /**
     * Credit cards never accept child items.
     */
    @Override
    public boolean acceptsChildKey(String key) {
        return false;
    }
}
