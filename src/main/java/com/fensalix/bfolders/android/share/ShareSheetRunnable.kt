/*
 * Shares the current selection through the Android share sheet. Inside a read transaction,
 * shareItem exports each selected item. It collects one temp-file URI per exported item in uris
 * and the combined MIME types in subject. The chooser launches on the UI thread only after every
 * item has been processed. Folders and contact lists are not exported themselves; they are walked
 * recursively, so nested content becomes separate files.
 */
package com.fensalix.bfolders.android.share

import android.content.ComponentName
import android.content.Intent
import android.net.Uri

import com.fensalix.bfolders.android.AppController
import com.fensalix.bfolders.android.ImportActivity
import com.fensalix.bfolders.base.DateFormats
import com.fensalix.bfolders.base.SyncManager
import com.fensalix.bfolders.base.op.ReadOperation
import com.fensalix.bfolders.nav.NavigationState
import com.fensalix.db.IProgressMonitor
import com.fensalix.db.Transaction

class ShareSheetRunnable(private val _location: NavigationState) : ReadOperation() {
    private val uris: MutableList<Uri> = java.util.ArrayList()
    private var subject = ""

    private fun shareItem(item: Any, timeContext: DateFormats, tx: Transaction) {
        val type = tx.getPrimaryType(item)
        var str: String? = null
        // A task list or journal becomes a single calendar file, while a contact list yields one
        // vCard file per contact.
        when (type) {
            "jla:Folder" -> {
                val children = tx.getItemsAsList(item)
                for (child in children) {
                    shareItem(child, timeContext, tx)
                }
            }
            "jla:JEntry" -> str = ShareExporter.journalEntryToIcal(tx, timeContext, item)
            "jla:Task" -> str = ShareExporter.taskToIcal(tx, timeContext, item)
            "jla:ContactList" -> {
                val contacts = tx.getItemsAsList(item)
                for (contact in contacts) {
                    shareItem(contact, timeContext, tx)
                }
            }
            "jla:Contact" -> str = ShareExporter.contactToVcard(app, tx, timeContext, item)
            "jla:TaskList" -> str = ShareExporter.taskListToIcal(tx, timeContext, item)
            "jla:Journal" -> str = ShareExporter.journalToIcal(tx, timeContext, item)
            else -> str = ShareExporter.renderItemHtml(app, tx, timeContext, item)
        }
        // str stays null for folders and contact lists, so no file or subject entry is made for
        // the container itself.
        if (str != null) {
            val fileName = ShareFiles.shareFileName(item, tx, timeContext)
            uris.add(ShareFiles.createSharedFileUri(str, fileName, ShareFiles.fileExtension(type)))
            subject = ShareFiles.joinSubjects(subject, ShareFiles.mimeType(type))
        }
    }

    private fun launchShareChooser(runnable: ShareSheetRunnable) {
        val activity = AppController.getInstance().topActivity
        val pkg = ImportActivity::class.java.getPackage()
        // Excludes this app's ImportActivity from the chooser, so the app's own import screen is
        // not offered as a target.
        var excluded: ComponentName? = null
        if (pkg != null) {
            excluded = ComponentName(pkg.name, ImportActivity::class.java.name)
        }
        val sendIntent = ShareIntents.createSendIntent(ArrayList(runnable.uris), runnable.subject)
        val chooser = Intent.createChooser(sendIntent, null)
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, arrayOf<ComponentName?>(excluded))
        activity.startActivity(chooser)
    }

    override fun doInReadTransaction(tx: Transaction, monitor: IProgressMonitor) {
        val timeContext = SyncManager.getInstance().getSession()
        for (item in _location.selection) {
            shareItem(item, timeContext, tx)
        }
        // Activities must be started on the UI thread. uris and subject are already complete when
        // the posted block runs.
        app.runOnUiThread { launchShareChooser(this) }
    }
}
