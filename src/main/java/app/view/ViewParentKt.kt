package app.view

import android.view.View
import android.view.ViewParent
import com.fensalix.bfolders.android.R

// Falls back to a parent stored in the view's tag when the view has no parent.
fun View.findViewParent(): ViewParent? {
    return parent ?: getTag(R.id.view_parent_tag) as? ViewParent
}

/**
 * Passing null clears the fallback, and a real parent always takes precedence.
 */
fun View.setViewParent(parent: ViewParent?) {
    setTag(R.id.view_parent_tag, parent)
}
