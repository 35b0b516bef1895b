package com.fensalix.bfolders.forms;

/**
 * The form of an item type: its name, its elements (fields, sections and mixin references), the
 * type whose form comes first, and the item kind. The key and the primary flag (false for the
 * note mixins) name the form for its callers and are not read from it.
 */
public class FormDefinition {

    public final String name;
    public final ItemKind itemKind;
    public final String parentType;
    public final FormElement[] elements;

    public FormDefinition(String key, String name, boolean primary, ItemKind itemKind,
                          String parentType, FormElement[] elements) {
        this.name = name;
        this.itemKind = itemKind;
        this.parentType = parentType;
        this.elements = elements;
    }
}
