// Stand-in for the host's report of one suite in a test suite collection run.
package com.kms.katalon.entity.report;

import com.kms.katalon.entity.testsuite.RunConfigurationDescription;

public class ReportItemDescription {
    private final String reportLocation;
    private final RunConfigurationDescription runConfiguration;

    private ReportItemDescription(String reportLocation, RunConfigurationDescription runConfiguration) {
        this.reportLocation = reportLocation;
        this.runConfiguration = runConfiguration;
    }

    public static ReportItemDescription from(String reportLocation, RunConfigurationDescription config) {
        return new ReportItemDescription(reportLocation, config);
    }
}
