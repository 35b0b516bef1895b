/*
 * Asks for one runtime permission and reports the request code to the first ValueListener it
 * finds, checking the parent fragment, then the target fragment, then the activity. The rationale
 * text is stored per request code, kept in the saved state under "key", and shown in a
 * PermissionRationaleDialog when the permission is denied.
 */
package app.listener

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import java.util.HashMap

class PermissionFragment : Fragment() {
    private val pendingRationales: HashMap<Int, String> = HashMap()

    /**
     * If none of the three is a ValueListener, the result is dropped without notice.
     */
    private fun notifyCallback(i: Int) {
        val listener = parentFragment as? ValueListener
            ?: targetFragment as? ValueListener
            ?: activity as? ValueListener
        listener?.onValue(i)
    }

    fun requestPermission(permission: String, rationale: String, i: Int) {
        // A permission that is already granted calls back at once and stores no rationale.
        if (requireContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            notifyCallback(i)
        } else {
            // A request code that is reused replaces the earlier rationale.
            pendingRationales[i] = rationale
            requestPermissions(arrayOf(permission), i)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (bundle != null) {
            // The cast is unchecked and relies on the HashMap written in onSaveInstanceState.
            val map = bundle.getSerializable("key") as Map<Int, String>
            pendingRationales.putAll(map)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The entry is removed before the results are checked, so a cancelled request also clears
        // it.
        val rationale = pendingRationales.remove(requestCode)

        // Any denial shows the stored rationale, if there is one, and skips the callback. An empty
        // grantResults means the request was cancelled and skips the callback.
        if (grantResults.isEmpty()) return
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                rationale?.let {
                    PermissionRationaleDialog.newInstance(it).show(parentFragmentManager, null)
                }
                return
            }
        }

        notifyCallback(requestCode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("key", pendingRationales)
    }
}
