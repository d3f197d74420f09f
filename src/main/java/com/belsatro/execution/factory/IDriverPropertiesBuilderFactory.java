/*
 * Contract for obtaining a driver properties builder for a driver type, with or without a driver
 * configuration; both methods can fail with a checked ExecutionException.
 */
package com.belsatro.execution.factory;

import com.belsatro.capability.constant.DriverType;
import com.belsatro.execution.dto.request.DriverConfiguration;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.services.settings.IDriverPropertiesBuilder;

public interface IDriverPropertiesBuilderFactory {

    IDriverPropertiesBuilder getBuilder(DriverType driverType) throws ExecutionException;

    IDriverPropertiesBuilder getBuilder(DriverType driverType, DriverConfiguration driverConfiguration)
            throws ExecutionException;
}
