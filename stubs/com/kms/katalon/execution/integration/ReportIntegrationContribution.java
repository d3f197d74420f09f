// Stand-in for the host's report integration contribution (qTest, ...).
package com.kms.katalon.execution.integration;

import com.kms.katalon.core.logging.model.TestSuiteCollectionLogRecord;
import com.kms.katalon.core.logging.model.TestSuiteLogRecord;
import java.util.Map;

public interface ReportIntegrationContribution {
    boolean isIntegrationActive();

    void uploadTestSuiteResult(TestSuiteLogRecord record, Map<String, String> additionalInfo) throws Exception;

    void uploadTestSuiteCollectionResult(TestSuiteCollectionLogRecord record, Map<String, String> additionalInfo)
            throws Exception;

    void generateTestSuiteReport(TestSuiteLogRecord record) throws Exception;
}
