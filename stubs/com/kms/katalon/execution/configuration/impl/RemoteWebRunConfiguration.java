// Stand-in for the host's run configuration of a remote web driver.
package com.kms.katalon.execution.configuration.impl;

import com.kms.katalon.configuration.core.interfaces.IRunConfiguration;

public class RemoteWebRunConfiguration implements IRunConfiguration {
    private final String remoteServerUrl;

    public RemoteWebRunConfiguration(String remoteServerUrl) { this.remoteServerUrl = remoteServerUrl; }

    public String getRemoteServerUrl() { return remoteServerUrl; }
}
