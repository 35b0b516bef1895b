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
        // connect sits in finally, so every sync is closed even if setting the value
        // throws.
        listener.settings.sync();
        try {
            listener.settings.setProgress(listener.intArray[position]);
        } finally {
            listener.settings.connect();
        }
        // The dialog is dismissed only after the update has finished.
        listener.dialog.getDialog().dismiss();
    }
}
