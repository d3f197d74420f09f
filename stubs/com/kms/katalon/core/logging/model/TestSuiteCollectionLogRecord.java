// Stand-in for the host's log record of one test suite collection run.
package com.kms.katalon.core.logging.model;

import java.util.List;

public class TestSuiteCollectionLogRecord {
    private String id;
    private String name;
    private String description;
    private List<TestSuiteLogRecord> testSuiteRecords = List.of();
    private long startTime;
    private long endTime;
    private String totalTestCases;
    private String totalPassedTestCases;
    private String totalFailedTestCases;
    private String totalErrorTestCases;
    private String totalIncompleteTestCases;
    private String totalSkippedTestCases;
    private String reportFolder;

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public void setDescription(String description) { this.description = description; }

    public List<TestSuiteLogRecord> getTestSuiteRecords() { return testSuiteRecords; }

    public void setTestSuiteRecords(List<TestSuiteLogRecord> testSuiteRecords) {
        this.testSuiteRecords = testSuiteRecords;
    }

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    public String getTotalTestCases() { return totalTestCases; }

    public void setTotalTestCases(String totalTestCases) { this.totalTestCases = totalTestCases; }

    public String getTotalPassedTestCases() { return totalPassedTestCases; }

    public void setTotalPassedTestCases(String totalPassedTestCases) {
        this.totalPassedTestCases = totalPassedTestCases;
    }

    public String getTotalFailedTestCases() { return totalFailedTestCases; }

    public void setTotalFailedTestCases(String totalFailedTestCases) {
        this.totalFailedTestCases = totalFailedTestCases;
    }

    public String getTotalErrorTestCases() { return totalErrorTestCases; }

    public void setTotalErrorTestCases(String totalErrorTestCases) { this.totalErrorTestCases = totalErrorTestCases; }

    public void setTotalIncompleteTestCases(String totalIncompleteTestCases) {
        this.totalIncompleteTestCases = totalIncompleteTestCases;
    }

    public void setTotalSkippedTestCases(String totalSkippedTestCases) {
        this.totalSkippedTestCases = totalSkippedTestCases;
    }

    public String getReportFolder() { return reportFolder; }

    public void setReportFolder(String reportFolder) { this.reportFolder = reportFolder; }
}
