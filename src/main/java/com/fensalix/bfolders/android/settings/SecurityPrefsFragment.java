/*
 * Preference screen for exporting and restoring backups. onCreate attaches a view-less
 * StorageAccessService child fragment and builds a RestoreBackupHandler and an ExportBackupHandler
 * around it; the export and restore entries pass these to AppController.executeHandler. Every
 * FileSaveListener and FileOpenListener callback is forwarded unchanged to a BackupHandler created
 * in onCreate, so none of them may arrive before onCreate.
 */
package com.fensalix.bfolders.android.settings;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.backup.BackupHandler;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.ExportBackupHandler;
import com.fensalix.bfolders.android.RestoreBackupHandler;
import com.fensalix.bfolders.android.ResourceIds.RawIds;
import com.fensalix.bfolders.android.ResourceIds.StyleIds;
import com.fensalix.xwork.ObservableItem;

import app.files.FileOpenListener;
import app.files.FileSaveListener;
import storage.StorageAccessService;

import java.io.FileNotFoundException;

public class SecurityPrefsFragment extends PreferenceFragmentCompat implements FileSaveListener, FileOpenListener {

    /**
     * Receives every file callback this fragment gets; assigned in onCreate.
     */
    private BackupHandler delegate;

    @Override
    public void onCancel() {
        delegate.onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new BackupHandler(requireContext());
        StorageAccessService frag;
        // The StorageAccessService is a view-less child fragment found by its class-name tag. It is
        // added only on first creation and looked up by that tag after recreation, so a single
        // instance survives configuration changes.
        if (savedInstanceState == null) {
            frag = new StorageAccessService();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(frag, StorageAccessService.class.getName())
                    .commit();
        } else {
            frag = (StorageAccessService) getChildFragmentManager().findFragmentByTag(StorageAccessService.class.getName());
        }
        // Both handlers share the same StorageAccessService. Restore is primaryHandler and export is
        // secondaryHandler.
        primaryHandler = new RestoreBackupHandler(frag);
        secondaryHandler = new ExportBackupHandler(frag);
    }

    /**
     * Run by the restore entry's click listener.
     */
    private ObservableItem primaryHandler;

    @Override
    public void onDescriptorReady(@NonNull ParcelFileDescriptor descriptor, @NonNull String name) throws FileNotFoundException {
        delegate.onDescriptorReady(descriptor, name);

    }

    /**
     * Run by the export entry's click listener.
     */
    private ObservableItem secondaryHandler;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceManager man = getPreferenceManager();
        // Uses the same "userprefs" file as the other settings screens.
        man.setSharedPreferencesName("userprefs");
        addPreferencesFromResource(StyleIds.security_prefs);

        Preference change = findPreference(getResources().getString(RawIds.export_backup_key));
        change.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppController.getInstance2().getTimestamp();
                // PreferenceFragmentCompat calls onCreatePreferences from inside super.onCreate,
                // before the handlers are assigned, so the listeners read the handler fields at
                // click time instead of capturing them here.
                AppController.getInstance2().executeHandler(secondaryHandler);
                return true;
            }
        });

        Preference restore = findPreference(getResources().getString(RawIds.restore_backup_key));
        restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppController.getInstance2().executeHandler(primaryHandler);
                return true;
            }
        });
    }

    @Override
    public void onOpen() {
        delegate.onOpen();
    }

    @Override
    public void onClose() {
        delegate.onClose();
    }

    @Override
    public void onDescriptorSaved(@NonNull ParcelFileDescriptor descriptor, @NonNull String name) {
        delegate.onDescriptorSaved(descriptor, name);

    }

    @Override
    public void onFinish() {
        delegate.onFinish();

    }
}
