package com.fensalix.bfolders.android;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * The host's part: Android gives every app the "AndroidKeyStore" key store, a plain JVM has none.
 * This one keeps its entries in memory (a PKCS12 store), so it starts empty like a new install's.
 */
public final class HostKeyStore extends KeyStoreSpi {
	private final KeyStore store;

	public HostKeyStore() throws Exception {
		store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
	}

	/** Puts the provider in place once per JVM. */
	public static void install() {
		if (Security.getProvider("AndroidKeyStore") == null) {
			Provider provider = new Provider("AndroidKeyStore", "1.0", "host key store") {
			};
			provider.put("KeyStore.AndroidKeyStore", HostKeyStore.class.getName());
			Security.addProvider(provider);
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

	@Override
	public void engineStore(OutputStream stream, char[] password) {
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) {
	}

	private interface StoreCall<T> {
		T run() throws KeyStoreException;
	}

	private static <T> T call(StoreCall<T> call) {
		try {
			return call.run();
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
