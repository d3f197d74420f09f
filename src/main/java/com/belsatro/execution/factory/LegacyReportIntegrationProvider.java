/*
 * Adapts a report integration contribution to the provider interface. It caches whether the
 * integration is active, answers scheduling questions from that cache, and forwards report
 * generation and uploads to the contribution, passing the log record taken from each data source.
 * fetchRemoteSettings must run before the schedule checks, because active starts false and nothing
 * else sets it.
 */
package com.belsatro.execution.factory;

import com.belsatro.execution.model.report.LegacyTestSuiteCollectionReportDataSource;
import com.belsatro.execution.model.report.LegacyTestSuiteReportDataSource;
import com.belsatro.execution.model.steps.testsuite.TestSuiteCollectionExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;
import com.belsatro.execution.services.IReportIntegrationProvider;
import com.kms.katalon.execution.integration.ReportIntegrationContribution;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegacyReportIntegrationProvider implements IReportIntegrationProvider {
    private static final Logger logger = LoggerFactory.getLogger(LegacyReportIntegrationProvider.class);

    private final String name;

    private final ReportIntegrationContribution contribution;

    /**
     * volatile so that a value written by fetchRemoteSettings on one thread is seen by schedule
     * checks running on another.
     */
    private volatile boolean active;

    public LegacyReportIntegrationProvider(String name, ReportIntegrationContribution contribution) {
        this.name = name;
        this.contribution = contribution;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void fetchRemoteSettings() {
        try {
            // A null contribution reads as inactive. A runtime failure while reading is logged and
            // also treated as inactive, so scheduling is declined until the settings are fetched
            // again.
            active = contribution != null && contribution.isIntegrationActive();
        } catch (RuntimeException e) {
            logger.warn("Failed to read the settings of report integration {}", name, e);
            active = false;
        }
    }

    @Override
    public Result shouldScheduleForTestSuite(TestSuiteExecution tsExecution) {
        return schedule();
    }

    @Override
    public Result shouldScheduleForTestSuiteCollection(TestSuiteCollectionExecution tscExecution) {
        return schedule();
    }

    /**
     * Test suites and collections get the same answer. The reason text is the integration name
     * followed by "integration is active" or "integration is not active".
     */
    private Result schedule() {
        return active ? new Result(true, name + " integration is active")
                : new Result(false, name + " integration is not active");
    }

    @Override
    public void generateTestSuiteReport(LegacyTestSuiteReportDataSource dataSource) throws Exception {
        // Exceptions thrown by the contribution here and in both upload methods reach the caller
        // unchanged.
        contribution.generateTestSuiteReport(dataSource.getLogRecord());
    }

    @Override
    public void uploadTestSuiteResult(LegacyTestSuiteReportDataSource dataSource, Map<String, String> additionalInfo)
            throws Exception {
        contribution.uploadTestSuiteResult(dataSource.getLogRecord(), additionalInfo);
    }

    @Override
    public void uploadTestSuiteCollectionResult(LegacyTestSuiteCollectionReportDataSource dataSource,
            Map<String, String> additionalInfo) throws Exception {
        contribution.uploadTestSuiteCollectionResult(dataSource.getLogRecord(), additionalInfo);
    }
}
