/*
 * FormField whose name, type, visibility and emphasis are fixed at construction and returned for
 * any transaction or target. The identifier becomes the property name.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.StorageException;

public class SimpleFormField extends FormField {

    private String name;
    private FieldType fieldType;
    private Visibility visibility;
    private EmphasisLevel emphasis;

    public SimpleFormField(String identifier, String name, Visibility visibility, FieldType fieldType,
                           EmphasisLevel emphasis) {
        // Chains to the four-argument constructor, which sets emphasis to NORMAL, then overrides
        // it.
        this(identifier, name, visibility, fieldType);
        this.emphasis = emphasis;
    }
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel(Transaction ctxt, Object target) throws StorageException {
        // The label is the same as the name for every target.
        return name;
    }

    @Override
    public EmphasisLevel getEmphasis(Transaction ctxt, Object target) throws StorageException {
        return emphasis;
    }

    @Override
    public FieldType getFieldType(Transaction ctxt, Object target) throws StorageException {
        return fieldType;
    }

    @Override
    public Visibility getVisibility() {
        return visibility;
    }

    /**
     * Emphasis defaults to NORMAL when it is not given.
     */
    public SimpleFormField(String identifier, String name, Visibility visibility, FieldType fieldType) {
        super(identifier);
        this.name = name;
        this.fieldType = fieldType;
        this.visibility = visibility;
        this.emphasis = EmphasisLevel.NORMAL;
    }


}
