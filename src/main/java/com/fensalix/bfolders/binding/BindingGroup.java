/*
 * Holds the form bindings that belong to one object binding and routes commits back to it, so
 * every group commit ends in the parent's save.
 */
package com.fensalix.bfolders.binding;

import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;

public abstract class BindingGroup {
    protected ObjectBinding parent;
    protected List<FormBinding> bindings = new ArrayList<FormBinding>();

    BindingGroup(ObjectBinding parent) {
        this.parent = parent;
    }

    abstract void apply(Transaction tx)
            throws DataException;

    public void commit(Transaction tx) throws DataException {
        parent.save(tx);
    }

    public ObjectBinding getObjectBinding() {
        return parent;
    }

    /**
     * Sets the back-reference before adding, because every FormBinding method reaches its object
     * through the group.
     */
    public void addBinding(FormBinding binding) {
        binding.setGroup(this);
        bindings.add(binding);
    }
}
