/*
 * Recognizes mail elements by name only and changes nothing, so a match just stops the chain.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.soap.XmlElement;

public class MailTagMatcher extends BranchMatcher
{
    @Override
    public boolean matchTagged(XmlElement xmlElement, Object result)
    {
        boolean matching = "mail".equals(xmlElement.getName());
        return matching;
    }
}
