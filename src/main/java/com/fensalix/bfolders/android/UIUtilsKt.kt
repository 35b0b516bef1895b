/*
 * Feeds a fragment the system-bar insets published by its host MainActivity, passing each value to
 * a callback while the fragment's view is started.
 */
package com.fensalix.bfolders.android

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

fun Fragment.collectWindowInsets(applySystemBarInsets: (Insets) -> Unit) {
    viewLifecycleOwner.lifecycleScope.launch {
        // Collection stops when the view drops below STARTED and resumes on return, so the
        // callback never runs for a stopped view.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Throws if the fragment is detached or hosted by another activity type.
            val activity = this@collectWindowInsets.requireActivity() as MainActivity
            activity.windowInsetsFlow.collect { insets -> // insets is a WindowInsetsCompat
                val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                applySystemBarInsets(systemBarsInsets) // apply insets via callback
            }
        }
    }
}
