/*
 * A reporting step that pairs one target execution with an integration provider and the extra
 * key-value information that the provider's upload methods take. The map is stored as passed and
 * returned by reference, so later changes by the caller show through getAdditionalInfo.
 */
package com.belsatro.execution.model.steps.reporting;

import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.services.IReportIntegrationProvider;

import java.util.Map;

public class TestReportIntegration extends TestReporting {

    private final IReportIntegrationProvider provider;

    private final Map<String, String> additionalInfo;

    public TestReportIntegration(EntityExecution target, IReportIntegrationProvider provider,
            Map<String, String> additionalInfo) {
        super(target);
        this.provider = provider;
        this.additionalInfo = additionalInfo;
    }

    public IReportIntegrationProvider getProvider() {
        return provider;
    }

    public Map<String, String> getAdditionalInfo() {
        return additionalInfo;
    }
}
