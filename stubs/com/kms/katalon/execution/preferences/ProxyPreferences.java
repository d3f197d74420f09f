// Stand-in for the host's proxy preferences.
package com.kms.katalon.execution.preferences;

import com.kms.katalon.core.network.ProxyInformation;

public class ProxyPreferences {
    public static ProxyInformation getSystemProxyInformation() { return new ProxyInformation(); }
}
