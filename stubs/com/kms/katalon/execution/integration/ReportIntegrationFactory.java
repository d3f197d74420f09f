// Stand-in for the host's registry of report integrations (starts empty).
package com.kms.katalon.execution.integration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportIntegrationFactory {
    private static final ReportIntegrationFactory INSTANCE = new ReportIntegrationFactory();

    private final Map<String, ReportIntegrationContribution> contributions = new ConcurrentHashMap<>();

    public static ReportIntegrationFactory getInstance() { return INSTANCE; }

    public Map<String, ReportIntegrationContribution> getIntegrationContributorMap() { return contributions; }

    public void addNewReportIntegration(String name, ReportIntegrationContribution contribution) {
        contributions.put(name, contribution);
    }
}
