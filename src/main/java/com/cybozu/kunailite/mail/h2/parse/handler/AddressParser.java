/*
 * Builds a MailAddress from an address element and files it on the newest MailMessage according to
 * the tag name it was configured with. One instance per tag, such as from, to or cc, shares this
 * code; the tag both selects the recipient list and sets the RecipientType. It depends on
 * MailParser having appended the message first.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import androidx.core.app.h;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.type.RecipientType;

import java.util.Iterator;
import java.util.LinkedList;

public class AddressParser extends NamedTagParser
{
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = false;
        if (!h.e(super.tagName) && super.tagName.equals(xmlElement.getName())) {
            matching = true;
            LinkedList<MailMessage> mailList = (LinkedList<MailMessage>) result;
            MailAddress addressElm = new MailAddress();
            Iterator attIterator = xmlElement.getAttributes().iterator();
            while (attIterator.hasNext()) {
                XmlAttribute attObj = (XmlAttribute) attIterator.next();
                String attStr = attObj.getValue();
                // The address attribute goes to displayName and name goes to email, as written;
                // other attributes are ignored.
                if ("address".equals(attObj.getName())) {
                    addressElm.setDisplayName(attStr);
                } else if ("name".equals(attObj.getName())) {
                    addressElm.setEmail(attStr);
                }
            }
            // Links the address to its message through the key that MailParser stored via
            // setAddress.
            addressElm.setName(mailList.getLast().getAddress());
            String name = super.tagName;
            if (!KunaiCommonUtil.isCollectionEmpty(mailList)) {
                addressElm.setAccount(RecipientType.fromString(name));
                // Nickname holds the entry's position in its list, taken before adding: from is
                // always 0, and the third to element gets 2 because two are already present. A
                // from element replaces the sender rather than appending; unknown tag names set
                // the type but attach the address nowhere.
                if ("from".equals(name)) {
                    addressElm.setNickname("0");
                    mailList.getLast().setSender(addressElm);
                } else if ("to".equals(name)) {
                    addressElm.setNickname("" + mailList.getLast().getToRecipients().size());
                    mailList.getLast().getToRecipients().add(addressElm);
                } else if ("disposition_notification_to".equals(name)) {
                    addressElm.setNickname("" + mailList.getLast().getLabels().size());
                    mailList.getLast().getLabels().add(addressElm);
                } else if ("bcc".equals(name)) {
                    addressElm.setNickname("" + mailList.getLast().getBccRecipients().size());
                    mailList.getLast().getBccRecipients().add(addressElm);
                } else if ("cc".equals(name)) {
                    addressElm.setNickname("" + mailList.getLast().getCcRecipients().size());
                    mailList.getLast().getCcRecipients().add(addressElm);
                }
            }
        }
        return matching;
    }
}
