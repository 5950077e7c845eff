/*
 * Turns each file element into an ExternalFileItem and appends it to the header list of the newest
 * MailMessage, so it must run after MailParser has added that message.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.mail.model.MailMessage;

import java.util.Iterator;
import java.util.LinkedList;

public class AttachmentParser extends BranchMatcher
{
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = false;
        if ("file".equals(xmlElement.getName())) {
            matching = true;
            LinkedList<MailMessage> mailList = (LinkedList<MailMessage>) result;
            ExternalFileItem fileElm = new ExternalFileItem();
            Iterator attIterator = xmlElement.getAttributes().iterator();
            while (attIterator.hasNext()) {
                XmlAttribute attObj = (XmlAttribute) attIterator.next();
                String attStr = attObj.getValue();
                // Values are mapped as written: id to path, size through h.a to size, mime_type to
                // name, name to label.
                if ("id".equals(attObj.getName())) {
                    fileElm.setPath(attStr);
                } else if ("size".equals(attObj.getName())) {
                    fileElm.setSize(h.a(attStr));
                } else if ("mime_type".equals(attObj.getName())) {
                    fileElm.setName(attStr);
                } else if ("name".equals(attObj.getName())) {
                    fileElm.setLabel(attStr);
                }
            }
            // The message key stored by MailParser is kept on the item, linking the file back to
            // its mail.
            fileElm.setMimeType(mailList.getLast().getAddress());
            mailList.getLast().getHeaders().add(fileElm);
        }
        return matching;
    }
}
