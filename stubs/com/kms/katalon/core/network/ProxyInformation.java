// Stand-in for the host's proxy settings.
package com.kms.katalon.core.network;

public class ProxyInformation {
    private String password;

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }
}
