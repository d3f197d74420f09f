/*
 * Passes one suite's report data source to the step's integration provider, so the provider can
 * build its own report from it. A provider exception reaches TestReportingJob.start, which marks
 * the job FAILED; on success the job logs nothing of its own.
 */
package com.belsatro.execution.services.jobs.reporting;

import com.belsatro.execution.model.report.LegacyTestSuiteReportDataSource;
import com.belsatro.execution.model.steps.reporting.TestReportIntegrationGeneration;
import com.belsatro.execution.services.IExecutionManager;

import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Lets the integration provider prepare its own report of a suite (qTest).
 */
public class TestReportIntegrationGenerationJob extends TestReportingJob {

    private final TestReportIntegrationGeneration step;

    private final LegacyTestSuiteReportDataSource source;

    public TestReportIntegrationGenerationJob(IExecutionManager manager, IEventBroker eventBroker,
            TestReportIntegrationGeneration step, LegacyTestSuiteReportDataSource source) {
        super(manager, eventBroker);
        this.step = step;
        this.source = source;
    }

    @Override
    protected void runReporting() throws Exception {
        step.getProvider().generateTestSuiteReport(source);
    }
}
