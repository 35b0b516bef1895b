/*
 * Mutable section header holding a title, a collapsed flag and an ItemKind. All three are set by
 * the constructor and can be written publicly.
 */
package com.fensalix.bfolders.forms;

public class FormSection extends FormElement {
    public String title;
    public boolean collapsed;
    public ItemKind kind;

    public FormSection(String title, boolean collapsed, ItemKind kind) {
        this.title = title;
        this.collapsed = collapsed;
        this.kind = kind;
    }

}
