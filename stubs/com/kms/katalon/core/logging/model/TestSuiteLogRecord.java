// Stand-in for the host's log record of one test suite run.
package com.kms.katalon.core.logging.model;

import java.util.List;

public class TestSuiteLogRecord {
    private final String id;
    private final String name;
    private final long startTime;
    private final long endTime;
    private final String logFolder;
    private final List<TestCaseLogRecord> testCaseRecords;
    private String executionProfile;
    private String testSuiteCollectionId;

    public TestSuiteLogRecord(String id, String name, long startTime, long endTime, String logFolder,
            List<TestCaseLogRecord> testCaseRecords) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.logFolder = logFolder;
        this.testCaseRecords = testCaseRecords;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public long getStartTime() { return startTime; }

    public long getEndTime() { return endTime; }

    public String getLogFolder() { return logFolder; }

    public List<TestCaseLogRecord> getTestCaseRecords() { return testCaseRecords; }

    public void setExecutionProfile(String executionProfile) { this.executionProfile = executionProfile; }

    public void setTestSuiteCollectionId(String testSuiteCollectionId) {
        this.testSuiteCollectionId = testSuiteCollectionId;
    }

    public int getTotalTestCases() { return testCaseRecords.size(); }

    public int getTotalPassedTestCases() { return count("PASSED"); }

    public int getTotalFailedTestCases() { return count("FAILED"); }

    public int getTotalErrorTestCases() { return count("ERROR"); }

    public int getTotalIncompleteTestCases() { return count("INCOMPLETE"); }

    public int getTotalSkippedTestCases() { return count("SKIPPED"); }

    private int count(String status) {
        return (int) testCaseRecords.stream().filter(r -> status.equals(r.getStatus())).count();
    }
}
