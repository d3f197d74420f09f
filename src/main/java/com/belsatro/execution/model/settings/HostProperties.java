/*
 * An immutable host address and port, which can only be built through fromLegacyModel from an
 * IHostConfiguration.
 */
package com.belsatro.execution.model.settings;

import com.kms.katalon.configuration.core.interfaces.IHostConfiguration;

import java.io.Serializable;

public class HostProperties implements Serializable {

    private final String hostAddress;

    private final int hostPort;

    private HostProperties(String hostAddress, int hostPort) {
        this.hostAddress = hostAddress;
        this.hostPort = hostPort;
    }

    /**
     * Both values are read once at creation, so later changes to the legacy configuration do not
     * show up here.
     */
    public static HostProperties fromLegacyModel(IHostConfiguration hostConfiguration) {
        return new HostProperties(hostConfiguration.getHostAddress(), hostConfiguration.getHostPort());
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public int getHostPort() {
        return hostPort;
    }
}
