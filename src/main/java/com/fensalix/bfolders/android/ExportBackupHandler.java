package com.fensalix.bfolders.android;

import com.fensalix.xwork.AbstractNotifier;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

import storage.StorageAccessService;

/**
 * Asks the file picker for a new backup file named from the controller timestamp; the backup is
 * written when the picker hands the file to its parent (BackupHandler.onDescriptorReady).
 */
public class ExportBackupHandler extends AbstractNotifier {

    private final StorageAccessService service;

    public ExportBackupHandler(StorageAccessService service) {
        this.service = service;
    }

    @Override
    public void execute(ValueHolder event) throws ActionException {
        service.requestNewFile(controller.getTimestamp() + ".jrb");
    }
}
