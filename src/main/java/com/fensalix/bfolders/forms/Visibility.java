/*
 * Three visibility modes that a form field can report through getVisibility.
 */
package com.fensalix.bfolders.forms;

public enum Visibility {
    ALWAYS,
    EDIT_MODE_ONLY,
    NEVER
}
