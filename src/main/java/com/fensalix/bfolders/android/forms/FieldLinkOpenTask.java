package com.fensalix.bfolders.android.forms;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.base.op.TransactionalOperation;
import com.fensalix.db.Transaction;

class FieldLinkOpenTask extends TransactionalOperation {

    private final FieldLinkClickListener listener;

    FieldLinkOpenTask(FieldLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void doInTransaction(Transaction tran) throws Exception {
        // The text is read afresh at tap time and passed unchanged to openLink together with the
        // listener's link type.
        String text = listener.field.getDisplayText(tran, listener.renderer.getTarget(), listener.row.item);
        AppController.getInstance2().openLink(text, listener.linkType);
    }
}
