/*
 * Reads the two system-wide switches of a system_profile element into the header object of a
 * shared MailQuery, leaving them as raw strings.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.mail.model.MailQuery;

import java.util.Iterator;

public class SystemProfileParser extends BranchMatcher
{
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = false;
        if ("system_profile".equals(xmlElement.getName())) {
            matching = true;
            // The result must be a MailQuery; the cast fails otherwise.
            MailQuery properties = (MailQuery) result;
            Iterator atts = xmlElement.getAttributes().iterator();
            while (atts.hasNext()) {
                XmlAttribute att = (XmlAttribute) atts.next();
                String value = att.getValue();
                // disable_mail_client goes to messageId and check_new_mail_at_login to inReplyTo;
                // other attributes are ignored.
                if ("disable_mail_client".equals(att.getName())) {
                    properties.getHeaders().setMessageId(value);
                } else if ("check_new_mail_at_login".equals(att.getName())) {
                    properties.getHeaders().setInReplyTo(value);
                }
            }
        }
        return matching;
    }
}
