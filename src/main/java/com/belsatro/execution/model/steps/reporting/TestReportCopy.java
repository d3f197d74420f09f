/*
 * A reporting step that carries the ReportLocationSetting for the report copy of one target
 * execution; it only stores the value, while TestReporting keeps the target and builds the step
 * name.
 */
package com.belsatro.execution.model.steps.reporting;

import com.belsatro.execution.model.steps.EntityExecution;
import com.kms.katalon.execution.entity.ReportLocationSetting;

public class TestReportCopy extends TestReporting {

    private final ReportLocationSetting reportLocationSetting;

    public TestReportCopy(EntityExecution target, ReportLocationSetting reportLocationSetting) {
        super(target);
        this.reportLocationSetting = reportLocationSetting;
    }

    public ReportLocationSetting getReportLocationSetting() {
        return reportLocationSetting;
    }
}
