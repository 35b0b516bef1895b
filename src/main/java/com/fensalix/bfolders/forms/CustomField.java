/*
 * Describes a user-defined form field whose data lives in four per-type properties of an item,
 * each named by a different prefix joined to the type name. Readers fall back to defaults when a
 * property is absent: NORMAL emphasis and AUTO field type. The matching setters write null for
 * exactly those defaults, so a default value written reads back as that default. isShown also lets
 * the field appear on card templates once its value property exists.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class CustomField extends FormField {

    private String typeName;

    private String valueProperty;

    private String inputTypeProperty;

    private String styleProperty;

    public CustomField(String typeName) {
        
        // The base field is keyed by the "jlas:" property for this type name; the three properties
        // set below use the same type name with other prefixes.
        super("jlas:"+typeName);
        this.typeName = typeName;
        this.valueProperty = "jlal:"+typeName;
        this.inputTypeProperty = "jlat:"+typeName;
        this.styleProperty = "jlaf:" + typeName;
    }

    @Override
    public String getName() {
        // The shown name is the looked-up custom-type message with the raw type name appended
        // directly, with no separator added.
        return CMsg.lookup("itemType.custom") + typeName;
    }

    @Override
    public String getLabel(Transaction tx, Object object) throws DataException {
        return tx.getPropertyAsText(object,valueProperty);
    }
    
    @Override
    public EmphasisLevel getEmphasis(Transaction tx, Object object) throws DataException {
        String style = tx.getPropertyAsString(object,styleProperty);
        // A missing style property covers both a field never styled and one reset through setStyle
        // with NORMAL.
        if (style == null) {
            return EmphasisLevel.NORMAL;
        }
        return EmphasisLevel.fromCode(style);
    }
    
    @Override
    public FieldType getFieldType(Transaction tx, Object object) throws DataException {
        String fieldType = tx.getPropertyAsString(object,inputTypeProperty);
        if (fieldType == null) {
            return FieldType.AUTO;
        }
        
        return FieldType.fromCode(fieldType);
    }
    
    @Override
    public Visibility getVisibility() {
        return Visibility.ALWAYS;
    }


    @Override
    public boolean isShown(Transaction tx, Object object) throws DataException{
        boolean card = "jla:CardTemplate".equals(tx.getPrimaryType(object));
        // On card templates a custom field is shown whenever its value property is present, even
        // where the base class rule alone would hide it.
        return super.isShown(tx,object) || (hasValue2(tx,object) && card);
    }
    

    public boolean hasValue2(Transaction tx, Object object) throws DataException {
        return tx.hasProperty(object, valueProperty);
    }

    /**
     * Sets displayed text value; an empty text clears it
     */
    public void setValueText(String text, Transaction tx, Object object) throws DataException {
        if (text.length() == 0) {
            tx.setPropertyAsString(object, valueProperty, null);
        }
        else {
            tx.setPropertyAsString(object, valueProperty, text);
        }
    }

    /**
     * Sets style for this field; NORMAL clears it
     */
    public void setStyle(EmphasisLevel emphasisLevel, Transaction tx, Object object) throws DataException {
        // Writing null for NORMAL keeps the store and getEmphasis in step, since an absent style
        // already reads back as NORMAL.
        if (emphasisLevel == EmphasisLevel.NORMAL) {
            tx.setPropertyAsString(object, styleProperty, null);
        }
        else {
            tx.setPropertyAsString(object, styleProperty, emphasisLevel.getCode());
        }
    }
    
    /**
     * Sets input type for text entry into this field; AUTO clears it
     */
    public void setInputType(FieldType fieldType, Transaction tx, Object object) throws DataException {

        // Writing null for AUTO mirrors getFieldType, which returns AUTO when the property is
        // absent.
        if (fieldType == FieldType.AUTO) {
            tx.setPropertyAsString(object, inputTypeProperty, null);
        }
        else {
            tx.setPropertyAsString(object, inputTypeProperty, fieldType.getCode());
        }

    }
}
