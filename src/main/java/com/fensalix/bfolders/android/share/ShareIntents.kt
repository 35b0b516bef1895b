package com.fensalix.bfolders.android.share

import android.content.Intent
import android.net.Uri

/**
 * Builds the send intent for the shared files. The subject holds the files' MIME types joined
 * with "|" (ShareFiles.joinSubjects): one type becomes the intent type, several become the
 * wildcard.
 */
object ShareIntents {
    fun createSendIntent(uris: ArrayList<Uri>, subject: String): Intent {
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = if (subject.isEmpty() || subject.contains("|")) "*/*" else subject
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        // The receiving app reads the files through the FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }
}
