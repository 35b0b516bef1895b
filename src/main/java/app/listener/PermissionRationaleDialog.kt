/*
 * Shows a permission rationale message. The positive button opens this app's page in the system
 * settings. The negative button only dismisses the dialog.
 */
package app.listener

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class PermissionRationaleDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val args: Bundle? = this.arguments

        // If the arguments or the message are missing, an empty message is shown.
        val message: String? = args?.getString(ARG_MESSAGE) ?: ""


        builder.setMessage(message)
            .setPositiveButton("Permissions", { di, i -> openAppSettings(this, di, i) })
            .setNegativeButton(android.R.string.cancel, { di, i -> onCancel(di, i) })

        return builder.create()
    }

    companion object {
        /**
         * The message goes into the fragment arguments, which are restored when the fragment is
         * recreated.
         */
        fun newInstance(message: String): PermissionRationaleDialog {
            val phone = PermissionRationaleDialog()
            val args = Bundle()
            args.putString(ARG_MESSAGE, message)
            phone.arguments = args
            return phone
        }

        private fun openAppSettings(fragment: PermissionRationaleDialog, dialogInterface: DialogInterface?, i: Int) {
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.requireContext().packageName, null)
            )
            // The new-task flag starts the settings screen in a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            fragment.startActivity(intent)
        }

        private fun onCancel(dialogInterface: DialogInterface?, i: Int) {
        }

        private const val ARG_MESSAGE = "message"
    }
}
