/*
 * Handles the "+" button beside a task-context spinner. On click it asks UiHelper.promptForNewItem
 * for a new item and passes a SpinnerReloadObserver, which refills and reselects the spinner using
 * the factory, row, spinner and build-time transaction kept in these fields.
 */
package com.fensalix.bfolders.android.forms;

import android.view.View;
import android.widget.Spinner;

import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.db.Transaction;

class SpinnerAddClickListener implements View.OnClickListener {
    final FormFieldFactory factory;
    final AbstractFormView.RowContext row;
    final Spinner spinner;
    final Transaction transaction;

    SpinnerAddClickListener(final FormFieldFactory factory, final AbstractFormView.RowContext row,
                            final Spinner spinner, final Transaction transaction) {
        this.factory = factory;
        this.row = row;
        this.spinner = spinner;
        this.transaction = transaction;
    }

    @Override
    public void onClick(View view) {
        UiHelper.promptForNewItem(this.row.container.getContext(), new SpinnerReloadObserver(this));
    }
}
