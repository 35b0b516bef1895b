package com.fensalix.bfolders.android.settings;

class SelectedItemRunnable implements Runnable {
    final ItemClickListener listener;
    final int position;

    SelectedItemRunnable(final ItemClickListener listener, final int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        // endUpdate sits in finally, so every beginUpdate is closed even if setting the value
        // throws.
        listener.settings.beginUpdate();
        try {
            listener.settings.setIntChoiceValue(listener.intArray[position]);
        } finally {
            listener.settings.endUpdate();
        }
        // The dialog is dismissed only after the update has finished.
        listener.dialog.c3().dismiss();
    }
}
