/*
 * Builds the handler chain for a full mail listing, adding handlers in this order: MailParser,
 * then one AddressParser for each RecipientType value with that value as its tag name, then
 * SourceParser and AttachmentParser.
 */
package com.cybozu.kunailite.mail.tree.visitors;

import com.cybozu.kunailite.mail.type.RecipientType;
import com.cybozu.kunailite.mail.h2.parse.handler.AddressParser;
import com.cybozu.kunailite.mail.h2.parse.handler.AttachmentParser;
import com.cybozu.kunailite.mail.h2.parse.handler.HandlerChain;
import com.cybozu.kunailite.mail.h2.parse.handler.MailParser;
import com.cybozu.kunailite.mail.h2.parse.handler.NamedTagParser;
import com.cybozu.kunailite.mail.h2.parse.handler.SourceParser;

public class FullVisitorChain extends HandlerChain {
	
    public FullVisitorChain() {
	addHandler(new MailParser());
	// A fresh AddressParser is made for each value, so each recipient tag name has its own parser.
	String[] roles = RecipientType.getValues();
	for(String role : roles){
	    NamedTagParser h = new AddressParser();
	    h.setTagName(role);
	    addHandler(h);
	}
	addHandler(new SourceParser());
	addHandler(new AttachmentParser());
    }
}
