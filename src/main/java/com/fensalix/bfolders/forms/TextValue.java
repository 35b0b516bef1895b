/*
 * Form element carrying a single mutable, publicly writable text string.
 */
package com.fensalix.bfolders.forms;

public class TextValue extends FormElement {
    public String text;

    public TextValue(String text) {
        this.text = text;
    }
}
