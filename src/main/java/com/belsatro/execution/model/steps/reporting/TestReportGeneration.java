/*
 * A reporting step that names one report format for one target execution, together with the
 * ReportSettings to use; it only holds these values, and TestReporting supplies the target and the
 * step name.
 */
package com.belsatro.execution.model.steps.reporting;

import com.belsatro.execution.model.steps.EntityExecution;
import com.kms.katalon.core.setting.ReportSettings;

public class TestReportGeneration extends TestReporting {

    public enum ReportFormat {
        JUNIT,
        HTML,
        HTML_TSC
    }

    private final ReportFormat format;

    private final ReportSettings reportSettings;

    public TestReportGeneration(EntityExecution target, ReportFormat format, ReportSettings reportSettings) {
        super(target);
        this.format = format;
        this.reportSettings = reportSettings;
    }

    public ReportFormat getFormat() {
        return format;
    }

    public ReportSettings getReportSettings() {
        return reportSettings;
    }
}
