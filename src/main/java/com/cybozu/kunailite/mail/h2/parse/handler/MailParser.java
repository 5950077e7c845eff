/*
 * Creates one MailMessage per mail element and appends it to the shared LinkedList, where
 * AddressParser, AttachmentParser and SourceParser later find it through getLast(). Besides
 * copying attribute strings, it derives a folder status from the draft and sent flags and converts
 * the date through parseUtcMillis.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.type.MailStatus;

import java.util.Iterator;
import java.util.LinkedList;

public class MailParser extends BranchMatcher
{
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = false;
        if ("mail".equals(xmlElement.getName())) {
            matching = true;
            LinkedList<MailMessage> mailList = (LinkedList<MailMessage>) result;
            MailMessage mailElm = new MailMessage();
            // RECEIVED is kept when neither the draft nor the sent flag is true.
            mailElm.setFolder(MailStatus.RECEIVED);
            Iterator attIterator = xmlElement.getAttributes().iterator();
            while (attIterator.hasNext()) {
                XmlAttribute attObj = (XmlAttribute) attIterator.next();
                String attStr = attObj.getValue();
                // As written: key to address, version to from, subject to subject, body to
                // messageId, folder_key to date, size to toText.
                if ("key".equals(attObj.getName())) {
                    mailElm.setAddress(attStr);
                } else if ("version".equals(attObj.getName())) {
                    mailElm.setFrom(attStr);
                } else if ("subject".equals(attObj.getName())) {
                    mailElm.setSubject(attStr);
                } else if ("body".equals(attObj.getName())) {
                    mailElm.setMessageId(attStr);
                } else if ("folder_key".equals(attObj.getName())) {
                    mailElm.setDate(attStr);
                } else if ("date".equals(attObj.getName())) {
                    // The date must fit the UTC pattern shown; the number parseUtcMillis returns
                    // is stored as text in the snippet.
                    mailElm.setSnippet("" + KunaiCommonUtil.parseUtcMillis(attStr, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                } else if ("size".equals(attObj.getName())) {
                    mailElm.setToText(attStr);
                } else if ("is_draft".equals(attObj.getName()) && "true".equals(attStr)) {
                    mailElm.setFolder(MailStatus.DRAFT);
                } else if ("is_sent".equals(attObj.getName()) && "true".equals(attStr) && !MailStatus.DRAFT.equals(mailElm.getFolder())) {
                    mailElm.setFolder(MailStatus.SENT);
                } else if ("is_sent_disposition_notification".equals(attObj.getName()) && "0".equals(attStr)) {
                    mailElm.setFlagged(true);
                } else if ("xmlpull_parse_specialChar".equals(attObj.getName())) {
                    // the pull parser met a special character in this mail
                    mailElm.setStatus(1);
                }
            }
            mailList.add(mailElm);
        }
        return matching;
    }
}
