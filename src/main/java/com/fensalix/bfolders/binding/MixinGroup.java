/*
 * Binding group tied to one named mixin: committing saves through the parent, then adds or removes
 * the mixin on the object depending on whether any of its fields is currently shown.
 */
package com.fensalix.bfolders.binding;

import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class MixinGroup extends BindingGroup {
    private String mixin;

    MixinGroup(ObjectBinding parent,String mixin) {
        super(parent);
        this.mixin = mixin;
    }

    @Override
    public void commit(Transaction tx) throws DataException {
        super.commit(tx);
        // The loop stops at the first shown field; with no bindings, or with none shown, the mixin
        // is removed, e.g. two hidden fields drop it.
        boolean shouldAddMixin = false;
        for (FormBinding binding : bindings) {
            if (binding.shouldApply(tx)) {
                shouldAddMixin = true;
                break;
            }
        }
        Object obj = parent.getObject();
        if (shouldAddMixin) {
            if (!tx.hasMixin(obj,mixin)){
                tx.addMixin(obj,mixin);
            }
        } else {
            if (tx.hasMixin(obj,mixin)){
                tx.removeMixin(obj,mixin);
            }
        }
    }

    @Override
    void apply(Transaction tx) throws DataException {
        for(FormBinding binding:bindings){
            binding.applyToObject(tx);
        }
    }
}
