/*
 * Copies each external-storage database directory that holds a repo.srd file into the app's
 * private files directory, keeping the directory name, then renames the original with a ".bak"
 * suffix. It is a Callable so the move can be handed to an executor; call just runs moveDatabases,
 * and any copy failure surfaces as an exception.
 */
package com.fensalix.bfolders.android

import android.content.Context
import android.os.Environment

import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

class DatabaseMover(private val appContext: Context) : Callable<Any?> {
    @Throws(IOException::class)
    fun moveDatabases() {
        val root = appContext.filesDir
        val values = listOf("1", "2")
        for (key in values) {
            val dbDir = getDatabaseFile(key)
            val repoSrd = File(dbDir, "repo.srd")
            val hasDatabase = repoSrd.exists() && repoSrd.isFile
            // Directories without a regular repo.srd file are skipped untouched, so a missing
            // location is not an error.
            if (hasDatabase) {
                val targetDir = File(root, dbDir.name)
                // With overwrite false, an already existing target file makes the copy throw
                // instead of replacing it, so a second run over a directory that is still present
                // fails.
                val copied = dbDir.copyRecursively(targetDir, false)
                if (!copied) {
                    throw IOException("Moving databases terminated")
                }
                // Keep the original directory under a ".bak" name
                dbDir.renameTo(File(dbDir.parent, dbDir.name + ".bak"))
            }
        }
    }

    override fun call() = moveDatabases()

    // Maps a location key to its database directory on external storage.
    private fun getDatabaseFile(key: String): File {
        val extStorDir = Environment.getExternalStorageDirectory()

        if ("1" == key) {
            return File(extStorDir, "bfolders.db")
        } else if ("2" == key) {
            return File(extStorDir, "bfolders.db2")
        } else {
            // Unreachable from moveDatabases, whose keys are only "1" and "2".
            throw Error("Unknown DB location")
        }
    }
}
