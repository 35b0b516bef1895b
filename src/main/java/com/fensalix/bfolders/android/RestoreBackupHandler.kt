/*
 * Shows a confirmation dialog with localized title and message texts, and when the dialog reports
 * a result, restores from backup through the StorageAccessService.
 */
package com.fensalix.bfolders.android

import com.fensalix.bfolders.messages.CMsg
import com.fensalix.xwork.AbstractNotifier
import com.fensalix.xwork.ActionException
import com.fensalix.xwork.ValueHolder

import storage.StorageAccessService

class RestoreBackupHandler(private val service: StorageAccessService) :
        AbstractNotifier() {

    @Throws(ActionException::class)
    override fun execute(event: ValueHolder) {
        controller.showConfirmDialog(
                CMsg.lookup("restoreBackupHandler.restoreBackupMessageDialog.title"),
                CMsg.lookup("restoreBackupHandler.restoreBackupMessageDialog.message"),
                { result: Any? -> restoreBackup(this, result) },
                null
        )
    }

    companion object {
        private fun restoreBackup(
                handler: RestoreBackupHandler,
                result: Any?
        ) {
            handler.service.restoreFromBackup()
        }
    }
}
