/*
 * Plain mutable holder for the strings that describe an authenticated session and its login:
 * session id, domain, login name, URL, path, client and app versions, an enabled flag, account and
 * password. Each field has one getter and one setter that store and return the value unchanged,
 * with no validation or derived fields, so any field except enabled reads null until its setter is
 * called.
 */
package com.cybozu.kunailite.base.auth;

public class AuthParams {
	private String sessionId;
	private String domain;
	private String loginName;
	private String url;
	private String path;
	private String clientVersion;
	private String appVersion;
	/**
	 * Kept as a string rather than a boolean and preset to "true", so a fresh instance reports
	 * enabled until setEnabled stores another value, null included.
	 */
	private String enabled = "true";
	private String account;
	private String password;

	public AuthParams() {
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getDomain() {
		return domain;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getEnabled() {
		return enabled;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
