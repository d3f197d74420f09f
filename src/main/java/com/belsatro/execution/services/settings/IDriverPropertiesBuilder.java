/*
 * Contract for building the driver name, extra report info, preference settings and system
 * properties of a test run from its request. Every method may fail with ExecutionException.
 */
package com.belsatro.execution.services.settings;

import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.settings.DriversProperties;
import com.belsatro.execution.model.settings.SerializableMap;

import java.util.Map;

public interface IDriverPropertiesBuilder {

    /**
     * The result becomes the value of the driver name environment variable of the test process.
     */
    String buildDetailedDriverName(TestExecutionRequest request) throws ExecutionException;

    Map<String, String> buildAdditionalInfo(TestExecutionRequest request) throws ExecutionException;

    DriversProperties.DriverPreferencesProperties buildPreferencesProperties(TestExecutionRequest request)
            throws ExecutionException;

    SerializableMap buildSystemProperties(TestExecutionRequest request) throws ExecutionException;
}
