package com.fensalix.bfolders.android.services

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.PersistableBundle
import com.fensalix.bfolders.base.CountdownTimer
import com.fensalix.bfolders.base.StatusHolder
import java.util.function.Supplier

class ClipboardTimer(private val contextSupplier: Supplier<Context>,
                     private val handler: Handler,
                     idleTimer: CountdownTimer,
                     private val clipboardTimeoutSupplier: Supplier<Int>): StatusHolder(idleTimer) {

    /**
     * The timeout is read on every call, so a changed setting applies the next time a run is
     * scheduled.
     */
    override fun getDelay(): Int {
        return clipboardTimeoutSupplier.get()
    }

    override fun getCurrentKey(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The clipboard is not read on Q and later; an empty key bypasses
            // the key test.
            return ""
        }
        val clipboard = contextSupplier.get().getSystemService( Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Fragile, if user puts a multiple items in clipboard we might not
        // clear as intended.
        return clipboard.text.toString()
    }

    override fun scheduleRun(r: Runnable, delay: Int) {
        // The delay is taken as milliseconds and r runs on the handler's thread.
        handler.postDelayed(r, delay.toLong())
    }

    override fun onChanged(text: String) {
        val clip = ClipData.newPlainText("", text)
        // From Tiramisu on, the clip is flagged with EXTRA_IS_SENSITIVE so the system can hide its
        // content in clipboard previews.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val extras = PersistableBundle()
            extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
            clip.description.extras = extras
        }
        val clipboard = contextSupplier.get().getSystemService( Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(clip)
    }

    override fun onFire() {
        // clearPrimaryClip exists only from API level 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val clipboard =
                contextSupplier.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.clearPrimaryClip()
        } else {
            // Without clearPrimaryClip the clipboard is cleared by setting an empty clip
            val clip = ClipData.newPlainText("", "")
            val clipboard =
                contextSupplier.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(clip)
        }
    }

    override fun onTimeout() {
        // From Q on, the clipboard is never read, so a timeout cannot tell whether it still holds
        // the copied text and clears it anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // onFire doesn't check current clipboard contents so just reclear it
            onFire()
        } else {
            super.onTimeout()
        }
    }
}
