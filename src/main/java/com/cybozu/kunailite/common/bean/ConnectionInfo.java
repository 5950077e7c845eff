/*
 * Plain holder for one connection's title, host, username, description and password; each setter
 * stores its argument unchecked, and every field is null until set.
 */
package com.cybozu.kunailite.common.bean;

public class ConnectionInfo {
    private String title;
    /**
     * host is a free-form string; nothing here parses a scheme or a port out of it.
     */
    private String host;
    private String username;
    private String description;
    private String password;

    public String getTitle() {
        return title;
    }

    public String getHost() {
        return host;
    }

    public String getUsername() {
        return username;
    }

    public String getDescription() {
        return description;
    }

    public String getPassword() {
        return password;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
