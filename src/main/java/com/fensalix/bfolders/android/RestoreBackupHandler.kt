package com.fensalix.bfolders.android

import com.fensalix.bfolders.messages.CMsg
import com.fensalix.xwork.AbstractNotifier
import com.fensalix.xwork.ActionException
import com.fensalix.xwork.ValueHolder

import backup.BackupService

/**
 * Restores from the backup service only through the confirmation dialog's callback.
 */
class RestoreBackupHandler(private val service: BackupService) :
        AbstractNotifier() {

    @Throws(ActionException::class)
    override fun setValue(event: ValueHolder) {
        DialogUtils.showConfirmDialog(
                CMsg.lookup("restoreBackupHandler.restoreBackupMessageDialog.title"),
                CMsg.lookup("restoreBackupHandler.restoreBackupMessageDialog.message"),
                { result: Any? -> restoreBackup(this, result) },
                null
        )
    }

    companion object {
        /**
         * Takes the handler explicitly to reach its private service from the companion.
         */
        private fun restoreBackup(
                handler: RestoreBackupHandler,
                result: Any?
        ) {
            handler.service.restoreFromBackup()
        }
    }
}
