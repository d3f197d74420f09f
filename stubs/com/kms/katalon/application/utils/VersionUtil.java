// Stand-in for the host's application version lookup.
package com.kms.katalon.application.utils;

public class VersionUtil {
    /**
     * A fixed version 0.0.0, build 0 in this stub; the host reports its running version.
     */
    public static VersionInfo getCurrentVersion() { return new VersionInfo("0.0.0", 0); }
}
