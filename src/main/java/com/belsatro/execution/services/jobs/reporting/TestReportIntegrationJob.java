/*
 * Uploads the results of a single suite or a suite collection through the integration provider
 * carried by the step. The step's additional info is passed along with the results. The source's
 * runtime class picks which provider method is called. Any other source throws before anything is
 * uploaded, and TestReportingJob.start turns that into a FAILED status.
 */
package com.belsatro.execution.services.jobs.reporting;

import com.belsatro.execution.model.report.LegacyTestSuiteCollectionReportDataSource;
import com.belsatro.execution.model.report.LegacyTestSuiteReportDataSource;
import com.belsatro.execution.model.report.ReportDataSource;
import com.belsatro.execution.model.steps.reporting.TestReportIntegration;
import com.belsatro.execution.services.IExecutionManager;
import com.belsatro.execution.services.IReportIntegrationProvider;
import com.belsatro.execution.services.events.ExecutionEventsPublisher;

import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Uploads the results of a suite or a collection through the step's integration provider.
 */
public class TestReportIntegrationJob extends TestReportingJob {

    private final TestReportIntegration step;

    private final ReportDataSource source;

    public TestReportIntegrationJob(IExecutionManager manager, IEventBroker eventBroker,
            ExecutionEventsPublisher eventsPublisher, TestReportIntegration step, ReportDataSource source) {
        super(manager, eventBroker);
        this.step = step;
        this.source = source;
    }

    @Override
    protected void runReporting() throws Exception {
        // The provider is read once, so the upload call and the log line both use the same
        // instance.
        IReportIntegrationProvider provider = step.getProvider();
        if (source instanceof LegacyTestSuiteReportDataSource suiteSource) {
            provider.uploadTestSuiteResult(suiteSource, step.getAdditionalInfo());
        } else if (source instanceof LegacyTestSuiteCollectionReportDataSource collectionSource) {
            provider.uploadTestSuiteCollectionResult(collectionSource, step.getAdditionalInfo());
        } else {
            // This throw means neither upload method was called, and the job ends as FAILED, not
            // as COMPLETED.
            throw unsupportedSource(source);
        }
        logger.info("Results of {} uploaded to {}", source.getName(), provider.getName());
    }
}
