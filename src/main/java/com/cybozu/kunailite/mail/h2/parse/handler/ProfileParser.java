/*
 * Copies the personal settings of a personal_profile element into the filter object of a shared
 * MailQuery, keeping the raw attribute strings and skipping unknown names.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.mail.model.MailQuery;

import java.util.Iterator;

public class ProfileParser extends BranchMatcher
{
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = false;
        if ("personal_profile".equals(xmlElement.getName())) {
            matching = true;
            // The target must be a MailQuery; the cast fails for any other result object.
            MailQuery query = (MailQuery) result;
            Iterator attIterator = xmlElement.getAttributes().iterator();
            while (attIterator.hasNext()) {
                XmlAttribute attObj = (XmlAttribute) attIterator.next();
                String attStr = attObj.getValue();
                // Mapping as written: show_preview to to, send_charset to from, use_trash to bcc,
                // use_status to cc, use_message_disposition_notification to body,
                // reply_message_disposition_notification to subject.
                if ("show_preview".equals(attObj.getName())) {
                    query.getFilter().setTo(attStr);
                } else if ("send_charset".equals(attObj.getName())) {
                    query.getFilter().setFrom(attStr);
                } else if ("use_trash".equals(attObj.getName())) {
                    query.getFilter().setBcc(attStr);
                } else if ("use_status".equals(attObj.getName())) {
                    query.getFilter().setCc(attStr);
                } else if ("use_message_disposition_notification".equals(attObj.getName())) {
                    query.getFilter().setBody(attStr);
                } else if ("reply_message_disposition_notification".equals(attObj.getName())) {
                    query.getFilter().setSubject(attStr);
                }
            }
        }
        return matching;
    }
}
