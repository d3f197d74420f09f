// Stand-in for the host's execution session server (address only; it does not listen).
package com.kms.katalon.execution.session;

import com.kms.katalon.execution.configuration.impl.LocalHostConfiguration;

public class ExecutionSessionSocketServer {
    private static final ExecutionSessionSocketServer INSTANCE = new ExecutionSessionSocketServer();

    private final int port = new LocalHostConfiguration().getHostPort();

    public static ExecutionSessionSocketServer getInstance() { return INSTANCE; }

    public String getServerHost() { return "127.0.0.1"; }

    public int getServerPort() { return port; }
}
