package com.cybozu.kunailite.common.bean;

/**
 * Protocol, host, port and account are kept as separate Strings; nothing here joins them into an
 * address.
 */
public class ServerEndpoint {
    private String protocol;
    private String host;
    private String port;
    private String account;

    public String getHost() {
        return host;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Gets the port.
     *
     * @return the port
     */
    public String getPort() {
        // A String that is never parsed or range-checked here, so text such as "abc" is kept as
        // is.
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Sets the account.
     *
     * @param account
     *            the account to set
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Sets the port.
     *
     * @param port
     *            the port to set
     */
    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Sets the protocol.
     *
     * @param protocol
     *            the protocol to set
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

}
