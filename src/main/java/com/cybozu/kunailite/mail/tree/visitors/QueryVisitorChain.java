/*
 * Builds the handler chain that MailTreeWalker.buildQuery uses to fill a MailQuery, adding
 * SystemProfileParser, LimitParser, AuthorityParser, ProfileParser and SenderNameParser in that
 * order, one instance each.
 */
package com.cybozu.kunailite.mail.tree.visitors;

import com.cybozu.kunailite.mail.h2.parse.handler.AuthorityParser;
import com.cybozu.kunailite.mail.h2.parse.handler.HandlerChain;
import com.cybozu.kunailite.mail.h2.parse.handler.LimitParser;
import com.cybozu.kunailite.mail.h2.parse.handler.ProfileParser;
import com.cybozu.kunailite.mail.h2.parse.handler.SenderNameParser;
import com.cybozu.kunailite.mail.h2.parse.handler.SystemProfileParser;

public class QueryVisitorChain extends HandlerChain {
	
    public QueryVisitorChain() {
	addHandler(new SystemProfileParser());
	addHandler(new LimitParser());
	addHandler(new AuthorityParser());
	addHandler(new ProfileParser());
	addHandler(new SenderNameParser());
    }
}
