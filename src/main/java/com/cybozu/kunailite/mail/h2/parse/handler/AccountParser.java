/*
 * Starts a new account record: each account element becomes a fresh MailEnvelope appended to the
 * shared LinkedList, which later handlers such as AccountFolderParser and MailboxAccountParser
 * reach through getLast(). It must therefore be dispatched before the child elements of the same
 * account.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.mail.model.MailEnvelope;

import java.util.Iterator;
import java.util.LinkedList;

public class AccountParser extends BranchMatcher
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = false;
        if ("account".equals(xmlElement.getName())) {
            matching = true;
            LinkedList<MailEnvelope> accountList = (LinkedList<MailEnvelope>) result;
            MailEnvelope accountElm = new MailEnvelope();
            Iterator attIterator = xmlElement.getAttributes().iterator();
            while (attIterator.hasNext()) {
                XmlAttribute attObj = (XmlAttribute) attIterator.next();
                String attStr = attObj.getValue();
                // Attribute values are copied verbatim: key to folder, version to sender,
                // server_id to subject, email to title, user_id to preview, username to dateText,
                // password to cc; other attributes are ignored.
                if ("key".equals(attObj.getName())) {
                    accountElm.setFolder(attStr);
                } else if ("version".equals(attObj.getName())) {
                    accountElm.setSender(attStr);
                } else if ("server_id".equals(attObj.getName())) {
                    accountElm.setSubject(attStr);
                } else if ("email".equals(attObj.getName())) {
                    accountElm.setTitle(attStr);
                } else if ("user_id".equals(attObj.getName())) {
                    accountElm.setPreview(attStr);
                } else if ("username".equals(attObj.getName())) {
                    accountElm.setDateText(attStr);
                } else if ("password".equals(attObj.getName())) {
                    accountElm.setCc(attStr);
                }
            }
            // Appending at the end makes this envelope the target for the following account
            // children.
            accountList.add(accountElm);
        }
        return matching;
    }
}
