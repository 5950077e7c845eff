package com.cybozu.kunailite.common.ssl;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.security.TrustAllCertificates;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * SslContextFactory is Class for creating SSL context.
 * 
 */
public class SslContextFactory {

	/**
	 * Creates SSLContext for client certificate authentication. 
	 * 
	 * @param pkcs12Data byte array of PKCS12 data
	 * @param password pkcs12 password
	 * @param disableCertificateVerification when true, certificate verification is disabled.
	 * @return the created SSL context.
	 * @throws IOException thrown when error
	 * @throws KeyManagementException thrown when error
	 * @throws KeyStoreException thrown when error
	 * @throws NoSuchAlgorithmException thrown when error
	 * @throws UnrecoverableKeyException thrown when error
	 * @throws CertificateException thrown when error
	 */
	public static SSLContext createSslContext(final byte[] pkcs12Data,
			final String password, final boolean disableCertificateVerification)
			throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException,
			CertificateException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		final ByteArrayInputStream bais = new ByteArrayInputStream(pkcs12Data);
		keyStore.load(bais, password.toCharArray());

		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
		keyManagerFactory.init(keyStore, password.toCharArray());

		SSLContext sslContext = SSLContext.getInstance("TLS");
		TrustManager[] trustAllCerts = null;
		if(disableCertificateVerification) {
			trustAllCerts = new TrustManager[] { new TrustAllCertificates() }; 
		}
	    sslContext.init(keyManagerFactory.getKeyManagers(), trustAllCerts, new SecureRandom());
	    return sslContext;
	}
	
	/**
	 * @param context the Activity's context.
	 * @param path the path to the PKCS12 file.
	 * @param passphrase the passphrase to read the PKCS12 file.
	 * @param disableCertificateVerification when true, certificate verification is disabled.
	 * @return the created SSL context.
	 * @throws KunaiException when the file does not exist or something in the file was wrong.
	 */
	public static SSLContext loadSslContext(final Context context, final String path, final String passphrase, final boolean disableCertificateVerification) throws KunaiException {

		/*
		 * SSL setting
		 * */
		try {
			return loadSslContextFromFile(path, passphrase, disableCertificateVerification);

		} catch(final FileNotFoundException fileNotFoundException) {
			final KunaiException kunaiException = new KunaiException(
					fileNotFoundException);
			kunaiException.setDetail(context.getResources().getString(
					R.string.browser_error_certificate_not_found));
			throw kunaiException;
		} catch (final KeyStoreException keyStoreException) {
			final KunaiException kunaiException = new KunaiException(
					keyStoreException);
			kunaiException.setDetail(context.getResources().getString(
					R.string.browser_error_failed_create_key_store));
			throw kunaiException;
		} catch(final NoSuchAlgorithmException noSuchAlgorithmException) {
			final KunaiException kunaiException = new KunaiException(
					noSuchAlgorithmException);
			kunaiException.setDetail(context.getResources().getString(
					R.string.browser_error_no_such_algorithm));
			throw kunaiException;
		} catch(final IOException ioException) {
			final KunaiException kunaiException = new KunaiException(
					ioException);
			kunaiException.setDetail(context.getResources().getString(
					R.string.browser_error_failed_read_certificate));
			throw kunaiException;
		} catch(final CertificateException certificateException) {
			final KunaiException kunaiException = new KunaiException(
					certificateException);
			kunaiException.setDetail(context.getResources().getString(
					R.string.browser_error_failed_load_certificate));
			throw kunaiException;
		} catch(final UnrecoverableKeyException ukke) {
			final KunaiException kunaiException = new KunaiException(
					ukke);
			kunaiException.setDetail(context.getResources().getString(
					R.string.browser_error_failed_load_certificate));
			throw kunaiException;
		} catch(final KeyManagementException kme) {
			final KunaiException kunaiException = new KunaiException(
					kme);
			kunaiException.setDetail(context.getResources().getString(
					R.string.browser_error_failed_initialize_ssl_context));
			throw kunaiException;
		} catch(final IllegalArgumentException illegalArgumentException) {
            final KunaiException kunaiException = new KunaiException(illegalArgumentException);
            kunaiException.setDetail(context.getResources().getString(
                    R.string.browser_error_failed_set_certificate_illegal_argument));
            throw kunaiException;

		}

	}
	
	/**
	 * @param path the path to the PKCS12 file.
	 * @param passphrase the passphrase to read the PKCS12 file.
	 * @param disableCertificateVerification when true, certificate verification is disabled.
	 * @return the created SSL context.
	 * @throws IOException when the file cannot be read.
	 * @throws KeyStoreException when the key store cannot be created.
	 * @throws NoSuchAlgorithmException when an algorithm is not available.
	 * @throws CertificateException when a certificate cannot be loaded.
	 * @throws UnrecoverableKeyException when the key cannot be recovered.
	 * @throws KeyManagementException when the SSL context cannot be initialized.
	 */
	private static SSLContext loadSslContextFromFile(final String path, final String passphrase, final boolean disableCertificateVerification)
			throws IOException, KeyStoreException, NoSuchAlgorithmException,
			CertificateException, UnrecoverableKeyException, KeyManagementException {
		FileInputStream is = null;
		try {
			is = new FileInputStream(new File(path));
			final KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(is, passphrase.toCharArray());
			is.close();
			
			final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
			keyManagerFactory.init(keyStore, passphrase.toCharArray());
			
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			TrustManager[] trustAllCerts = null;
			if(disableCertificateVerification) {
				trustAllCerts = new TrustManager[] { new TrustAllCertificates() }; 
			}
		    sslContext.init(keyManagerFactory.getKeyManagers(), trustAllCerts, new SecureRandom());
		    return sslContext;
		} finally {
			if(is != null) {
				is.close();
			}
		}
	}
	
	/**
	 * @param context the Activity's context. 
	 * @param path the path to the PKCS12 file.
	 * @param passphrase the passphrase to read the PKCS12 file.
	 * @param disableCertificateVerification when true, certificate verification is disabled.
	 * @return an SSL context or null, if an error occurred.
	 */
	public static SSLContext loadSslContextSafely(final Context context, final String path, final String passphrase, final boolean disableCertificateVerification) {
		try {
			return loadSslContext(context, path, passphrase, disableCertificateVerification);
		} catch(final KunaiException kunaiException) {
			Logger.warning(kunaiException);
			h.a(context, kunaiException.getDetail());
			return null;
		}

	}
	
	/**
	 * @param context the Activity's context. 
	 * @param path the path to the PKCS12 file.
	 * @param passphrase the passphrase to read the PKCS12 file.
	 * @return true, if the certificate is valid, and false otherwise. 
	 */
	public static boolean isCertificateValid(final Context context, final String path, final String passphrase) {
		FileInputStream is = null;
		try {
			is = new FileInputStream(new File(path == null ? "" : path));
			final KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(is, passphrase.toCharArray());
			
			final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
			keyManagerFactory.init(keyStore, passphrase.toCharArray());
			
			final SSLContext sslContext = SSLContext.getInstance("TLS");
		    sslContext.init(keyManagerFactory.getKeyManagers(), new TrustManager[] { new TrustAllCertificates() }, new SecureRandom());
		    return true;
		} catch(final FileNotFoundException fileNotFoundException) {
			Logger.warning(fileNotFoundException);
			h.a(context, context.getResources().getString(R.string.browser_error_certificate_not_found));
			return false;
		} catch (final KeyStoreException keyStoreException) {
			Logger.warning(keyStoreException);
			h.a(context, context.getResources().getString(R.string.browser_error_failed_create_key_store));
			return false;
		} catch(final NoSuchAlgorithmException noSuchAlgorithmException) {
			Logger.warning(noSuchAlgorithmException);
			h.a(context, context.getResources().getString(R.string.browser_error_no_such_algorithm));
			return false;
		} catch(final IOException ioException) {
			Logger.warning(ioException);
			h.a(context, context.getResources().getString(R.string.browser_error_failed_load_certificate));
			return false;
		} catch(final CertificateException certificateException) {
			Logger.warning(certificateException);
			h.a(context, context.getResources().getString(R.string.browser_error_failed_load_certificate));
			return false;
		} catch(final UnrecoverableKeyException unrecoverableKeyException) {
			Logger.warning(unrecoverableKeyException);
			h.a(context, context.getResources().getString(R.string.browser_error_failed_load_certificate));
			return false;
		} catch(final KeyManagementException keyManagementException) {
			Logger.warning(keyManagementException);
			h.a(context, context.getResources().getString(R.string.browser_error_failed_initialize_ssl_context));
			return false;
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch(final IOException ioException) {
					Logger.warning(ioException);
					h.a(context, context.getResources().getString(R.string.browser_error_failed_load_certificate));
					return false;
				}
			}
		}
	}
	
}
