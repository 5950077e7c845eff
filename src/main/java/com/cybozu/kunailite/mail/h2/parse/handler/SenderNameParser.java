/*
 * Collects each from_name element as a MailAttachment in the label list of a shared MailQuery's
 * filter, numbering entries by arrival.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.mail.model.MailAttachment;
import com.cybozu.kunailite.mail.model.MailQuery;

import java.util.Iterator;
import java.util.LinkedList;

public class SenderNameParser extends BranchMatcher
{
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = false;
        if ("from_name".equals(xmlElement.getName())) {
            matching = true;
            MailQuery query = (MailQuery) result;
            MailAttachment fileElm = new MailAttachment();
            Iterator attIterator = xmlElement.getAttributes().iterator();
            while (attIterator.hasNext()) {
                XmlAttribute attObj = (XmlAttribute) attIterator.next();
                String attStr = attObj.getValue();
                // account_id goes to name and name goes to path.
                if ("account_id".equals(attObj.getName())) {
                    fileElm.setName(attStr);
                } else if ("name".equals(attObj.getName())) {
                    fileElm.setPath(attStr);
                }
            }
            LinkedList<MailAttachment> fileList = query.getFilter().getLabels();
            // Size holds the index before appending: the first entry gets 0, the third gets 2.
            fileElm.setSize(fileList.size());
            fileList.add(fileElm);
            // The same list is set back, so the filter keeps this instance.
            query.getFilter().setLabels(fileList);
        }
        return matching;
    }
}
