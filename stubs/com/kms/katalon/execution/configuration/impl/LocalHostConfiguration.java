// Stand-in for the host's "this machine" log-server configuration: a free loopback port.
package com.kms.katalon.execution.configuration.impl;

import com.kms.katalon.configuration.core.interfaces.IHostConfiguration;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class LocalHostConfiguration implements IHostConfiguration {
    private final int port;

    public LocalHostConfiguration() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String getHostAddress() { return "127.0.0.1"; }

    @Override
    public int getHostPort() { return port; }
}
