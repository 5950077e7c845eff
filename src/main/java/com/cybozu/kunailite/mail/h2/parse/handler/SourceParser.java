/*
 * Copies the id and size of a source element onto the newest MailMessage, which MailParser must
 * have appended; no new object is created.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.mail.model.MailMessage;

import java.util.Iterator;
import java.util.LinkedList;

public class SourceParser extends BranchMatcher
{
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = false;
        if ("source".equals(xmlElement.getName())) {
            matching = true;
            LinkedList<MailMessage> mailList = (LinkedList<MailMessage>) result;
            Iterator attIterator = xmlElement.getAttributes().iterator();
            while (attIterator.hasNext()) {
                XmlAttribute attObj = (XmlAttribute) attIterator.next();
                String attStr = attObj.getValue();
                // id is stored through setCc and size through setBcc, both as raw strings; a
                // source element with neither still matches.
                if ("id".equals(attObj.getName())) {
                    mailList.getLast().setCc(attStr);
                } else if ("size".equals(attObj.getName())) {
                    mailList.getLast().setBcc(attStr);
                }
            }
        }
        return matching;
    }
}
