/*
 * Runs in a transaction on a long press: it reads the row field's display text for the renderer's
 * target and item, and passes it to the session's setStatus.
 */
package com.fensalix.bfolders.android.forms;

import com.fensalix.bfolders.base.op.TransactionalOperation;
import com.fensalix.db.Transaction;

class FieldLongClickCopyTask extends TransactionalOperation {

    private final FieldLongClickListener listener;

    FieldLongClickCopyTask(FieldLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void doInTransaction(Transaction tran) throws Exception {
        String text = listener.row.field.getDisplayText(tran, listener.renderer.getTarget(), listener.row.item);
        listener.renderer.getSession().setStatus(text);
    }
}
