/*
 * Carries the display fields of one mail: title, sender, subject, preview, date text, cc, read
 * flag and folder, plus three recipient lists. As a Titled item, its label is the title. The
 * recipient lists start empty and are returned directly, so callers fill them in place.
 */
package com.cybozu.kunailite.mail.model;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.toolbar.Titled;

import java.util.LinkedList;

public class MailEnvelope implements Titled {

    private String title;

    private String sender;

    private String subject;

    private String preview;

    private String dateText;

    private String cc;

    private boolean read;

    private String folder;

    /**
     * Raw LinkedList; getLastRecipient casts its last element to String, so this list is expected
     * to hold strings.
     */
    private LinkedList toRecipients = new LinkedList();

    private LinkedList ccRecipients = new LinkedList();

    private LinkedList bccRecipients = new LinkedList();

    /**
     * Returns the same field as getTitle, so setTitle changes both.
     */
    public String getLabel(){
	return title;
    }

    public void setFolder(String folder){
	this.folder = folder;
    }

    public String getTitle(){
	return title;
    }

    public String getFolder(){
	return folder;
    }

    /**
     * Yields null when KunaiCommonUtil.isCollectionEmpty reports the list empty, else the last
     * entry cast to String; a non-String element throws ClassCastException.
     */
    public String getLastRecipient(){
	String lastTo = null;
	if( ! KunaiCommonUtil.isCollectionEmpty(toRecipients)){
	    lastTo = (String)toRecipients.getLast();
	}
	return lastTo;
    }

    public LinkedList getToRecipients(){
	return toRecipients;
    }

    public LinkedList getCcRecipients(){
	return ccRecipients;
    }

    public LinkedList getBccRecipients(){
	return bccRecipients;
    }

    public String getCc(){
	return cc;
    }

    public String getSubject(){
	return subject;
    }

    public String getPreview(){
	return preview;
    }

    public String getDateText(){
	return dateText;
    }

    public String getSender(){
	return sender;
    }

    public boolean isRead(){
	return read;
    }

    public void setTitle(String title){
	this.title = title;
    }

    public void setRead(boolean read){
	this.read = read;
    }

    public void setCc(String cc){
	this.cc = cc;
    }

    public void setPreview(String preview){
	this.preview = preview;
    }

    public void setDateText(String dateText){
	this.dateText = dateText;
    }

    public void setSender(String sender){
	this.sender = sender;
    }

    public void setSubject(String subject){
	this.subject = subject;
    }
}
