/*
 * Keeps a byte array encrypted under an AES/CBC key generated in the Android KeyStore with user
 * authentication required, so the key can only be used after a fingerprint scan. encrypt generates
 * the key under the given name and starts authentication; on success EncryptAuthCallback writes
 * the IV and the ciphertext to two private app files named after that key. decrypt loads the key
 * and the stored IV, starts authentication, and on success DecryptAuthCallback streams the
 * ciphertext file through the unlocked cipher to the listener. The cancellationSignal field is
 * replaced on each encrypt or decrypt, so cancel acts only on the most recent one.
 */
package com.fensalix.bfolders.android.comps;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Keystore key specs with user authentication and FingerprintManager both need API level 23, so
 * the whole class carries this requirement.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintAuthenticator {

	/**
	 * checkAvailability returns NOT_SUPPORTED when the fingerprint service or hardware is missing,
	 * and NO_FINGERPRINT_ENROLLED when hardware exists but there is no secure lock screen or no
	 * enrolled finger.
	 */
	public enum FingerprintAvailability {
		OK, NO_FINGERPRINT_ENROLLED, NOT_SUPPORTED
	};

	/**
	 * Provider name used for both KeyStore lookups and the KeyGenerator, so keys are created and
	 * found in the system keystore.
	 */
	public static final String KEYSTORE_PROVIDER = "AndroidKeyStore";

    /**
     * Null until the first encrypt or decrypt call; cancel checks for that and then does nothing.
     */
    private CancellationSignal cancellationSignal;

	/**
	 * Alias and both file names all derive from the same keyName, so one name identifies one
	 * stored secret; for example keyName "db" gives alias "db" and files "db.iv" and "db.bin".
	 */
	private String ivFileName(String keyName) {
		return keyName + ".iv";
	}

	/**
	 * The same transformation serves both directions and matches the CBC block mode and PKCS7
	 * padding authorized for the key in createEncryptCipher.
	 */
	private Cipher newCipher() throws NoSuchAlgorithmException,
			NoSuchPaddingException {
		return Cipher.getInstance("AES/CBC/PKCS7Padding");
	}

	/**
	 * Every KeyStore access in this class goes through this method to turn a keyName into an
	 * alias.
	 */
	private String keyAlias(String keyName) {
		return keyName;
	}

	private String binFileName(String keyName) {
		return keyName + ".bin";
	}

	/**
	 * Cancels the authentication started by the latest encrypt or decrypt on this instance;
	 * earlier ones are no longer referenced.
	 */
	public void cancel() {
		if (cancellationSignal != null) {
			cancellationSignal.cancel();
		}
	}

	/**
	 * Checks run in order: service present, hardware present, then secure keyguard and enrolled
	 * fingerprints, and the first failing check decides the result. A secure lock screen is
	 * required because keystore keys that need user authentication can only be generated while one
	 * is set.
	 */
	public FingerprintAvailability checkAvailability(Context context) {
		FingerprintManager fm = context.getSystemService(
				FingerprintManager.class);
		if (fm == null) {
			return FingerprintAvailability.NOT_SUPPORTED;
		}

		if (!fm.isHardwareDetected()) {
			return FingerprintAvailability.NOT_SUPPORTED;
		}
		KeyguardManager km = context.getSystemService(KeyguardManager.class);

		if (!km.isKeyguardSecure() || !fm.hasEnrolledFingerprints()) {
			return FingerprintAvailability.NO_FINGERPRINT_ENROLLED;
		}

		return FingerprintAvailability.OK;
	}

	/**
	 * Removes the keystore entry and both files; deleteFile results are ignored, so missing files
	 * are not an error.
	 */
	public void deleteStoredKey(String keyName, Context context) {
		try {
			KeyStore ks = KeyStore.getInstance(KEYSTORE_PROVIDER);
			ks.load(null);
			ks.deleteEntry(keyAlias(keyName));
		} catch (GeneralSecurityException | IOException e) {
			// The key may not exist; the files are removed anyway.
		}
		context.deleteFile(ivFileName(keyName));
		context.deleteFile(binFileName(keyName));
	}

	/**
	 * True only when the key alias and both files exist; each file is opened purely as a presence
	 * check and closed at once. Keystore failures propagate to the caller, while a missing file
	 * gives false.
	 */
	public boolean hasStoredKey(String keyName, Context context)
			throws GeneralSecurityException, IOException {
		KeyStore ks = KeyStore.getInstance(KEYSTORE_PROVIDER);
		ks.load(null);
		SecretKey secretKey = (SecretKey) ks.getKey(keyAlias(keyName), null);
		if (secretKey == null) {
			return false;
		}

		try {
			FileInputStream in = context.openFileInput(ivFileName(keyName));
			if (in != null) {
				in.close();
			}
			in = context.openFileInput(binFileName(keyName));
			if (in != null) {
				in.close();
			}
		} catch (FileNotFoundException e) {
			return false;
		}

		return true;
	}

    /**
     * Only prepares and starts authentication: the cipher is initialised here but cannot process
     * data until the fingerprint is accepted, and the actual read and decryption happen later in
     * DecryptAuthCallback. A missing .iv file makes readIv throw FileNotFoundException, which
     * reaches the caller as an IOException.
     */
    public void decrypt(String keyName, DecryptionListener listener, Context context) throws GeneralSecurityException, IOException {
        KeyStore ks = KeyStore.getInstance(KEYSTORE_PROVIDER);
        ks.load(null);
        SecretKey secretKey = (SecretKey) ks.getKey(keyAlias(keyName), null);

        Cipher cipher = newCipher();
        byte[] iv = readIv(keyName, context);
        // CBC decryption needs the exact IV produced at encryption time, which EncryptAuthCallback
        // wrote to the .iv file.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

        // Set up the crypto object for later. The object will be authenticated by use
        // of the fingerprint.
        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

        // Here, we create a cancellation signal and an authentication callback, and then pass
        // them to the FingerprintManager to start authentication.
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
		// A new signal for this call overwrites the field, so cancel affects only this latest
		// authentication.
		cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0,
                new DecryptAuthCallback(context, cipher, keyName, listener), null);
    }

    /**
     * Reads the whole .iv file chunk by chunk into memory; its length is whatever getIV returned
     * when encrypting.
     */
    private byte[] readIv(String keyName, Context context) throws FileNotFoundException, IOException {
        try (FileInputStream in = context.openFileInput(ivFileName(keyName))) {
            byte[] buffer = new byte[16];
            ByteArrayOutputStream iv = new ByteArrayOutputStream();
            for (;;) {
                int r = in.read(buffer);
                if (r == -1) {
                    break;
                }
                iv.write(buffer, 0, r);
            }
            iv.flush();
            return iv.toByteArray();
        }
    }

    /**
     * onHelp and onFailed report scan problems, while onDecrypted receives the plaintext bytes
     * read back from the .bin file.
     */
    public interface DecryptionListener {
        void onDecrypted(byte[] password);

        void onError(Exception e);

        void onHelp(String help);

        void onAuthError(int errMsgId, CharSequence errString);

        void onFailed();
    }

    /**
     * The key is generated right away, before the fingerprint is asked for, but nothing is written
     * to files until EncryptAuthCallback succeeds; an enrollment that ends without success
     * therefore leaves a key but no files, which hasStoredKey reports as false.
     */
    public void encrypt(String keyName, byte[] password, Context context, EncryptionListener listener) throws GeneralSecurityException {
        Cipher cipher = createEncryptCipher(keyName);
        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
		cancellationSignal = new CancellationSignal();
        EncryptAuthCallback callback = new EncryptAuthCallback(cipher, context, password, listener, keyName);

        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, callback, null);
    }

    /**
     * The key allows encryption and decryption and requires user authentication, so the returned
     * cipher is initialised but usable only after FingerprintManager authenticates it. No IV is
     * passed, so the keystore cipher picks a random one, read back with getIV after encryption.
     */
    private Cipher createEncryptCipher(String keyName) throws GeneralSecurityException {
        KeyGenerator keyGenerator = KeyGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER);

        // Set the alias of the entry in Android KeyStore where the key will appear
        // and the constrains (purposes) in the constructor of the Builder

        keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias(keyName),
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        SecretKey key = keyGenerator.generateKey();

        Cipher cipher = newCipher();

        cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher;
	}

    /**
     * Encryption counterpart of DecryptionListener; onSuccess arrives only after both files have
     * been written.
     */
    public interface EncryptionListener {
        void onSuccess();

        void onError(Exception e);

        void onHelp(String help);

        void onAuthError(int errMsgId, CharSequence errString);

        void onFailed();
    }

	/**
	 * Turns FingerprintManager events into DecryptionListener calls and, on success, decrypts with
	 * the cipher the fingerprint has just unlocked.
	 */
	private class DecryptAuthCallback extends FingerprintManager.AuthenticationCallback {

        private final Context context;
        private final Cipher cipher;
        private final String keyName;
        private final DecryptionListener listener;

		public DecryptAuthCallback(Context context, Cipher cipher, String keyName, DecryptionListener listener) {
            this.context = context;
            this.cipher = cipher;
            this.keyName = keyName;
            this.listener = listener;
        }

        @Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // 10: the user cancelled the fingerprint operation
            if (errMsgId == 10) {
                // Do nothing. User probably lost interest.
                return;
            }
			// Every other error code is forwarded with the system's message; the ignored code
			// produces no listener call at all.
			listener.onAuthError(errMsgId, errString);
		}

		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            listener.onHelp((String) helpString);
        }

		@Override
		public void onAuthenticationFailed() {
            listener.onFailed();
        }

		@Override
		public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
			// Streams the .bin file through cipher.update in small chunks and finishes with
			// doFinal, which removes the PKCS7 padding. A missing file (IOException) or a damaged
			// or truncated ciphertext rejected by doFinal (GeneralSecurityException) goes to
			// onError instead of onDecrypted.
			try (FileInputStream in = context.openFileInput(binFileName(keyName))){
                byte[] buffer = new byte[16];
	            ByteArrayOutputStream out = new ByteArrayOutputStream();
	            for (;;) {
	                int r = in.read(buffer);
	                if (r == -1) {
	                    break;
	                }
	                byte[] dec = cipher.update(buffer, 0, r);
	                // update can return null while it buffers an incomplete block, so only
	                // non-null output is written.
	                if (dec != null) {
	                    out.write(dec);
	                }
	            }
	            out.write(cipher.doFinal());

                byte[] password = out.toByteArray();
                listener.onDecrypted(password);
	        } catch (GeneralSecurityException | IOException e) {
                listener.onError(e);
            }
		}
	}

    /**
     * Turns FingerprintManager events into EncryptionListener calls and, on success, encrypts the
     * held bytes and saves IV and ciphertext.
     */
    private class EncryptAuthCallback extends FingerprintManager.AuthenticationCallback {

        private final Cipher cipher;
        private final Context context;
        private final EncryptionListener listener;
        private final byte[] password;
        private final String keyName;

        EncryptAuthCallback(Cipher cipher, Context context, byte[] password, EncryptionListener listener, String keyName) {
            this.cipher = cipher;
            this.context = context;
            this.listener = listener;
            this.password = password;
            this.keyName = keyName;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // 10: the user cancelled the fingerprint operation
            if (errMsgId == 10) {
                // Do nothing. User probably lost interest.
                return;
            }
            // Every other error code is forwarded with the system's message; the ignored code
            // produces no listener call at all.
            listener.onAuthError(errMsgId, errString);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            listener.onHelp((String) helpString);
        }

        @Override
        public void onAuthenticationFailed() {
            listener.onFailed();
        }

        @Override
        public void onAuthenticationSucceeded(
                FingerprintManager.AuthenticationResult result) {
            try {
                // The whole array is encrypted in one doFinal call, and getIV is read afterwards
                // to get the IV the cipher chose.
                byte[] enc = cipher.doFinal(password);
                byte[] iv = cipher.getIV();
                // MODE_PRIVATE overwrites any earlier file of the same name, so a new enrollment
                // replaces the previous IV and ciphertext for this keyName.
                try (FileOutputStream out = context.openFileOutput(ivFileName(keyName), Context.MODE_PRIVATE)){
                    out.write(iv);
                } try (FileOutputStream out = context.openFileOutput(binFileName(keyName), Context.MODE_PRIVATE)) {
                    out.write(enc);
                }
                // Reached only after both files have been written and closed.
                listener.onSuccess();
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                // Should never happen.
                throw new AssertionError(e);
            } catch (IOException e) {
                listener.onError(e);
            }
        }
    }
}
