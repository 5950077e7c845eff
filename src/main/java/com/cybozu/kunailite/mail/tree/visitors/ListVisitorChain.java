/*
 * Builds the handler chain for listing accounts and folders: AccountParser, MailboxAccountParser
 * and MailTagMatcher, followed by one AccountFolderParser for each FolderType value, with that
 * value as its tag name.
 */
package com.cybozu.kunailite.mail.tree.visitors;

import com.cybozu.kunailite.mail.type.FolderType;
import com.cybozu.kunailite.mail.h2.parse.handler.AccountFolderParser;
import com.cybozu.kunailite.mail.h2.parse.handler.AccountParser;
import com.cybozu.kunailite.mail.h2.parse.handler.HandlerChain;
import com.cybozu.kunailite.mail.h2.parse.handler.MailTagMatcher;
import com.cybozu.kunailite.mail.h2.parse.handler.MailboxAccountParser;
import com.cybozu.kunailite.mail.h2.parse.handler.NamedTagParser;

public class ListVisitorChain extends HandlerChain {
	
    public ListVisitorChain() {
	addHandler(new AccountParser());
	addHandler(new MailboxAccountParser());	
	addHandler(new MailTagMatcher());
	
	// The number of folder parsers follows FolderType.getValues(), and each value gets a fresh
	// instance.
	String[] folders = FolderType.getValues();
	for(String folder : folders){
	    NamedTagParser h = new AccountFolderParser();
	    h.setTagName(folder);
	    addHandler(h);
	}
    }
}
