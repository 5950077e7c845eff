/*
 * Groups the text criteria of a mail filter (to, subject, from, body, cc and bcc) with a list of
 * labels, each stored unchanged.
 */
package com.cybozu.kunailite.mail.model;

import java.util.LinkedList;

public class MailFilterFields {
    
    private String to;
    
    private String subject;
    
    private String from;
    
    private String body;
    
    private String cc;
    
    private String bcc;
    
    private LinkedList labels;
    
    /**
     * Creates an empty list on first call, so this getter never returns null, even after
     * setLabels(null); later calls return that same list, so callers can add labels in place.
     */
    public LinkedList getLabels(){
	if(labels == null){
	    labels = new LinkedList();
	}
	return labels;
    }
    
    public void setLabels(LinkedList labels){
	this.labels = labels;
    }
    
    public void setSubject(String subject) {
	this.subject = subject;
    }
    
    public String getSubject(){
	return subject;
    }

    public void setFrom(String from) {
	this.from = from;
    }
    
    public String getFrom(){
	return from;
    }

    public void setTo(String to) {
	this.to = to;
    }
    
    public String getTo(){
	return to;
    }

    public void setBody(String body) {
	this.body = body;
    }
    
    public String getBody(){
	return body;
    }

    public void setCc(String cc) {
	this.cc = cc;
    }
    
    public String getCc(){
	return cc;
    }

    public void setBcc(String bcc) {
	this.bcc = bcc;
    }
    
    public String getBcc(){
	return bcc;
    }
}
