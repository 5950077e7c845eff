/*
 * Holds one mail participant: a name, an email address, a display name, a nickname and a
 * RecipientType, each stored and returned unchanged by plain accessors. Being Serializable, an
 * instance can be stored or passed as a whole.
 */
package com.cybozu.kunailite.mail.model;

import com.cybozu.kunailite.mail.type.RecipientType;

import java.io.Serializable;

public class MailAddress implements Serializable {
    
    private String name;
    
    private String email;
    
    private String displayName;
    
    /**
     * Typed as RecipientType and reached only through getAccount and setAccount.
     */
    private RecipientType account;

    private String nickname;
    
    public RecipientType getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    public String getNickname(){
        return nickname;
    }

	public String getDisplayName() {
		return displayName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setAccount(RecipientType account) {
		this.account = account;
	}
}
