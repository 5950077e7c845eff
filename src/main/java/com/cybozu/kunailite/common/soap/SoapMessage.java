package com.cybozu.kunailite.common.soap;

import android.util.Base64;
import android.util.Base64OutputStream;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * SoapMessage.java class is Suitable for creating and parsing Soap
 * message.
 *
 */
public class SoapMessage {
    private String username;
    private String password;
    private String service;
    private String locale;
    private String action;
    private XmlElement body;
    private Object header;
    private Object bodyResult;
    private String expires;
    private String created;

    public SoapMessage(String secAction) {
        super();
        this.action = secAction;
    }

    /**
     * Write out soap request to XmlSerializer
     * @param serializer XmlSerializer of the XML
     * @throws IOException if an I/O error is thrown
     */
    public void writeRequest(XmlSerializer serializer) throws IOException {
        serializer.startDocument("UTF-8", null);
        serializer.startTag(null, "SOAP-ENV:Envelope");
        /* SOAP Envlope */
        SoapEnvelope env = new SoapEnvelope();
        env.setService(service);
        env.writeNamespaces(serializer);
        /* SOAP Header */
        writeHeader(serializer);
        /* SOAP Body */
        serializer.startTag(null, "SOAP-ENV:Body");
        writeElement(serializer, body, false);
        serializer.endTag(null, "SOAP-ENV:Body");

        serializer.endTag(null, "SOAP-ENV:Envelope");
        serializer.endDocument();
    }

    /**
     * Write header to serialised.<br>
     * Simple and standard Soap Header
     * @param serializer XmlSerializer
     * @throws IOException if an I/O error is thrown
     */
    public void writeHeader(XmlSerializer serializer) throws IOException {
        SoapHeader soapHeader = new SoapHeader(username, password, action,
                created, expires, locale);
        soapHeader.writeHeader(serializer);
    }

    /**
     * Set locale
     * @param locale locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Set user password
     * @param password user password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Set Soap service
     * @param service Soap service
     */
    public void setService(String service) {
        this.service = service;
    }

    /**
     * Set login username
     * @param username login username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Write the Soap Request to the serializer
     * @param serializer serializer
     * @throws IOException if an I/O error is thrown
     */
    public void writeEncodedRequest(XmlSerializer serializer)
            throws IOException {
        serializer.startDocument("UTF-8", null);
        serializer.startTag(null, "SOAP-ENV:Envelope");
        /* SOAP Envlope */
        SoapEnvelope env = new SoapEnvelope();
        env.setService(service);
        env.writeNamespaces(serializer);
        /* SOAP Header */
        writeHeader(serializer);
        /* SOAP Body */
        serializer.startTag(null, "SOAP-ENV:Body");
        writeElement(serializer, body, true);
        serializer.endTag(null, "SOAP-ENV:Body");

        serializer.endTag(null, "SOAP-ENV:Envelope");
        serializer.endDocument();
    }

    /**
     * Set the expiry period of the request.  i.e. How long does the request remain valid.
     * @param expires expiry period
     */
    public void setExpires(String expires) {
        this.expires = expires;
    }

    /**
     * @return the created
     */
    public String getCreated() {
        return created;
    }

