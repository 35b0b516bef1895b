/*
 * Binding group for the object's primary type, captured when the group is made; commit only
 * performs the parent's save, and apply pushes each binding onto the object in insertion order.
 */
package com.fensalix.bfolders.binding;

import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class TypeGroup extends BindingGroup {
    private String primaryType;

    TypeGroup(ObjectBinding parent, String type) {
        super(parent);
        this.primaryType = type;
    }

    @Override
    public void commit(Transaction tx) throws DataException {
        super.commit(tx);
    }

    @Override
    void apply(Transaction tx) throws DataException {
        for (FormBinding binding : bindings) {
            binding.applyToObject(tx);
        }
    }

    public String getPrimaryType() {
        return primaryType;
    }

}
