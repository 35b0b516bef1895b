/*
 * Connects screens to FingerprintAuthenticator: every key and file is named after the database
 * location from AppController, authenticator callbacks become icon changes on a supplied ImageView
 * plus toasts or error messages, and successful results reach the caller after a short delay.
 * enroll stores the given bytes behind a fingerprint and unlock reads them back; both report
 * start-up failures through showError instead of throwing. One FingerprintAuthenticator is held
 * per helper, so cancel stops whichever enroll or unlock this helper started last.
 */
package com.fensalix.bfolders.android.comps;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import app.async.TaskExecutor;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.db.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class FingerprintHelper {

	/**
	 * The authenticator holds the cancellation signal, so cancel must be called on the same helper
	 * that started the operation.
	 */
	private FingerprintAuthenticator fingerprintAuth = new FingerprintAuthenticator();

	/**
	 * Delay between switching the icon to the success image and calling the caller's listener.
	 */
	public static final int SUCCESS_DELAY_MS = 500;
	private final Context context;

	public FingerprintHelper(Context context) {
		this.context = context;
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	public void cancel() {
		fingerprintAuth.cancel();
	}

	public FingerprintAuthenticator.FingerprintAvailability getAvailability() {
		return fingerprintAuth.checkAvailability(context);
	}

	@TargetApi(23)
	public void removeKey() {
		fingerprintAuth.deleteStoredKey(getUserName(), context);
	}

	/**
	 * Also true for NO_FINGERPRINT_ENROLLED, since hardware exists even when nothing is enrolled;
	 * getAvailability tells the three cases apart.
	 */
	public boolean isAvailable() {
		return fingerprintAuth.checkAvailability(context) != FingerprintAuthenticator.FingerprintAvailability.NOT_SUPPORTED;
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	public boolean hasStoredKey() {
		try {
			return fingerprintAuth.hasStoredKey(getUserName(), context);
		} catch (GeneralSecurityException | IOException e) {
			showError(e);
			return false;
		}
	}

	/**
	 * Only starts authentication; the decrypted bytes reach listener later, SUCCESS_DELAY_MS after
	 * the fingerprint is accepted.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public void unlock(ImageView imageView,
					   final DecryptedKeyListener listener) {
        try {
            fingerprintAuth.decrypt(getUserName(), new ImageDecryptListener(imageView, listener), context);
        } catch (GeneralSecurityException | IOException e) {
            showError(e);
        }
    }

	/**
	 * pk is held by the callback and encrypted only once the fingerprint is accepted, while a new
	 * key under the current database location is generated before scanning starts.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public void enroll(ImageView imageView, SuccessListener listener, byte[] pk) {
        try {
            fingerprintAuth.encrypt(getUserName(), pk, context, new ImageEncryptListener(listener, imageView));
        } catch (GeneralSecurityException e) {
            showError(e);
        }
	}

    public interface SuccessListener {
        public void onSuccess();
    }

	public interface DecryptedKeyListener {
		public void onDecrypted(byte[] pk);
	}

	/**
	 * The database location serves as the key name, so each database has its own keystore alias
	 * and its own .iv and .bin files.
	 */
	private String getUserName() {
		return AppController.getInstance2().getDbLocation();
	}

	/**
	 * A null exception message becomes an empty string before it is shown; the full exception is
	 * also logged.
	 */
	private void showError(Exception e) {
		String message = e.getMessage() == null ? "" : e.getMessage();
		AppController.getInstance2()
				.showErrorMessage("Fingerprint support error", message);
        Log.error("Fingerprint support error", e);
	}

	/**
	 * Failure callbacks all switch to the error icon; only onError goes through showError, the
	 * others show a toast.
	 */
	class ImageDecryptListener implements FingerprintAuthenticator.DecryptionListener {

		private final ImageView imageView;
		private final DecryptedKeyListener listener;

		ImageDecryptListener(ImageView imageView, DecryptedKeyListener listener) {
			this.imageView = imageView;
			this.listener = listener;
		}

		@Override
		public void onDecrypted(final byte[] password) {
            imageView.setImageResource(ResourceIds.drawable.ic_fingerprint_success);
            // Posted with SUCCESS_DELAY_MS instead of being called directly, so the success icon
            // is shown before the listener runs.
            AppController.getInstance2().postWithPriority(new Runnable() {
                @Override
                public void run() {
                    listener.onDecrypted(password);
                }
            }, SUCCESS_DELAY_MS);

		}

		@Override
		public void onError(Exception e) {
            imageView.setImageResource(ResourceIds.drawable.ic_fingerprint_error);
			showError(e);
		}

		@Override
		public void onHelp(String help) {
            imageView.setImageResource(ResourceIds.drawable.ic_fingerprint_error);
            Toast.makeText(context, help, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onAuthError(int errMsgId, CharSequence errString) {
            imageView.setImageResource(ResourceIds.drawable.ic_fingerprint_error);
            String message = String.format("Fingerprint error. Code: %d Details: %s", errMsgId, errString);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onFailed() {
            imageView.setImageResource(ResourceIds.drawable.ic_fingerprint_error);
            Toast.makeText(context, "Fingerprint not recognized", Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Same icon and message handling as ImageDecryptListener, ending in a SuccessListener call
     * instead of delivering bytes.
     */
    private class ImageEncryptListener implements FingerprintAuthenticator.EncryptionListener {
        private final SuccessListener successListener;
        private final ImageView imageView;

        public ImageEncryptListener(SuccessListener successListener, ImageView imageView) {
            this.successListener = successListener;
            this.imageView = imageView;
        }

        @Override
        public void onSuccess() {
            imageView.setImageResource(ResourceIds.drawable.ic_fingerprint_success);
            // Delivered through the TaskExecutor obtained from AppController, after the same delay
            // used for unlocking.
            AppController.getInstance2().get2(TaskExecutor.class).postWithPriority(new Runnable() {
                @Override
                public void run() {
                    successListener.onSuccess();
                }
            }, SUCCESS_DELAY_MS);
        }

        @Override
        public void onError(Exception e) {
            imageView.setImageResource(ResourceIds.drawable.ic_fingerprint_error);
            showError(e);
        }

        @Override
        public void onHelp(String help) {
            imageView.setImageResource(ResourceIds.drawable.ic_fingerprint_error);
            Toast.makeText(context, help, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAuthError(int errMsgId, CharSequence errString) {
            imageView.setImageResource(ResourceIds.drawable.ic_fingerprint_error);
            String message = String.format("Fingerprint error. Code: %d Details: %s", errMsgId, errString);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailed() {
            imageView.setImageResource(ResourceIds.drawable.ic_fingerprint_error);
            Toast.makeText(context, "Fingerprint not recognized", Toast.LENGTH_LONG).show();
        }
    }
}
