/*
 * Carries just the target and the provider, with no extra information map unlike
 * TestReportIntegration; TestReporting names it TestReportIntegrationGeneration of the target's
 * name.
 */
package com.belsatro.execution.model.steps.reporting;

import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.services.IReportIntegrationProvider;

/** Lets an integration provider prepare its report before the upload (qTest). */
public class TestReportIntegrationGeneration extends TestReporting {

    private final IReportIntegrationProvider provider;

    public TestReportIntegrationGeneration(EntityExecution target, IReportIntegrationProvider provider) {
        super(target);
        this.provider = provider;
    }

    public IReportIntegrationProvider getProvider() {
        return provider;
    }
}
