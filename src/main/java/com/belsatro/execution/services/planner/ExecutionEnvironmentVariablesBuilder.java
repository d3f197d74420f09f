/*
 * Builds the environment variables passed to a test process: the execution session id and a
 * detailed driver name, each added only when available. The driver name comes from the properties
 * builder that the factory picks for the capability's first supported driver type.
 */
package com.belsatro.execution.services.planner;

import com.belsatro.capability.constant.DriverType;
import com.belsatro.capability.model.ICapabilitySetting;
import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.factory.IDriverPropertiesBuilderFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecutionEnvironmentVariablesBuilder {

    private static final String EXECUTION_SESSION_ID = "BELSATRO_EXECUTION_SESSION_ID";

    private static final String DRIVER_NAME = "BELSATRO_DRIVER_NAME";

    private final IDriverPropertiesBuilderFactory driverPropertiesBuilderFactory;

    public ExecutionEnvironmentVariablesBuilder(IDriverPropertiesBuilderFactory driverPropertiesBuilderFactory) {
        this.driverPropertiesBuilderFactory = driverPropertiesBuilderFactory;
    }

    public Map<String, String> build(TestExecutionRequest request) throws ExecutionException {
        Map<String, String> variables = new HashMap<>();
        // A null session id leaves the variable out rather than setting an empty value.
        if (request.getExecutionSessionId() != null) {
            variables.put(EXECUTION_SESSION_ID, request.getExecutionSessionId());
        }
        ICapabilitySetting capability = request.getCapability();
        List<DriverType> driverTypes = capability != null ? capability.getSupportedDriverTypes() : null;
        // With no capability, or an empty driver type list, no driver name is set. Only the first
        // type in the list is used.
        if (driverTypes != null && !driverTypes.isEmpty()) {
            String driverName = driverPropertiesBuilderFactory
                    .getBuilder(driverTypes.get(0), request.getDriverConfiguration())
                    .buildDetailedDriverName(request);
            if (driverName != null) {
                variables.put(DRIVER_NAME, driverName);
            }
        }
        return variables;
    }
}
