/*
 * Common base type for the elements collectElements sorts into fields, sections and mixins.
 */
package com.fensalix.bfolders.forms;

public abstract class FormElement {

}
