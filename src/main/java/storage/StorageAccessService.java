/*
 * Runs the system document picker for a parent fragment and turns the picked document into an open
 * file descriptor. requestNewFile and restoreFromBackup start the create and open pickers under
 * separate request codes. onActivityResult matches the code to the listener interface the parent
 * implements, opens the document for writing or reading, and hands the descriptor over. The name
 * asked for at creation is kept in pendingName and written to the saved state, because the
 * picker's result can arrive in a recreated fragment that would otherwise have lost it.
 */
package storage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import app.files.FileOpenListener;
import app.files.FileRequestCodes;
import app.files.FileSaveListener;

import java.io.FileNotFoundException;

/**
 * View-less child fragment that runs the system file picker for its parent fragment. A new file
 * (requestNewFile) reaches the parent as FileOpenListener.onDescriptorReady, an opened file
 * (restoreFromBackup) as FileSaveListener.onDescriptorSaved.
 */
public class StorageAccessService extends Fragment {

    private static final String KEY_NAME = "name";

    /** Name asked for with requestNewFile, kept across recreation. */
    private String pendingName;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pendingName = savedInstanceState.getString(KEY_NAME);
        }
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_NAME, pendingName);
    }

    public void requestNewFile(String name) {
        pendingName = name;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_TITLE, name);
        startActivityForResult(intent, FileRequestCodes.REQUEST_CODE_CREATE);
    }

    public void restoreFromBackup() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, FileRequestCodes.REQUEST_CODE_OPEN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no document, ends here without any listener
        // call.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        Fragment parent = getParentFragment();
        // The request code and the parent's interface must both match; a result meeting neither
        // branch is dropped without a callback.
        if (requestCode == FileRequestCodes.REQUEST_CODE_CREATE && parent instanceof FileOpenListener) {
            FileOpenListener listener = (FileOpenListener) parent;
            try {
                // Mode "w" opens the new document for writing; if it cannot be opened the parent
                // gets onClose instead of a descriptor.
                ParcelFileDescriptor pfd = requireContext().getContentResolver().openFileDescriptor(uri, "w");
                listener.onDescriptorReady(pfd, pendingName);
            } catch (FileNotFoundException e) {
                listener.onClose();
            }
        } else if (requestCode == FileRequestCodes.REQUEST_CODE_OPEN && parent instanceof FileSaveListener) {
            FileSaveListener listener = (FileSaveListener) parent;
            ParcelFileDescriptor pfd;
            try {
                pfd = requireContext().getContentResolver().openFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                listener.onCancel();
                return;
            }
            // The display name is looked up only once the descriptor is open, and onFinish always
            // follows onDescriptorSaved.
            listener.onDescriptorSaved(pfd, displayName(uri));
            listener.onFinish();
        }
    }

    /**
     * Prefers the provider's DISPLAY_NAME column; when the query yields no cursor, no row or a
     * null name, it falls back to the URI's last path segment. Try-with-resources closes the
     * cursor on every path.
     */
    private String displayName(Uri uri) {
        try (Cursor cursor = requireContext().getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name != null) {
                    return name;
                }
            }
        }
        return uri.getLastPathSegment();
    }
}
