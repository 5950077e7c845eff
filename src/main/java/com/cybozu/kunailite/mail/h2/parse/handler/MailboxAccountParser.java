/*
 * Records the accounts listed on a mailbox element by adding each account attribute value to the
 * to list of the newest MailEnvelope, so AccountParser must have added that envelope first.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.mail.model.MailEnvelope;

import java.util.Iterator;
import java.util.LinkedList;

public class MailboxAccountParser extends BranchMatcher
{
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = false;
        if ("mailbox".equals(xmlElement.getName())) {
            matching = true;
            LinkedList<MailEnvelope> accountList = (LinkedList<MailEnvelope>) result;
            Iterator attIterator = xmlElement.getAttributes().iterator();
            while (attIterator.hasNext()) {
                XmlAttribute attObj = (XmlAttribute) attIterator.next();
                String attStr = attObj.getValue();
                if ("account".equals(attObj.getName())) {
                    // Each account attribute adds one string; nothing is deduplicated.
                    accountList.getLast().getToRecipients().add(attStr);
                }
            }
        }
        return matching;
    }
}
