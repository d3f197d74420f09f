// Stand-in for the host's log-server host configuration.
package com.kms.katalon.configuration.core.interfaces;

public interface IHostConfiguration {
    String getHostAddress();

    int getHostPort();
}
