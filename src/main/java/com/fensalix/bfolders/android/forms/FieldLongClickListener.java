/*
 * Long-press handler that runs a FieldLongClickCopyTask for its row, then shows a short toast only
 * on SDK levels below 33.
 */
package com.fensalix.bfolders.android.forms;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.fensalix.bfolders.android.ResourceIds;

class FieldLongClickListener implements View.OnLongClickListener {
    final ViewFormFieldRenderer renderer;
    final AbstractFormView.RowContext row;

    FieldLongClickListener(ViewFormFieldRenderer renderer, AbstractFormView.RowContext row) {
        this.renderer = renderer;
        this.row = row;
    }

    @Override
    public boolean onLongClick(View view) {
        FieldLongClickCopyTask task = new FieldLongClickCopyTask(this);
        task.run();
        if (Build.VERSION.SDK_INT < 33) {
            Toast.makeText(renderer.activity, ResourceIds.RawIds.copiedToast, Toast.LENGTH_SHORT).show();
        }
        // Returning true consumes the long press, so no further long-click handling follows it.
        return true;
    }
}
