package lordevio;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate. A sync peer proves itself by the database key it accepts at
 * login, not by its certificate.
 */
class AcceptAllTrustManager implements X509TrustManager {

    final SslSyncConnection connection;

    AcceptAllTrustManager(SslSyncConnection connection) {
        this.connection = connection;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
