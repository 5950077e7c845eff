/*
 * Pairs filter fields with headers, both created at construction, so neither getter returns null.
 */
package com.cybozu.kunailite.mail.model;

public class MailQuery {
    
    private MailFilterFields filter;
    private MailHeaders headers;
    
    public MailQuery(){
	filter = new MailFilterFields();
	headers = new MailHeaders();
    }

    public MailFilterFields getFilter() {
	return filter;
    }

    public MailHeaders getHeaders() {
	return headers;
    }
}
