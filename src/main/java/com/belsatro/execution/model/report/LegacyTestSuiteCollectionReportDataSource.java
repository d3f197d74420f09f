/*
 * Bundles a collection's legacy log record with its execution node, so report code can reach both
 * through one ReportDataSource.
 */
package com.belsatro.execution.model.report;

import com.belsatro.execution.model.steps.testsuite.TestSuiteCollectionExecution;
import com.kms.katalon.core.logging.model.TestSuiteCollectionLogRecord;

public class LegacyTestSuiteCollectionReportDataSource implements ReportDataSource {

    private final TestSuiteCollectionLogRecord logRecord;

    private final TestSuiteCollectionExecution tscExecution;

    public LegacyTestSuiteCollectionReportDataSource(TestSuiteCollectionLogRecord logRecord,
            TestSuiteCollectionExecution tscExecution) {
        this.logRecord = logRecord;
        this.tscExecution = tscExecution;
    }

    public TestSuiteCollectionLogRecord getLogRecord() {
        return logRecord;
    }

    public TestSuiteCollectionExecution getTscExecution() {
        return tscExecution;
    }

    @Override
    public String getName() {
        // The name comes from the execution node, not from the log record; the suite data source
        // does the opposite and reads its log record.
        return tscExecution.getName();
    }
}
