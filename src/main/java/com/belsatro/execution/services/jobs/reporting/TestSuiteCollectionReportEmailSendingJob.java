/*
 * E-mails the report of a finished suite collection. It builds a subject and body from the
 * collection log record's name and test counts, then hands them to
 * TestSuiteReportEmailSendingJob.sendReport. The record's report folder supplies the attachments.
 * A missing recipient list or a mail failure throws, so the job ends FAILED.
 */
package com.belsatro.execution.services.jobs.reporting;

import com.belsatro.execution.model.report.LegacyTestSuiteCollectionReportDataSource;
import com.belsatro.execution.model.steps.reporting.TestReportEmailSending;
import com.belsatro.execution.services.IExecutionManager;
import com.kms.katalon.core.logging.model.TestSuiteCollectionLogRecord;

import java.io.File;

import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Sends the report of a test suite collection by e-mail.
 */
public class TestSuiteCollectionReportEmailSendingJob extends TestReportingJob {

    private final TestReportEmailSending.TestSuiteCollectionReportEmailSending step;

    private final LegacyTestSuiteCollectionReportDataSource source;

    public TestSuiteCollectionReportEmailSendingJob(IExecutionManager manager, IEventBroker eventBroker,
            TestReportEmailSending.TestSuiteCollectionReportEmailSending step,
            LegacyTestSuiteCollectionReportDataSource source) {
        super(manager, eventBroker);
        this.step = step;
        this.source = source;
    }

    @Override
    protected void runReporting() throws Exception {
        TestSuiteCollectionLogRecord record = source.getLogRecord();
        // For example, 10 tests with 7 passed, 2 failed and 1 error give "total 10, passed 7,
        // failed 2, error 1"; the same text appears in both the subject and the body.
        String counts = "total " + record.getTotalTestCases() + ", passed " + record.getTotalPassedTestCases()
                + ", failed " + record.getTotalFailedTestCases() + ", error " + record.getTotalErrorTestCases();
        // Attachments come from the folder given by the log record's report folder string, and
        // only the JUnit and HTML files that exist there are attached.
        TestSuiteReportEmailSendingJob.sendReport(step.getEmailConfig(),
                "Test suite collection " + record.getName() + ": " + counts,
                "Test suite collection " + record.getName() + " finished (" + counts + ").\nThe reports are attached.",
                new File(record.getReportFolder()));
        logger.info("Report of test suite collection {} sent by e-mail", record.getName());
    }
}
