package com.belsatro.execution.model.steps.reporting;

/**
 * Maps each supported report integration to its contribution name.
 */
public enum ReportIntegrationProviderType {
    QTEST("qTest");

    private final String contributionName;

    ReportIntegrationProviderType(String contributionName) {
        this.contributionName = contributionName;
    }

    /** The name of the integration in the host's ReportIntegrationFactory. */
    public String getContributionName() {
        return contributionName;
    }
}
