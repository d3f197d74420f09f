/*
 * Writes a JUnit or HTML report for a single suite or a suite collection into the given report
 * folder, using the log record held by the data source. The format comes from the step, and the
 * concrete data source class picks which log record is read. Any other kind of source throws, so
 * TestReportingJob.start marks the job FAILED, and the success line is never logged.
 */
package com.belsatro.execution.services.jobs.reporting;

import com.belsatro.execution.model.report.LegacyTestSuiteCollectionReportDataSource;
import com.belsatro.execution.model.report.LegacyTestSuiteReportDataSource;
import com.belsatro.execution.model.report.ReportDataSource;
import com.belsatro.execution.model.steps.reporting.TestReportGeneration;
import com.belsatro.execution.services.IExecutionManager;
import com.kms.katalon.core.reporting.ReportWriterUtil;

import java.io.File;

import org.eclipse.e4.core.services.events.IEventBroker;

/** Writes the JUnit or HTML report of a suite or a collection into the report folder. */
public class TestReportGeneratingJob extends TestReportingJob {

    private final TestReportGeneration step;

    private final ReportDataSource source;

    private final File reportFolder;

    public TestReportGeneratingJob(IExecutionManager manager, IEventBroker eventBroker, TestReportGeneration step,
            ReportDataSource source, File reportFolder) {
        super(manager, eventBroker);
        this.step = step;
        this.source = source;
        this.reportFolder = reportFolder;
    }

    @Override
    protected void runReporting() throws Exception {
        // Any format other than JUNIT, including a null format, falls through to HTML.
        boolean junit = step.getFormat() == TestReportGeneration.ReportFormat.JUNIT;
        // The suite and collection branches differ only in the log record type each source
        // returns, so ReportWriterUtil resolves a different overload in each.
        if (source instanceof LegacyTestSuiteReportDataSource suiteSource) {
            if (junit) {
                ReportWriterUtil.writeJUnitReport(suiteSource.getLogRecord(), reportFolder);
            } else {
                ReportWriterUtil.writeHtmlReport(suiteSource.getLogRecord(), reportFolder);
            }
        } else if (source instanceof LegacyTestSuiteCollectionReportDataSource collectionSource) {
            if (junit) {
                ReportWriterUtil.writeJUnitReport(collectionSource.getLogRecord(), reportFolder);
            } else {
                ReportWriterUtil.writeHtmlReport(collectionSource.getLogRecord(), reportFolder);
            }
        } else {
            // The exception is thrown here and caught by TestReportingJob.start, which records the
            // job as FAILED.
            throw unsupportedSource(source);
        }
        logger.info("{} report of {} written to {}", step.getFormat(), source.getName(), reportFolder);
    }
}
