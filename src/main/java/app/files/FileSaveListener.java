/*
 * Declares three callbacks; only onDescriptorSaved takes arguments, a descriptor and name marked
 * @NonNull.
 */
package app.files;

import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

//file save listener
public interface FileSaveListener
{
	void onFinish();

	void onCancel();

	void onDescriptorSaved(@NonNull ParcelFileDescriptor descriptor, @NonNull String name);
}
