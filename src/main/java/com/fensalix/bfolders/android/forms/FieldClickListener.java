/*
 * Click handler that keeps a renderer and a row context, and on each tap runs a new CopyFieldTask,
 * which reads both fields back through this listener.
 */
package com.fensalix.bfolders.android.forms;

import android.view.View;

class FieldClickListener implements View.OnClickListener {
    final ViewFormFieldRenderer renderer;
    final AbstractFormView.RowContext row;

    FieldClickListener(ViewFormFieldRenderer renderer, AbstractFormView.RowContext row) {
        this.renderer = renderer;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        CopyFieldTask op = new CopyFieldTask(this);
        op.run();
    }
}
