/*
 * Presents a settings screen of maintenance actions: three entries hand database commands to the
 * app controller, and a fourth exports the data as CSV. The export runs as a chain: a confirmation
 * dialog leads to startExport, which asks the retained StorageAccessService child fragment for a
 * new file. The fragment then calls back onDescriptorReady, which writes the CSV on an IO
 * coroutine inside a database read transaction and reports the result on the main thread.
 */
package com.fensalix.bfolders.android.settings

import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.files.FileOpenListener
import storage.StorageAccessService
import com.fensalix.bfolders.android.AppController
import com.fensalix.bfolders.android.R
import com.fensalix.bfolders.base.BaseController
import com.fensalix.bfolders.base.Commands
import com.fensalix.bfolders.base.SyncManager
import com.fensalix.bfolders.csv.CsvExporter
import com.fensalix.bfolders.messages.CMsg
import com.fensalix.db.LockingReason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class MaintenancePreferenceFragment: PreferenceFragmentCompat(), FileOpenListener {

    /**
     * Assigned in onCreate before any preference can be clicked, so startExport can rely on it
     * being initialised.
     */
    private lateinit var storageAccessService: StorageAccessService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adding a new service only on first creation, and looking it up by the same class-name
        // tag after recreation, keeps exactly one service instance attached across configuration
        // changes.
        storageAccessService = if (savedInstanceState == null) {
            StorageAccessService().also { fileIoService ->
                childFragmentManager
                    .beginTransaction()
                        .add(fileIoService, StorageAccessService::class.java.name)
                    .commit()
            }
        } else {
            // The service fragment is restored by the fragment manager
            childFragmentManager.findFragmentByTag(StorageAccessService::class.java.name) as StorageAccessService
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before the XML is inflated so these preferences read and write the "userprefs" file.
        preferenceManager.sharedPreferencesName = "userprefs"
        addPreferencesFromResource(R.xml.maintenance_preferences)

        // The non-null assertions throw during creation if the XML lacks any of these keys.
        findPreference<Preference>(resources.getString(R.string.pref_db_open))!!.setOnPreferenceClickListener(this::onFirstActionClick)
        findPreference<Preference>(resources.getString(R.string.pref_db_verify))!!.setOnPreferenceClickListener(this::onSecondActionClick)
        findPreference<Preference>(resources.getString(R.string.pref_db_import))!!.setOnPreferenceClickListener(this::onThirdActionClick)
        findPreference<Preference>(resources.getString(R.string.pref_export_data))!!.setOnPreferenceClickListener(this::onExportClick)
    }

    override fun onDescriptorReady(pfd: ParcelFileDescriptor, name: String) {
        // The exporter is built on the main thread from the current sync session, before work
        // moves to the IO dispatcher.
        val exporter = CsvExporter(SyncManager.getInstance().getSession())
        Toast.makeText(requireContext(),
            CMsg.lookup("common.pleaseWait"),
            Toast.LENGTH_LONG).show()
        // Running in lifecycleScope cancels the export if the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // use closes the descriptor after the write, whether or not it succeeds.
                pfd.use { descriptor ->
                    val session = BaseController.getDatabase().beginReadTransaction(
                        LockingReason.USER_COMMAND,
                        2000
                    )
                    // If beginReadTransaction throws, this try is never entered, so
                    // endReadTransaction runs only for a transaction that actually started.
                    try {
                        // Closing the writer flushes the UTF-8 text to the descriptor, so the
                        // statSize read afterwards reflects the full export.
                        OutputStreamWriter(
                            FileOutputStream(descriptor.fileDescriptor),
                            Charsets.UTF_8).
                        use { writer ->
                            writer.write(exporter.export(session))
                        }
                        // Read before the descriptor is closed
                        val size = descriptor.statSize
                        // The info dialog must be shown from the main thread, so it is posted back
                        // from the IO coroutine.
                        launch(Dispatchers.Main) {
                            AppController.getInstance().showInfoMessage(
                                CMsg.lookup("exportOperation.exportData"),
                                String.format(
                                    CMsg.lookup("exportOperation.dataExportInformation"),
                                    name, size
                                )
                            )
                        }
                    } finally {
                        BaseController.getDatabase().endReadTransaction()
                    }
                }
            } catch (ex: Exception) {
                // Any failure in the transaction, write or close is caught and reported from the
                // IO coroutine.
                AppController.getInstance().handleError(ex)
            }
        }
    }

    override fun onOpen() {
    }

    /**
     * Shows an I/O error under the export dialog title.
     */
    override fun onClose() {
        AppController.getInstance().showErrorMessage(
            CMsg.lookup("exportDataHandler.exportDataDialog.title"),
            CMsg.lookup("baseController.ioError"))
    }

    /**
     * Returning true marks the click as handled; the same holds for the other click handlers.
     */
    private fun onFirstActionClick(preference: Preference): Boolean {
        AppController.getInstance().executeHandler(Commands.dbOpenCmd)
        return true
    }

    private fun onSecondActionClick(preference: Preference): Boolean {
        AppController.getInstance().executeHandler(Commands.dbVerifyCmd)
        return true
    }

    private fun onThirdActionClick(preference: Preference): Boolean {
        AppController.getInstance().executeHandler(Commands.dbImportCmd)
        return true
    }

    private fun onExportClick(preference: Preference): Boolean {
        // Only the confirm callback starts an export; the second callback is null.
        AppController.getInstance().showConfirmDialog(
            CMsg.lookup("exportDataHandler.exportDataDialog.title"),
            CMsg.lookup("exportDataHandler.exportDataDialog.message"),
            { startExport(it) },
            null
        )
        return true
    }

    private fun startExport(arg: Any?) {
        // The timestamp gives the new file's name, and onDescriptorReady later receives the same
        // name for the report.
        val name = "${AppController.getInstance().getTimestamp()}.csv"
        storageAccessService.requestNewFile(name)
    }
    
}
