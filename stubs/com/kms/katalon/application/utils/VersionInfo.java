// Stand-in for the host's application version data.
package com.kms.katalon.application.utils;

public class VersionInfo {
    private final String version;
    private final int buildNumber;

    public VersionInfo(String version, int buildNumber) {
        this.version = version;
        this.buildNumber = buildNumber;
    }

    public String getVersion() { return version; }

    public int getBuildNumber() { return buildNumber; }
}
