/*
 * Couples a suite's legacy log record with the execution attempt it came from, so report code can
 * reach both through one ReportDataSource.
 */
package com.belsatro.execution.model.report;

import com.belsatro.execution.model.steps.testsuite.TestSuiteExecutionAttempt;
import com.kms.katalon.core.logging.model.TestSuiteLogRecord;

public class LegacyTestSuiteReportDataSource implements ReportDataSource {

    private final TestSuiteLogRecord logRecord;

    private final TestSuiteExecutionAttempt attempt;

    public LegacyTestSuiteReportDataSource(TestSuiteLogRecord logRecord, TestSuiteExecutionAttempt attempt) {
        this.logRecord = logRecord;
        this.attempt = attempt;
    }

    public TestSuiteLogRecord getLogRecord() {
        return logRecord;
    }

    public TestSuiteExecutionAttempt getAttempt() {
        return attempt;
    }

    @Override
    public String getName() {
        // The report name is taken from the log record, not from the attempt.
        return logRecord.getName();
    }
}
