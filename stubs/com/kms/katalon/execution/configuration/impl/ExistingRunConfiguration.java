// Stand-in for the host's run configuration that reuses a running browser session.
package com.kms.katalon.execution.configuration.impl;

import com.kms.katalon.configuration.core.interfaces.IRunConfiguration;

public class ExistingRunConfiguration implements IRunConfiguration {
    private final String sessionId;
    private final String remoteServerUrl;
    private final String rawScript;

    public ExistingRunConfiguration(String sessionId, String remoteServerUrl, String rawScript) {
        this.sessionId = sessionId;
        this.remoteServerUrl = remoteServerUrl;
        this.rawScript = rawScript;
    }

    public String getSessionId() { return sessionId; }

    public String getRemoteServerUrl() { return remoteServerUrl; }

    public String getRawScript() { return rawScript; }
}
