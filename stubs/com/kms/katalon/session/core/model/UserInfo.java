// Stand-in for the host's signed-in user.
package com.kms.katalon.session.core.model;

public class UserInfo {
    private final String fullName;

    public UserInfo(String fullName) { this.fullName = fullName; }

    public String getFullName() { return fullName; }
}
