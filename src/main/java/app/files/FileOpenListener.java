/*
 * Declares three callbacks; only onDescriptorReady takes arguments, a descriptor and name marked
 * @NonNull, and it may throw FileNotFoundException.
 */
package app.files;

import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

import androidx.annotation.NonNull;

//file open listener
public interface FileOpenListener
{
	void onOpen();

	void onClose();

	void onDescriptorReady(@NonNull ParcelFileDescriptor descriptor, @NonNull String name) throws FileNotFoundException;
}
