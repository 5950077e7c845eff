/*
 * Serializes a SOAP header holding the action, a username token with the password as plain text, a
 * created/expires timestamp and a locale. The constructor fixes the values, and writeHeader writes
 * them unchanged. writeHeader must be called inside an open envelope whose start tag declares the
 * SOAP-ENV prefix, because that prefix is written literally with a null namespace.
 */
package com.cybozu.kunailite.common.soap;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class for Soap Header.
 * 
 */
public class SoapHeader {

	private String username;
	private String password;
	private String action;
	private String expires;
	private String created;
	private String locale;
	/**
	 * Used as the wsu:Id of the username token; the Timestamp's Id attribute carries the same
	 * literal.
	 */
	private String securityId = "id";

	public SoapHeader(final String username, final String password,
			final String action, final String created,
			final String expires, final  String locale) {
		this.username = username;
		this.password = password;
		this.action = action;
		this.created=created;
		this.expires = expires;
		this.locale = locale;
	}

	/**
	 * Write header to serialised.<br>
	 * Simple and standard Soap Header
	 * 
	 * @param serializer
	 *            XmlSerializer
	 * @throws IOException if an I/O error is thrown
	 */
	public void writeHeader(final XmlSerializer serializer)
			throws IOException {

		serializer.startTag(null, "SOAP-ENV:Header");
		/* Action */
		serializer.startTag(null, "Action");
		// mustUnderstand="1" tells the receiver to fail rather than ignore this block if it cannot
		// process it.
		serializer.attribute(null, "SOAP-ENV:mustUnderstand", "1");
		// Declaring a default namespace on each block lets its unprefixed children, such as
		// Username and Password, inherit it.
		serializer.attribute(null, "xmlns",
				"http://schemas.xmlsoap.org/ws/2003/03/addressing");
		serializer.text(action);
		serializer.endTag(null, "Action");

		/* Security Header */
		serializer.startTag(null, "Security");
		// Declared here so the wsu:Id attribute on the nested UsernameToken resolves.
		serializer.attribute(null, "xmlns:wsu",
				"http://schemas.xmlsoap.org/ws/2002/07/utility");

		serializer.attribute(null, "SOAP-ENV:mustUnderstand", "1");
		serializer.attribute(null, "xmlns",
				"http://schemas.xmlsoap.org/ws/2002/12/secext");

		serializer.startTag(null, "UsernameToken");
		serializer.attribute(null, "wsu:Id", securityId);
		serializer.startTag(null, "Username");
		serializer.text(username);
		serializer.endTag(null, "Username");

		serializer.startTag(null, "Password");
		serializer.text(password);
		serializer.endTag(null, "Password");

		serializer.endTag(null, "UsernameToken");
		serializer.endTag(null, "Security");

		/* Time Stamp */
		serializer.startTag(null, "Timestamp");
		serializer.attribute(null, "SOAP-ENV:mustUnderstand", "1");
		serializer.attribute(null, "Id", "id");
		serializer.attribute(null, "xmlns",
				"http://schemas.xmlsoap.org/ws/2002/07/utility");
		serializer.startTag(null, "Created");
		// Created and Expires are written exactly as passed in; no date formatting happens here.
		serializer.text(this.created);
		serializer.endTag(null, "Created");

		serializer.startTag(null, "Expires");
		serializer.text(this.expires);
		serializer.endTag(null, "Expires");
		serializer.endTag(null, "Timestamp");

		serializer.startTag(null, "Locale");
		serializer.text(locale);
		serializer.endTag(null, "Locale");

		serializer.endTag(null, "SOAP-ENV:Header");
	}

}
