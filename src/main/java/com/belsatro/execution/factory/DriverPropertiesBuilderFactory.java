/*
 * Creates a driver properties builder for a driver type, optionally carrying a driver
 * configuration; the one-argument form passes a null configuration.
 */
package com.belsatro.execution.factory;

import com.belsatro.capability.constant.DriverType;
import com.belsatro.execution.dto.request.DriverConfiguration;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.services.settings.DriverPropertiesBuilder;
import com.belsatro.execution.services.settings.IDriverPropertiesBuilder;

public class DriverPropertiesBuilderFactory implements IDriverPropertiesBuilderFactory {

    @Override
    public IDriverPropertiesBuilder getBuilder(DriverType driverType) throws ExecutionException {
        return getBuilder(driverType, null);
    }

    @Override
    public IDriverPropertiesBuilder getBuilder(DriverType driverType, DriverConfiguration driverConfiguration)
            throws ExecutionException {
        // Only a null type is rejected. Every DriverType constant, local or remote, yields the
        // same builder class with the given configuration, so no type-specific choice happens
        // here.
        if (driverType == null) {
            throw new ExecutionException("No driver properties builder for an unknown driver type");
        }
        return new DriverPropertiesBuilder(driverType, driverConfiguration);
    }
}
