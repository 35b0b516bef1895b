/*
 * Prepares exported text for sharing as a file. Each item gets a file name that is safe for the
 * file system, plus an extension and MIME type keyed by the item's type. The text is written to a
 * temporary file in the app's cache directory and exposed as a content URI. The share flow calls
 * shareFileName, fileExtension and createSharedFileUri for each exported item, and joinSubjects to
 * gather every MIME type into one subject string.
 */
package com.fensalix.bfolders.android.share

import android.net.Uri

import androidx.core.content.FileProvider

import com.fensalix.bfolders.android.AppController
import com.fensalix.bfolders.app.ItemTypeRegistry
import com.fensalix.bfolders.app.Platform
import com.fensalix.bfolders.base.DateFormats
import com.fensalix.bfolders.base.ItemFormatter
import com.fensalix.db.Transaction

import java.io.File
import java.io.FileOutputStream

object ShareFiles {
    private const val sharedByNote = "(Shared by B-Folders)"
    private const val invalidFileChars = "|\\?*<\":>+[]/'"

    /**
     * Appends with a "|" separator unless the type is already present. For example, starting from
     * "" and adding text/calendar gives text/calendar; adding text/vcard then gives
     * text/calendar|text/vcard; adding text/calendar again changes nothing. The duplicate check is
     * a plain substring test.
     */
    fun joinSubjects(existing: String, mimeType: String): String {
        if (existing.contains(mimeType)) return existing
        return if (existing.isEmpty()) mimeType else "$existing|$mimeType"
    }

    /**
     * Strips whitespace and slashes from the formatted title. If the result is over 255 UTF-8
     * bytes, or still holds any character from invalidFileChars, the item's fallback name is used
     * instead. A fixed note is appended either way.
     */
    fun shareFileName(item: Any, tx: Transaction, timeContext: DateFormats): String {
        val type = ItemTypeRegistry.getItemType(tx.getPrimaryType(item))
        val title = type.formatTitle(tx, item, timeContext)
        var filename = title.replace("[\\s\\r\\n\\/]+".toRegex(), "")
        val bytes = filename.toByteArray(Charsets.UTF_8)
        if (bytes.size > 255) {
            filename = ItemFormatter.fallbackName(item, tx, Platform.ANDROID)
        } else if (containsInvalidChar(filename)) {
            filename = ItemFormatter.fallbackName(item, tx, Platform.ANDROID)
        }
        return "$filename $sharedByNote "
    }

    /**
     * Unknown types fall through to .html, matching the HTML fallback export.
     */
    fun fileExtension(type: String): String {
        return when (type) {
            "jla:JEntry", "jla:Task", "jla:TaskList", "jla:Journal" -> ".ical"
            "jla:ContactList", "jla:Contact" -> ".vcf"
            else -> ".html"
        }
    }

    fun mimeType(type: String): String {
        return when (type) {
            "jla:JEntry", "jla:Task", "jla:TaskList", "jla:Journal" -> "text/calendar"
            "jla:ContactList", "jla:Contact" -> "text/vcard"
            else -> "text/html"
        }
    }

    fun createSharedFileUri(content: String, fileName: String, fileExtension: String): Uri {
        return writeTempFile(content, fileName, fileExtension)
    }

    private fun containsInvalidChar(filename: String): Boolean {
        for (c in filename) {
            if (invalidFileChars.indexOf(c) != -1) return true
        }
        return false
    }

    private fun writeTempFile(content: String, fileName: String, fileExtension: String): Uri {
        val context = AppController.getInstance().topActivity.baseContext
        // createTempFile inserts generated characters between the name and the extension, so
        // repeated shares of one item do not overwrite each other. The file is handed out through
        // FileProvider, not as a raw path.
        val file = File.createTempFile(fileName, fileExtension, context.cacheDir)
        file.deleteOnExit()
        FileOutputStream(file).use { os ->
            os.write(content.toByteArray(Charsets.UTF_8))
        }
        return FileProvider.getUriForFile(context, "com.fensalix.bfolders.android.fileprovider", file)
    }
}
