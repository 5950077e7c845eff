/*
 * Adds the namespace declarations of a SOAP request to the start tag the serializer currently has
 * open, so it must be called right after that tag is started and before any text or child. Besides
 * the four fixed SOAP and XML Schema namespaces, it adds one attribute chosen by the configured
 * service name.
 */
package com.cybozu.kunailite.common.soap;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class for SoapEnvelope.
 * 
 */
public class SoapEnvelope {

	/**
	 * Must be set before writeNamespaces; a null value throws NullPointerException at the first
	 * equals check.
	 */
	private String service;

	/**
	 * Write namespaces.
	 * @param serializer
	 *            XmlSerializer.
	 * @throws IOException if an I/O error is thrown
	 */
	public void writeNamespaces(final XmlSerializer serializer)
			throws IOException {
		serializer.attribute(null, "xmlns:SOAP-ENV",
				"http://www.w3.org/2003/05/soap-envelope");
		serializer.attribute(null, "xmlns:xsd",
				"http://www.w3.org/2001/XMLSchema");
		serializer.attribute(null, "xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		serializer.attribute(null, "xmlns:SOAP-ENC",
				"http://schemas.xmlsoap.org/soap/encoding/");

		String ns = null;
		final String serviceName = service;
		if (serviceName.equals("base_services")) {
			ns = "http://wsdl.cybozu.co.jp/base/2008";

			serializer.attribute(null, serviceName, ns);
		} else if (serviceName.equals("schedule_services")) {
			ns = "http://wsdl.cybozu.co.jp/schedule/2008";
			serializer.attribute(null, serviceName, ns);

		} else if (serviceName.equals("notification_services")) {
			ns = "http://wsdl.cybozu.co.jp/notification/2008";
			serializer.attribute(null, serviceName, ns);

		} else if (serviceName.equals("util_api_services")) {
			ns = "http://wsdl.cybozu.co.jp/util_api/2008";
			serializer.attribute(null, serviceName, ns);

		} else if (serviceName.equals("mail_services")) {
			ns = "http://wsdl.cybozu.co.jp/mail/2008";
			serializer.attribute(null, serviceName, ns);

		}
	}

	/**
	 * @param service the service to set
	 */
	public void setService(final String service) {
		this.service = service;
	}
}
