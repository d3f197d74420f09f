// Stand-in for the host's log record of one test case run.
package com.kms.katalon.core.logging.model;

public class TestCaseLogRecord {
    private final String id;
    private final String name;
    private final long startTime;
    private String status = "INCOMPLETE";
    private String message;
    private long endTime;

    public TestCaseLogRecord(String id, String name, long startTime) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
    }

    public void finish(String status, String message, long endTime) {
        this.status = status;
        this.message = message;
        this.endTime = endTime;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getStatus() { return status; }

    public String getMessage() { return message; }

    public long getStartTime() { return startTime; }

    public long getEndTime() { return endTime; }
}
