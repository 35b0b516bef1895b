/*
 * Runs in a transaction when a field row is tapped: it reads the field's display text for the
 * renderer's target and row item, then shows it in a monospace message.
 */
package com.fensalix.bfolders.android.forms;

import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.base.op.TransactionalOperation;
import com.fensalix.db.Transaction;

class CopyFieldTask extends TransactionalOperation {

    private final FieldClickListener listener;

    CopyFieldTask(FieldClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void doInTransaction(Transaction tran) throws Exception {
        String text = listener.row.field.getDisplayText(tran, listener.renderer.getTarget(), listener.row.item);
        // The row's label text is the message title and the freshly read value is its body.
        UiHelper.showMonospaceMessage(listener.renderer.activity, listener.row.text, text);
    }
}
