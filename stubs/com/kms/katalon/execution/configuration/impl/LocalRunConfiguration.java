// Stand-in for the host's run configuration of a local driver.
package com.kms.katalon.execution.configuration.impl;

import com.kms.katalon.configuration.core.interfaces.IRunConfiguration;

public class LocalRunConfiguration implements IRunConfiguration {
    private final String driverName;

    public LocalRunConfiguration(String driverName) { this.driverName = driverName; }

    public String getDriverName() { return driverName; }
}
