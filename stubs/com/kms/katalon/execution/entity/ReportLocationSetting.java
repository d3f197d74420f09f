// Stand-in for the host's command-line report folder override.
package com.kms.katalon.execution.entity;

public class ReportLocationSetting {
    private final String reportFolderPath;
    private final ReportFolderStructureType reportFolderStructureType;

    public enum ReportFolderStructureType {
        MATCH_ORIGINAL_FOLDER
    }

    public ReportLocationSetting(String reportFolderPath, ReportFolderStructureType reportFolderStructureType) {
        this.reportFolderPath = reportFolderPath;
        this.reportFolderStructureType = reportFolderStructureType;
    }

    public String getReportFolderPath() { return reportFolderPath; }

    public boolean isReportFolderPathSet() { return reportFolderPath != null && !reportFolderPath.isBlank(); }

    public ReportFolderStructureType getReportFolderStructureType() { return reportFolderStructureType; }
}
