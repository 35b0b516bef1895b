/*
 * Holds one field's rendering state, filled by FormBase.bindField and read by formatValue to build
 * the displayed text.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.bfolders.base.DateFormats;

public class FormState {

    public FieldType inputType;
    public boolean editable;
    public boolean masked;
    public EmphasisLevel textStyle;
    public String text;
    public FormField field;
    public DateFormats item;
    public boolean custom;
    public boolean cardTemplate;

}
