package lordevio;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a sync server only when it presents the certificate of the key that the app bundles, which
 * every sync server serves. A sync peer still proves itself by the database key it accepts at login.
 */
class PeerTrustManager implements X509TrustManager {

    final KeyManager[] keyManagers;

    PeerTrustManager(KeyManager[] keyManagers) {
        this.keyManagers = keyManagers;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        for (KeyManager keyManager : keyManagers) {
            X509KeyManager x509 = (X509KeyManager) keyManager;
            String[] aliases = x509.getServerAliases(chain[0].getPublicKey().getAlgorithm(), null);
            for (int i = 0; aliases != null && i < aliases.length; i++)
                if (chain[0].equals(x509.getCertificateChain(aliases[i])[0]))
                    return;
        }
        throw new CertificateException("not the sync server's certificate");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
