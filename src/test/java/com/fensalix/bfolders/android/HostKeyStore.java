/*
 * Makes the "AndroidKeyStore" JCA name resolve on a plain JVM. install registers a provider that
 * maps KeyStore.AndroidKeyStore to this class and KeyGenerator.AES to Keys. Each HostKeyStore
 * instance and Keys work on the one static store, so a key Keys generates is visible to any
 * KeyStore obtained later in the same JVM. install has to run before the first getInstance call
 * under that name, which AppHost's static block arranges.
 */
package com.fensalix.bfolders.android;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The host's part: Android gives every app the "AndroidKeyStore" provider, a plain JVM has none.
 * Its key store keeps its entries in memory (a PKCS12 store), one for the JVM as a device has one,
 * so it starts empty like a new install's; its AES KeyGenerator (Keys) puts each key it makes into
 * that store under the KeyGenParameterSpec's alias.
 */
public final class HostKeyStore extends KeyStoreSpi {
	/**
	 * Built when the class loads and shared by every instance and by Keys, so entries outlive any
	 * single KeyStore object.
	 */
	private static final KeyStore store = newStore();

	private static KeyStore newStore() {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			// load(null, null) initialises an empty store; a KeyStore that was never loaded
			// refuses most calls with KeyStoreException.
			store.load(null, null);
			return store;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts the provider in place once per JVM. */
	public static void install() {
		// The null check turns repeated calls into a no-op, so several test classes can each call
		// install; addProvider puts the provider at the end of the preference list.
		if (Security.getProvider("AndroidKeyStore") == null) {
			// Anonymous subclass because Provider's constructors are protected.
			Provider provider = new Provider("AndroidKeyStore", "1.0", "host key store") {
			};
			// Entries map "type.algorithm" to an implementation class name that the JCA
			// instantiates reflectively, so both classes need public no-argument constructors.
			provider.put("KeyStore.AndroidKeyStore", HostKeyStore.class.getName());
			provider.put("KeyGenerator.AES", Keys.class.getName());
			Security.addProvider(provider);
		}
	}

	/** The provider's AES KeyGenerator: a 128-bit key (Android's default size) kept under the spec's alias. */
	public static final class Keys extends KeyGeneratorSpi {
		private String alias;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
			if (!(params instanceof KeyGenParameterSpec)) {
				throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is needed");
			}
			// Only the alias is taken from the spec; its other settings are not read.
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(SecureRandom random) {
			// Without a spec there is no alias to store the key under, so the init forms that take
			// none are refused.
			throw new IllegalStateException("a KeyGenParameterSpec is needed");
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random) {
			throw new IllegalStateException("a KeyGenParameterSpec is needed");
		}

		@Override
		protected SecretKey engineGenerateKey() {
			// 16 bytes give the 128-bit key.
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			SecretKey key = new SecretKeySpec(bytes, "AES");
			// Stored before being returned, so a later getKey with the same alias on the
			// AndroidKeyStore yields this key; a KeyStoreException surfaces as
			// IllegalStateException through call.
			call(() -> {
				store.setKeyEntry(alias, key, null, null);
				return null;
			});
			return key;
		}
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		try {
			return store.getKey(alias, password);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		return call(() -> store.getCertificateChain(alias));
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		return call(() -> store.getCertificate(alias));
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return call(() -> store.getCreationDate(alias));
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		store.setKeyEntry(alias, key, password, chain);
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		store.setKeyEntry(alias, key, chain);
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		store.setCertificateEntry(alias, cert);
	}

	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		store.deleteEntry(alias);
	}

	@Override
	public Enumeration<String> engineAliases() {
		return call(store::aliases);
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return call(() -> store.containsAlias(alias));
	}

	@Override
	public int engineSize() {
		return call(store::size);
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return call(() -> store.isKeyEntry(alias));
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return call(() -> store.isCertificateEntry(alias));
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		return call(() -> store.getCertificateAlias(cert));
	}

	/**
	 * Empty because the store lives only in memory; callers' load(null, null) therefore leaves
	 * earlier entries in place, as on a device whose key store persists.
	 */
	@Override
	public void engineStore(OutputStream stream, char[] password) {
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) {
	}

	/**
	 * Lets KeyStore methods that declare KeyStoreException be passed as lambdas or method
	 * references, which Supplier could not do.
	 */
	private interface StoreCall<T> {
		T run() throws KeyStoreException;
	}

	/**
	 * Turns KeyStoreException into IllegalStateException for engine methods whose signatures
	 * declare no checked exception.
	 */
	private static <T> T call(StoreCall<T> call) {
		try {
			return call.run();
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
