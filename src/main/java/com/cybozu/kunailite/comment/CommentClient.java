/*
 * Posts a comment as a multipart HTTP form and reads the XML reply. parseParams turns a
 * semicolon-separated key=value string into the map that postComment reads for the target URL,
 * CSRF ticket, comment field and attachment field names. parseResponse flattens the server's XML
 * into a map of head, status and error_detail values. Posting failures surface as KunaiException,
 * while parse failures are only logged.
 */
package com.cybozu.kunailite.comment;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.util.MultipartHttpClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommentClient {

    /**
     * Splits on ';' then on '='; each piece must give exactly two parts, so "a=1;flag;b=x=y" keeps
     * only a, and "a=" is dropped because split discards the empty trailing value. Keys are
     * trimmed but values are not, so "a = 1" maps "a" to " 1", and a repeated key keeps its last
     * value.
     */
    public static Map parseParams(String param) {
        Map params = new HashMap();
        if (h.e(param)) {
            return params;
        }

        String[] temps = param.split(";");

        if (temps == null || temps.length <= 0) {
            return params;
        }

        for (String temp : temps) {
            String[] kvs = temp.split("=");
            if (kvs == null || kvs.length != 2) {
                continue;
            }
            params.put(kvs[0].trim(), kvs[1]);
        }

        return params;
    }

    /**
     * Expects params to hold PostURL, CSRFTicketName, CSRFTicketValue and CommentFieldName, plus
     * AttachFileName when files are attached; returns the raw response body.
     */
    public static String postComment(Context context, Map params, String content,
                                     List<ExternalFileItem> attachFiles) throws KunaiException {
        String response = null;

        Bitmap image = null;
        try {
            MultipartHttpClient client = new MultipartHttpClient(context, (String) params
                .get("PostURL"));

            // set CSRF info
            client.addFormField((String) params.get("CSRFTicketName"),
                (String) params.get("CSRFTicketValue"));

            // set comment content
            client.addFormField((String) params.get("CommentFieldName"), content);

            // set another fields
            for (Object o : params.entrySet()) {
                Map.Entry element = (Map.Entry) o;
                // These keys are consumed as field names above or below; every other entry,
                // PostURL included, goes out as an ordinary form field.
                if (((String) element.getKey()).equals("CSRFTicketName")
                    || ((String) element.getKey()).equals("CSRFTicketValue")
                    || ((String) element.getKey()).equals("CommentFieldName")
                    || ((String) element.getKey()).equals("AttachFileName")) {
                    // skip fields that are handled separately.
                    continue;
                }
                client.addFormField((String) element.getKey(), (String) element.getValue());
            }

            // set attachment file
            if (!KunaiCommonUtil.isCollectionEmpty(attachFiles)) {
                image = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
                // 添付ファイルの数分
                for (ExternalFileItem f : attachFiles) {
                    // All files share the one field name from AttachFileName, and each part's File
                    // is built from the item's getExtension() value.
                    client.addFilePart((String) params.get("AttachFileName"), new File(f
                        .getExtension()));
                }
            }

            byte[] responseBytes = client.execute();
            // The body is decoded with the platform default charset.
            response = new String(responseBytes);
        } catch (Exception e) {
            // Any failure while building or sending becomes a network-coded KunaiException that
            // also asks the caller to close the activity.
            KunaiException ke = new KunaiException(e);
            ke.setCode("cbmb_network_00001");
            ke.setDetail(e.getMessage());
            ke.setCloseActivity(true);
            throw ke;
        } catch (OutOfMemoryError e) {
            KunaiException ke = new KunaiException(e);
            ke.setCode("mobile_memory_has_limit");
            throw ke;
        } finally {
            // Releases the bitmap's pixels on both the success and the failure path.
            if (image != null) {
                image.recycle();
                Runtime.getRuntime().gc();
            }
        }

        return response;
    }

    /**
     * Never throws: on a parse error it logs and returns the map as filled so far, which may be
     * empty. The keys versiont and comapiversiont are stored with exactly those spellings, so
     * readers must use them.
     */
    public static Map parseResponse(Context context, String xml) {
        Map results = new HashMap();
        try {

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities of the response
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                factory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The string is re-encoded with the platform default charset before parsing.
            Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
            Element root = doc.getDocumentElement();

            // getElementsByTagName searches all descendants, so the first head anywhere under the
            // root is used, not only a direct child.
            NodeList list = root.getElementsByTagName("head");
            if (list.getLength() > 0) {
                Element head = (Element) list.item(0);
                results.put("product", getChildText(head, "product"));
                results.put("versiont", getChildText(head, "version"));
                results.put("comapiversiont", getChildText(head, "comapiversion"));
            }

            // status is always present in the result, as "" when the tag is missing.
            results.put("status", getChildText(root, "status"));

            list = root.getElementsByTagName("error_detail");
            if (list.getLength() > 0) {
                Element error = (Element) list.item(0);
                results.put("code", getChildText(error, "code"));
                results.put("diagnosis", getChildText(error, "diagnosis"));
                results.put("cause", getChildText(error, "cause"));
                results.put("counter_measure", getChildText(error, "counter_measure"));
            }
        } catch (Exception e) {
            Logger.warning(e);
        }
        return results;
    }

    /**
     * Returns the full text of the first descendant with that tag in document order, including
     * text of nested elements, or "" if there is none.
     */
    private static String getChildText(Element element, String tag) {
        String text = "";
        NodeList list = element.getElementsByTagName(tag);
        if (list.getLength() > 0) {
            Element e = (Element) list.item(0);
            text = e.getTextContent();
        }
        return text;
    }

}
