/*
 * On construction, fills the URL, certificate file and certificate password from calls to h.a,
 * passing the "kunai_browser" name, one key per field and "" as the other string argument. The
 * setters change only these in-memory fields. The values go back out only when save passes the
 * same name and keys, with the current values, to h.c.
 */
package com.cybozu.kunailite.common.bean;

import android.content.Context;

import androidx.core.app.h;

/**
 * This class is for the certificate settings.
 *
 */
public class CertificateSettings {
    private String url;
    private String certificateFile;
    private String certificatePassword;

    public CertificateSettings(Context context) {
        this.certificateFile = h.a("kunai_browser", "certificate_file_value", "", context);
        this.certificatePassword = h.a("kunai_browser", "certificate_password_value", "", context);
        this.url = h.a("kunai_browser", "url_value", "", context);
    }

    public String getCertificateFile() {
        return certificateFile;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public String getUrl() {
        return url;
    }

    public void setCertificateFile(String certificateFile) {
        this.certificateFile = certificateFile;
    }

    public void setCertificatePassword(String certificatePassword) {
        this.certificatePassword = certificatePassword;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The keys here must match the ones the constructor passes to h.a; renaming a key in only one
     * place would stop a saved value from being read back.
     */
    public void save(Context context) {
        h.c("kunai_browser", "url_value", url, context);
        h.c("kunai_browser", "certificate_file_value", certificateFile, context);
        h.c("kunai_browser", "certificate_password_value", certificatePassword, context);
    }

}
