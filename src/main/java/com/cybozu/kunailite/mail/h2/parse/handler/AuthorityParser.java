package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.mail.model.MailQuery;

import java.util.Iterator;

/**
 * Handles "authority" by copying each known allow_* attribute into the query headers as a raw
 * string. Unknown attributes are ignored, and absent ones leave the earlier value in place.
 */
public class AuthorityParser extends BranchMatcher
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = false;
        // Any "authority" element matches, even one with no attributes, so the chain stops here.
        if ("authority".equals(xmlElement.getName())) {
            matching = true;
            MailQuery query = (MailQuery) result;
            Iterator attIterator = xmlElement.getAttributes().iterator();
            while (attIterator.hasNext()) {
                XmlAttribute attObj = (XmlAttribute) attIterator.next();
                String attStr = attObj.getValue();
                if ("allow_account_modification".equals(attObj.getName())) {
                    query.getHeaders().setAllowAccountModification(attStr);
                } else if ("allow_store_on_server".equals(attObj.getName())) {
                    query.getHeaders().setAllowStoreOnServer(attStr);
                } else if ("allow_new_mail_check".equals(attObj.getName())) {
                    query.getHeaders().setAllowNewMailCheck(attStr);
                } else if ("allow_collective_reception".equals(attObj.getName())) {
                    query.getHeaders().setAllowCollectiveReception(attStr);
                } else if ("allow_send_markup_body".equals(attObj.getName())) {
                    query.getHeaders().setAllowSendMarkupBody(attStr);
                } else if ("allow_display_markup_image".equals(attObj.getName())) {
                    query.getHeaders().setAllowDisplayMarkupImage(attStr);
                } else if ("allow_message_disposition_notification".equals(attObj.getName())) {
                    query.getHeaders().setAllowDispositionNotification(attStr);
                } else if ("allow_status".equals(attObj.getName())) {
                    query.getHeaders().setAllowStatus(attStr);
                } else if ("allow_history".equals(attObj.getName())) {
                    query.getHeaders().setAllowHistory(attStr);
                }
            }
        }
        return matching;
    }
}
