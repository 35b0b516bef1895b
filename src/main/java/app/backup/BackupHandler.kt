/*
 * Backs up and restores the app database through file descriptors handed over by the file open and
 * save listeners. For a backup, onDescriptorReady has the database write itself into a temporary
 * cache file, copies that file into the descriptor, and then shows the target name and size. For a
 * restore, onDescriptorSaved copies the chosen file into a temporary cache file and runs the
 * restore on it at once. The other callbacks either do nothing or show an error message.
 */
package app.backup

import android.content.Context
import android.os.ParcelFileDescriptor
import app.files.FileOpenListener
import app.files.FileSaveListener
import com.fensalix.bfolders.android.AppController
import com.fensalix.bfolders.base.BaseController
import com.fensalix.bfolders.cmd.db.RestoreBackupRunnable
import com.fensalix.bfolders.messages.CMsg
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

class BackupHandler(private val context: Context) : FileOpenListener, FileSaveListener {
    override fun onOpen() {
    }

    @Throws(FileNotFoundException::class)
    override fun onDescriptorReady(pfd: ParcelFileDescriptor, name: String) {
        // Closing the descriptor is nested outside the output stream, so the stream closes first
        // and the descriptor closes last.
        pfd.use {
            FileOutputStream(pfd.fileDescriptor).use { output ->
                val backupFile = File.createTempFile("backup", null, context.cacheDir)
                try {
                    BaseController.getDatabase().backup(backupFile.path)
                    FileInputStream(backupFile).use { `is` -> `is`.copyTo(output) }
                } finally {
                    backupFile.delete()
                }
                // This is read after the copy, so it counts the bytes written; it is -1 if the
                // descriptor is not a regular file.
                val sizeBytes = pfd.statSize
                val message = String.format(
                    CMsg.lookup("backupOperation.backUpDatabaseDialog.message"),
                    name,
                    sizeBytes
                )
                AppController.getInstance().showInfoMessage(
                    CMsg.lookup("backupOperation.backUpDatabaseDialog.title"),
                    message
                )
            }
        }
    }

    override fun onCancel() {
        AppController.getInstance().showErrorMessage("Error", "Cannot read the backup file")
    }


    override fun onClose() {
        AppController.getInstance().showErrorMessage(
            CMsg.lookup("backupOperation.backUpDatabaseDialog.title"),
            CMsg.lookup("baseController.ioError")
        )
    }

    override fun onDescriptorSaved(pfd: ParcelFileDescriptor, fileName: String) {
        // The check goes only by name and is case-sensitive, so "x.JRB" is rejected.
        if (fileName.endsWith(".jrb")) {
            FileInputStream(pfd.fileDescriptor).use { input ->
                val backupFile = File.createTempFile("restore", null, context.cacheDir)
                FileOutputStream(backupFile).use { output -> input.copyTo(output) }
                // run() is called directly, so the restore runs on the calling thread.
                RestoreBackupRunnable(backupFile).run()
            }
        } else {
            AppController.getInstance().showErrorMessage(
                "Error",
                String.format(
                    "Not a backup file. Choose a file with %s extension",
                    ".jrb"
                )
            )
        }
    }

    override fun onFinish() {


    }
}
