package com.belsatro.execution.dto.request;

public class RemoteDriverConfiguration extends DriverConfiguration {

    private final String remoteServerUrl;

    /**
     * The URL is stored as given; it is not parsed or checked.
     */
    public RemoteDriverConfiguration(String remoteServerUrl) {
        this.remoteServerUrl = remoteServerUrl;
    }

    public String getRemoteServerUrl() {
        return remoteServerUrl;
    }
}
