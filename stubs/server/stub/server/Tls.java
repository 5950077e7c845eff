// Stand-in for the groupware server: makes a self-signed certificate for 127.0.0.1/localhost at start (plain DER, no keytool).
package stub.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Tls {

    /**
     * Names the certificate holds: besides loopback, the client's fixed hosts (remote service,
     * device-management relay, cloud) that the server answers for as a proxy.
     */
    static final String[] HOSTS = {"localhost", "*.example", "*.vendor.example", "*.app.example", "*.gateway.example",
        "*.service.example", "*.acme.example", "*.cloud.example", "*.s.cloud.example"};

    final SSLContext context;
    final X509Certificate certificate;
    /** The key and certificate, entry and password "stub". */
    final KeyStore keys;

    private Tls(SSLContext context, X509Certificate certificate, KeyStore keys) {
        this.context = context;
        this.certificate = certificate;
        this.keys = keys;
    }

    static Tls selfSigned() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        byte[] sha256WithRsa = seq(oid("1.2.840.113549.1.1.11"), new byte[] {5, 0});
        byte[] name = seq(tlv(0x31, seq(oid("2.5.4.3"), tlv(0x0c, "127.0.0.1".getBytes(StandardCharsets.UTF_8)))));
        long now = System.currentTimeMillis();
        byte[] validity = seq(time(now - 86400000L), time(now + 3650L * 86400000L));
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        names.writeBytes(tlv(0x87, new byte[] {127, 0, 0, 1}));
        for (String host : HOSTS) {
            names.writeBytes(tlv(0x82, host.getBytes(StandardCharsets.US_ASCII)));
        }
        byte[] altNames = seq(names.toByteArray());
        byte[] extensions = tlv(0xa3, seq(seq(oid("2.5.29.17"), tlv(0x04, altNames))));
        byte[] tbs = seq(tlv(0xa0, tlv(0x02, new byte[] {2})), tlv(0x02, BigInteger.valueOf(now).toByteArray()),
                sha256WithRsa, name, validity, name, pair.getPublic().getEncoded(), extensions);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        byte[] der = seq(tbs, sha256WithRsa, tlv(0x03, bits));
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
        char[] password = "stub".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("stub", pair.getPrivate(), password, new Certificate[] {cert});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return new Tls(context, cert, store);
    }

    private static byte[] time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tlv(0x17, format.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] oid(String dotted) {
        String[] parts = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            long value = Long.parseLong(parts[i]);
            for (int s = (63 - Long.numberOfLeadingZeros(Math.max(value, 1))) / 7 * 7; s > 0; s -= 7) {
                out.write((int) ((value >> s) & 0x7f) | 0x80);
            }
            out.write((int) (value & 0x7f));
        }
        return tlv(0x06, out.toByteArray());
    }

    private static byte[] seq(byte[]... parts) {
        return tlv(0x30, parts);
    }

    private static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.writeBytes(part);
        }
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 128) {
            out.write(length);
        } else {
            int bytes = length < 256 ? 1 : length < 65536 ? 2 : 3;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                out.write(length >> (8 * i));
            }
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }
}
