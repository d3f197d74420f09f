// Stand-in for the host's registry of integration execution properties (none contributed).
package com.kms.katalon.execution.collector;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ExecutionPropertiesCollector {
    public interface Contributor {
        String getKey();

        Map<String, Object> getExecutionProperties();
    }

    public static ExecutionPropertiesCollector getInstance() { return new ExecutionPropertiesCollector(); }

    public Collection<Contributor> getPropertiesContributors() { return List.of(); }
}
