/*
 * Copies the flags of an authority element into the header object of a shared MailQuery, one
 * setter per attribute. The values stay as the raw strings from the XML; no parsing or validation
 * happens here, and attributes not listed are skipped.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.mail.model.MailQuery;

import java.util.Iterator;

public class AuthorityParser extends BranchMatcher
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = false;
        if ("authority".equals(xmlElement.getName())) {
            matching = true;
            // The result object must be a MailQuery, otherwise the cast throws ClassCastException.
            MailQuery query = (MailQuery) result;
            Iterator attIterator = xmlElement.getAttributes().iterator();
            while (attIterator.hasNext()) {
                XmlAttribute attObj = (XmlAttribute) attIterator.next();
                String attStr = attObj.getValue();
                // Mapping is fixed per name: account modification to contentType, store on server
                // to priority, new mail check to contentId, collective reception to organization,
                // markup body to userAgent, markup image to sentDate, disposition notification to
                // listId, status to encoding, history to replyTo.
                if ("allow_account_modification".equals(attObj.getName())) {
                    query.getHeaders().setContentType(attStr);
                } else if ("allow_store_on_server".equals(attObj.getName())) {
                    query.getHeaders().setPriority(attStr);
                } else if ("allow_new_mail_check".equals(attObj.getName())) {
                    query.getHeaders().setContentId(attStr);
                } else if ("allow_collective_reception".equals(attObj.getName())) {
                    query.getHeaders().setOrganization(attStr);
                } else if ("allow_send_markup_body".equals(attObj.getName())) {
                    query.getHeaders().setUserAgent(attStr);
                } else if ("allow_display_markup_image".equals(attObj.getName())) {
                    query.getHeaders().setSentDate(attStr);
                } else if ("allow_message_disposition_notification".equals(attObj.getName())) {
                    query.getHeaders().setListId(attStr);
                } else if ("allow_status".equals(attObj.getName())) {
                    query.getHeaders().setEncoding(attStr);
                } else if ("allow_history".equals(attObj.getName())) {
                    query.getHeaders().setReplyTo(attStr);
                }
            }
        }
        return matching;
    }
}
