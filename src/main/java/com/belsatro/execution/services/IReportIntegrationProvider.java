/*
 * The contract of an external report integration: it can fetch remote settings, answer with a
 * Result whether it takes part for a suite or a collection, build a suite report, and upload suite
 * or collection results with extra key-value information. The report and upload calls may throw
 * any Exception.
 */
package com.belsatro.execution.services;

import com.belsatro.execution.model.report.LegacyTestSuiteCollectionReportDataSource;
import com.belsatro.execution.model.report.LegacyTestSuiteReportDataSource;
import com.belsatro.execution.model.steps.testsuite.TestSuiteCollectionExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;

import java.util.Map;

public interface IReportIntegrationProvider {

    String getName();

    void fetchRemoteSettings();

    Result shouldScheduleForTestSuite(TestSuiteExecution tsExecution);

    Result shouldScheduleForTestSuiteCollection(TestSuiteCollectionExecution tscExecution);

    void generateTestSuiteReport(LegacyTestSuiteReportDataSource dataSource) throws Exception;

    void uploadTestSuiteResult(LegacyTestSuiteReportDataSource dataSource, Map<String, String> additionalInfo)
            throws Exception;

    void uploadTestSuiteCollectionResult(LegacyTestSuiteCollectionReportDataSource dataSource,
            Map<String, String> additionalInfo) throws Exception;

    /**
     * willDo carries the decision and reason the free text that goes with it.
     */
    record Result(boolean willDo, String reason) {
    }
}