    /**
     * Write the xml element onto serialiser
     * @param serializer serializer
     * @param xmlElement the Xml Element
     * @param isEncoded when true, the text of a "content" element is a file path
     *                  whose file is written Base64 encoded
     * @throws IOException if an I/O error is thrown
     */
    @SuppressWarnings("unchecked")
    public void writeElement(XmlSerializer serializer, XmlElement xmlElement,
                             boolean isEncoded) throws IOException {
        if (xmlElement == null) {
            return;
        }

        String elemName = xmlElement.getName();
        serializer.startTag(null, elemName);
        //write attributes
        if (!KunaiCommonUtil.isCollectionEmpty(xmlElement.getAttributes())) {
            for (XmlAttribute xmlAttribute : (List<XmlAttribute>) xmlElement
                    .getAttributes()) {
                serializer.attribute(null, xmlAttribute.getName(), xmlAttribute.getValue());
            }
        }
        if (xmlElement.getText() != null) {
            FileInputStream fis = null;
            if (isEncoded && xmlElement.getName().equals("content")) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Base64OutputStream base64 = new Base64OutputStream(bos, Base64.DEFAULT);
                String filename = xmlElement.getText();
                try {
                    int count;
                    fis = new FileInputStream(filename);
                    fis.markSupported();
                    byte[] buf = new byte[2048];
                    while ((count = fis.read(buf)) != -1) {
                        base64.write(buf, 0, count);
                        serializer.text(bos.toString());
                        bos.reset();
                    }
                    base64.close();
                    serializer.text(bos.toString());

                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                    bos.close();
                    base64.close();
                }
            } else {
                serializer.text(xmlElement.getText());
            }
        }
        List<SoapPlaceholder> fragments = xmlElement.getFragments();

        if (!KunaiCommonUtil.isCollectionEmpty(fragments)) {
            // fragments carry no data; each one is written as an unnamed element
            for (SoapPlaceholder fragment : fragments) {
                serializer.startTag(null, null);
                serializer.text(null);
                serializer.endTag(null, null);
            }
        }

        if (!KunaiCommonUtil.isCollectionEmpty(xmlElement.getChildren())) {
            for (XmlElement childElement : (List<XmlElement>) xmlElement
                    .getChildren()) {
                writeElement(serializer, childElement, isEncoded);
            }
        }
        serializer.endTag(null, xmlElement.getName());
    }

    /**
     * @return the header
     */
    public Object getHeader() {
        return header;
    }

    /**
     * Parse the message
     * @param parser parser
     * @throws IOException if an I/O error is thrown
     * @throws XmlPullParserException if an XmlPullParserException error is thrown
     */
    public void parseMessage(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        int eventType = parser.next();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_TAG &&
                    "header".equals(parser.getName().toLowerCase())) {
                XmlElement headerXml = new XmlElement("", "");
                parseElement(parser, headerXml);
                header = headerXml;
            }

            if (eventType == XmlPullParser.START_TAG &&
                    "body".equals(parser.getName().toLowerCase())) {
                XmlElement bodyElement = new XmlElement("", "");
                parseElement(parser, bodyElement);
                bodyResult = bodyElement;

            }
            eventType = parser.next();
        }

    }

    /**
     * @param parser parser
     * @param xmlElement xmlElement
     * @throws IOException if an I/O error is thrown
     * @throws XmlPullParserException if an XmlPullParserException error is thrown
     */
    private void parseElement(XmlPullParser parser, XmlElement xmlElement)
            throws IOException, XmlPullParserException {
        XmlElement xmlElementChild;
        boolean end = false;

        while (!end) {
            parser.next();
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    xmlElementChild = new XmlElement();
                    xmlElementChild.setName(parser.getName());
                    // add attribute
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        xmlElementChild.addAttribute(parser
                                .getAttributeName(i), parser
                                .getAttributeValue(i));
                    }
                    xmlElement.addChild(xmlElementChild);

                    parseElement(parser, xmlElementChild);
                    break;
                case XmlPullParser.TEXT:
                    if (!parser.getText().trim().equals("")) {
                        xmlElement.setText(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    end = true;
                    break;
            }
        }

    }

    /**
     * @param body the body to set
     */
    public void setBody(XmlElement body) {
        this.body = body;
    }

    /**
     * @return the bodyResult
     */
    public Object getBodyResult() {
        return bodyResult;
    }

    /**
     * @param b bodyResult
     */
    public void setBodyResult(Object b) {
        this.bodyResult = b;
    }

    /**
     * Set created date
     * @param created created date
     */
    public void setCreated(String created) {
        this.created = created;
    }
}
