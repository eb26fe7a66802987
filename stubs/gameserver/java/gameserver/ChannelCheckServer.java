/* Stand-in for the game's server, not the real one: it answers the channel check that BaseChannel
 * posts to https://m.gameserver.example/channel/channelcheck. It runs on this machine as a tunnelling
 * HTTPS proxy, and the JVM is pointed at it by https.proxyHost/https.proxyPort and a trust store for
 * its certificate, both set here; the address in the code stays. For the tests and the start only. */
package gameserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class ChannelCheckServer {

    private static MockWebServer sServer;

    /** Starts the server once per JVM, before its first HTTPS call, and returns it. */
    public static synchronized MockWebServer start() throws Exception {
        if (sServer != null) {
            return sServer;
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("m.gameserver.example").build();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("gameserver", certificate.certificate());
        File file = File.createTempFile("gameserver", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        sServer = new MockWebServer();
        sServer.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        sServer.setDispatcher(new Dispatcher() {
            /** A new connection's tunnel: its CONNECT is answered and TLS starts. */
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return peek();
                }
                HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
                String playerId = form.queryParameter("playerId");
                String sign = form.queryParameter("gameAuthSign");
                if (playerId == null || playerId.isEmpty() || sign == null || sign.isEmpty()) {
                    return new MockResponse().setBody("{\"result\":{\"code\":401,\"msg\":\"no player\"}}");
                }
                return new MockResponse().setBody("{\"result\":{\"code\":200,\"uid\":\"hw_" + playerId + "\"}}");
            }
        });
        sServer.start();
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(sServer.getPort()));
        return sServer;
    }
}
