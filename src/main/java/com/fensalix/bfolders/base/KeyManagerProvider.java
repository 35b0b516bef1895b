/*
 * Builds SSL key managers from a keystore bundled as a class resource. It tries the X509
 * algorithm, then SunX509, then IBMX509 from the IBMJSSE2 provider. It reads a JKS keystore, or a
 * BKS one when JKS is unavailable, and initialises the factory with the same password used to open
 * the store. Every checked failure is rethrown as an Error, so callers see no checked exception.
 */
package com.fensalix.bfolders.base;

import com.fensalix.db.IKeyManagerProvider;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

public class KeyManagerProvider implements IKeyManagerProvider {

	public KeyManagerProvider() {
	}

	
	@Override
	public KeyManager[] getKeyManagers() {
		try {
        KeyManagerFactory kmf;
        // Try the available key manager algorithms in turn
        try {
        	try{
        		kmf = KeyManagerFactory.getInstance("X509");
        	} catch(java.security.NoSuchAlgorithmException f){
        		kmf = KeyManagerFactory.getInstance("SunX509");
        	}
        } catch(java.security.NoSuchAlgorithmException e) {
        	kmf = KeyManagerFactory.getInstance("IBMX509", "IBMJSSE2");
        }
        // Use a JKS keystore where supported, otherwise fall back to BKS
        KeyStore ks;
        InputStream is;
        try {
        	ks=KeyStore.getInstance("JKS");
        	is=getClass().getResourceAsStream("keystore2048");
        }catch(java.security.KeyStoreException e){
        	ks=KeyStore.getInstance("BKS");
        	is=getClass().getResourceAsStream("keystore2048.bks");
        }
		try {
			// A missing resource gives a null stream, which KeyStore.load treats as an empty
			// keystore; the null check then skips closing it.
			ks.load(is, "KEYSTORE_PASSWORD".toCharArray());
		} finally {
			if (is != null) {
				is.close();
			}
		}

		kmf.init(ks, "KEYSTORE_PASSWORD".toCharArray());

		return kmf.getKeyManagers();

	    } catch(java.security.cert.CertificateException e) {
	        throw new Error(e);
        } catch(java.io.IOException e) {
            throw new Error(e);
        } catch(java.security.NoSuchAlgorithmException e) {
            throw new Error(e);
        } catch(java.security.KeyStoreException e) {
            throw new Error(e);
        } catch(java.security.UnrecoverableKeyException e) {
            throw new Error(e);
        } catch(java.security.NoSuchProviderException e) {
			throw new Error(e);
		}
	}
}
