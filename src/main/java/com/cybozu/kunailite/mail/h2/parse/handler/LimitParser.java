/*
 * Reads the size limits of a limit element into the header object of a shared MailQuery, keeping
 * each value as its raw string.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.mail.model.MailQuery;

import java.util.Iterator;

public class LimitParser extends BranchMatcher
{
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = "limit".equals(xmlElement.getName());
        if (matching) {
            MailQuery query = (MailQuery) result;
            Iterator attIterator = xmlElement.getAttributes().iterator();
            while (attIterator.hasNext()) {
                XmlAttribute attObj = (XmlAttribute) attIterator.next();
                String attStr = attObj.getValue();
                // total_kb goes to references, receive_kb to returnPath, send_kb to xMailer; a
                // limit element without any of them still matches, since only the tag name
                // decides.
                if ("total_kb".equals(attObj.getName())) {
                    query.getHeaders().setReferences(attStr);
                } else if ("receive_kb".equals(attObj.getName())) {
                    query.getHeaders().setReturnPath(attStr);
                } else if ("send_kb".equals(attObj.getName())) {
                    query.getHeaders().setXMailer(attStr);
                }
            }
        }
        return matching;
    }
}
