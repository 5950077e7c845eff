/*
 * Loads a private key and its certificate chain from a PKCS12 file for client certificate
 * authentication. load opens the file, unlocks the store and each key entry with the same
 * password, and fills the two public fields. Any failure is logged, and the object is still
 * returned with whatever fields were set.
 */
package com.cybozu.kunailite.webkit;

import com.cybozu.kunailite.common.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public final class ClientCertificate {
    /**
     * Stays null when no alias with a chain yields a key, or when loading fails first.
     */
    public PrivateKey privateKey;
    public X509Certificate[] certificateChain;

    private ClientCertificate() {
        // hidden
    }

    /**
     * Every alias with a non-empty chain is read, so when the store holds several, the fields end
     * up with values from the last such alias.
     */
    public static ClientCertificate load(String path, String password) {
        ClientCertificate clientCert = new ClientCertificate();
        InputStream stream = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            stream = new FileInputStream(path);
            // The same password unlocks the file here and each key entry below.
            keyStore.load(stream, password.toCharArray());
            for (Enumeration<String> en = keyStore.aliases(); en.hasMoreElements(); ) {
                String aliase = en.nextElement();
                Certificate[] chains = keyStore.getCertificateChain(aliase);
                if (chains != null && 0 < chains.length) {
                    clientCert.certificateChain = new X509Certificate[chains.length];
                    for (int i = 0; i < chains.length; i++) {
                        // Each element is cast to X509Certificate; an element of another type
                        // throws and ends loading through the catch.
                        clientCert.certificateChain[i] = (X509Certificate) chains[i];
                    }

                    final KeyStore.ProtectionParameter protParam =
                            new KeyStore.PasswordProtection(password.toCharArray());
                    KeyStore.PrivateKeyEntry pkEntry =
                            (KeyStore.PrivateKeyEntry)keyStore.getEntry(aliase, protParam);

                    // A null key leaves any key from an earlier alias in place.
                    if (pkEntry.getPrivateKey() != null) {
                        clientCert.privateKey = pkEntry.getPrivateKey();
                    }
                }
            }
        } catch (Exception e) {
            Logger.warning(e);
        } finally {
            // Closing in finally releases the file on success and on failure; a close error is
            // ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ie) {
                    // ignore
                }
            }
        }
        // Returned even after an exception, so callers must check both fields for null.
        return clientCert;
    }
}
