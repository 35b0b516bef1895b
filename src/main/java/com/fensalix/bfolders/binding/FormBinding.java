/*
 * Connects one form field to the object held by its group's ObjectBinding. Reads pass that object
 * straight to the field. The write methods change the field's value, or a custom field's input
 * type and style, and then commit the group, so the change is saved and a mixin group can update
 * its mixin. A binding is usable only after BindingGroup.addBinding has set its group, because
 * every method dereferences it.
 */
package com.fensalix.bfolders.binding;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormField;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public abstract class FormBinding {
    protected BindingGroup group;
    protected FormField form;

    protected FormBinding(FormField form) {
        this.form = form;
    }

    /**
     * Reads the field type for the bound object; nothing is written or saved here.
     */
    public FieldType commit(Transaction tx) throws DataException {
        return form.getFieldType(tx,group.getObjectBinding().getObject());
    }

    protected abstract void applyToObject(Transaction tx) throws DataException;

    protected Object apply(Transaction tx) throws DataException {
        Object target = group.getObjectBinding().getObject();
        return form.getValue(tx,target);
    }

    protected String formatValue(DateFormats dateFormats, Transaction tx) throws DataException {
        Object target = group.getObjectBinding().getObject();
        return form.getDisplayText(tx,target,dateFormats);
    }

    public EmphasisLevel getValue(Transaction tx) throws DataException {
        return form.getEmphasis(tx,group.getObjectBinding().getObject());
    }

    public String getText(Transaction tx) throws DataException {
        return form.getLabel(tx,group.getObjectBinding().getObject());
    }

    /**
     * True when the form shows this field for the object; MixinGroup uses it to decide whether the
     * mixin stays on the object.
     */
    boolean shouldApply(Transaction tx) throws DataException{
        ObjectBinding objectBinding = group.parent;
        return form.isShown(tx,objectBinding.getObject());
    }

    protected boolean isMixinForm(){
        return form instanceof CustomField;
    }

    void setGroup(BindingGroup group) {
        this.group = group;
    }

    /**
     * Valid only when isMixinForm is true; for any other form the cast throws ClassCastException
     * before anything is changed.
     */
    public void applyValues(FieldType inputType, EmphasisLevel style, Transaction tx) throws DataException {
        Object target = group.getObjectBinding().getObject();
        ((CustomField)form).setInputType(inputType, tx, target);
        ((CustomField)form).setStyle(style, tx, target);
        group.commit(tx);
    }

    public void applyText(String str,Transaction tx) throws DataException {
        Object target = group.getObjectBinding().getObject();
        form.setValue(str, tx, target);
        group.commit(tx);

    }

    /**
     * Writes through the same setValue call as applyText, then commits the group.
     */
    public void applyLabel(String str,Transaction tx) throws DataException {
        Object target = group.getObjectBinding().getObject();
        form.setValue(str, tx, target);
        group.commit(tx);
    }
}
