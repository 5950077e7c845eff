/*
 * Describes one attachment by name, path and size, with plain getters and setters and no checks.
 */
package com.cybozu.kunailite.mail.model;

public class MailAttachment {
    
    private String name;
    
    private String path;
    
    /**
     * Stored as an int, so the size cannot exceed Integer.MAX_VALUE.
     */
    private int size;
    
    public void setSize(int size){
	this.size = size;
    }

    public String getPath() {
	return path;
    }

    public int getSize() {
	return size;
    }

    public String getName() {
	return name;
    }
    
    public void setPath(String path){
	this.path = path;
    }

    public void setName(String name) {
	this.name = name;
    }

    
}
