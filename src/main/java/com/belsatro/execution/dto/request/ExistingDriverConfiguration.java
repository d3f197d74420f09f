/*
 * Carries a session id, a remote server URL and a raw script, all set once in the constructor and
 * read through getters. None of the values is checked here, and any of them may be null.
 */
package com.belsatro.execution.dto.request;

/** Run against an already running driver session. */
public class ExistingDriverConfiguration extends DriverConfiguration {

    private final String sessionId;

    private final String remoteServerUrl;

    private final String rawScript;

    public ExistingDriverConfiguration(String sessionId, String remoteServerUrl, String rawScript) {
        this.sessionId = sessionId;
        this.remoteServerUrl = remoteServerUrl;
        this.rawScript = rawScript;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRemoteServerUrl() {
        return remoteServerUrl;
    }

    public String getRawScript() {
        return rawScript;
    }
}
