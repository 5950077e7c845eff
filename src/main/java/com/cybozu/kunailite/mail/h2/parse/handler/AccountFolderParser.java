/*
 * Turns a named element of an account listing into a MailSummary and attaches it, together with
 * the keys of its folder children, to the most recently added MailEnvelope. It relies on
 * AccountParser having already appended that envelope to the shared LinkedList, since every write
 * goes through getLast(), which throws NoSuchElementException on an empty list. The tag it answers
 * to comes from setTagName, so one instance per tag can share this logic.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import androidx.core.app.h;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.type.FolderType;
import com.cybozu.kunailite.mail.model.MailEnvelope;
import com.cybozu.kunailite.mail.model.MailFolderKey;
import com.cybozu.kunailite.mail.model.MailSummary;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AccountFolderParser extends NamedTagParser
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = false;
        // Matches only when h.e(tagName) is false and tagName equals the element name exactly; any
        // other element is left for later handlers in the chain.
        if (!h.e(super.tagName) && super.tagName.equals(xmlElement.getName())) {
            matching = true;
            LinkedList<MailEnvelope> accountList = (LinkedList<MailEnvelope>) result;
            MailSummary accountElm = new MailSummary();
            Iterator attIterator = xmlElement.getAttributes().iterator();
            while (attIterator.hasNext()) {
                XmlAttribute attObj = (XmlAttribute) attIterator.next();
                String attStr = attObj.getValue();
                // Attribute values are stored as raw strings: key into uid, subscribe into sender,
                // name into title, order into fromName; unknown attributes are ignored.
                if ("key".equals(attObj.getName())) {
                    accountElm.setUid(attStr);
                } else if ("subscribe".equals(attObj.getName())) {
                    accountElm.setSender(attStr);
                } else if ("name".equals(attObj.getName())) {
                    accountElm.setTitle(attStr);
                } else if ("order".equals(attObj.getName())) {
                    accountElm.setFromName(attStr);
                }
            }
            accountElm.setRead(false);
            String address = accountElm.getUid();
            List<XmlElement> folderList = xmlElement.getChildren();
            // Stays null when the element has no children; each collected key is tied to the
            // envelope's last recipient and this summary's uid, e.g. a folder with key 5 under uid
            // 2 yields MailFolderKey(lastRecipient, "2", "5").
            List<MailFolderKey> keyList = null;
            if (!KunaiCommonUtil.isCollectionEmpty(folderList)) {
                keyList = new LinkedList<MailFolderKey>();
                String userid = accountList.getLast().getLastRecipient();
                for (XmlElement folderObj : folderList) {
                    // Child names are trimmed before comparison, so surrounding whitespace does
                    // not hide a folder; every key attribute on a folder adds one entry.
                    if ("folder".equals(folderObj.getName().trim())) {
                        for (XmlAttribute attObj : (List<XmlAttribute>) folderObj.getAttributes()) {
                            if ("key".equals(attObj.getName())) {
                                keyList.add(new MailFolderKey(userid, address, attObj.getValue()));
                            }
                        }
                    }
                }
            }
            // Keys go to the envelope's bcc list, and flagged below records whether any were
            // found, using the same emptiness test.
            if (!KunaiCommonUtil.isCollectionEmpty(keyList)) {
                accountList.getLast().getBccRecipients().addAll(keyList);
            }
            accountElm.setFlagged(!KunaiCommonUtil.isCollectionEmpty(keyList));
            // The folder type code is derived from the element's own name, the same value that
            // matched tagName.
            accountElm.setFolderType(FolderType.fromString(xmlElement.getName()).getCode());
            accountElm.setAddress(accountList.getLast().getLastRecipient());
            accountList.getLast().getCcRecipients().add(accountElm);
        }
        return matching;
    }
}
