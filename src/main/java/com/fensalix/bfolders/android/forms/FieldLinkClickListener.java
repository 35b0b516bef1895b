/*
 * Click handler for link targets that keeps the renderer, field, row and link type. On each tap it
 * runs a new FieldLinkOpenTask, which reads these fields to open the field's text as that kind of
 * link.
 */
package com.fensalix.bfolders.android.forms;

import android.view.View;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.forms.FormField;

class FieldLinkClickListener implements View.OnClickListener {
    final ViewFormFieldRenderer renderer;
    final FormField field;
    final AbstractFormView.RowContext row;
    final BaseController.LinkType linkType;

    /**
     * The parameter order puts row before linkType, matching the call in setLinkClickListener.
     */
    FieldLinkClickListener(ViewFormFieldRenderer renderer, FormField field, AbstractFormView.RowContext row, BaseController.LinkType linkType) {
        this.renderer = renderer;
        this.field = field;
        this.row = row;
        this.linkType = linkType;
    }

    @Override
    public void onClick(View v) {
        FieldLinkOpenTask op = new FieldLinkOpenTask(this);
        op.run();
    }
}
