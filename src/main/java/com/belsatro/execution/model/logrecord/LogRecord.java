/*
 * Holds one reported record. Its type, entity, name and start time are fixed when it is created; a
 * result, message and end time are added later by finish. isFinished looks only at the result, so
 * a record stays unfinished until finish is called with a non-null result.
 */
package com.belsatro.execution.model.logrecord;

import com.belsatro.execution.model.ExecutionTestResult;

import java.util.UUID;

/** One SUITE or TEST_CASE record reported by the launched process; unfinished until its END arrives. */
public class LogRecord {

    /**
     * Each record gets a fresh random id, separate from entityId, so two records for the same
     * entity stay distinct.
     */
    private final String id = UUID.randomUUID().toString();

    private final String type;

    private final String entityId;

    private final String name;

    private final long startTime;

    private volatile String message;

    private volatile ExecutionTestResult result;

    /**
     * Stays 0 until finish is called.
     */
    private volatile long endTime;

    public LogRecord(String type, String entityId, String name, long startTime) {
        this.type = type;
        this.entityId = entityId;
        this.name = name;
        this.startTime = startTime;
    }

    public String getId() { return id; }

    public String getType() { return type; }

    public String getEntityId() { return entityId; }

    public String getName() { return name; }

    public String getMessage() { return message; }

    public ExecutionTestResult getResult() { return result; }

    public long getStartTime() { return startTime; }

    public long getEndTime() { return endTime; }

    public boolean isFinished() {
        return result != null;
    }

    /**
     * The result is written last. Because all three fields are volatile, a thread that sees
     * isFinished return true also sees the message and end time written here. Passing a null
     * result leaves the record unfinished.
     */
    public void finish(ExecutionTestResult result, String message, long time) {
        this.message = message;
        this.endTime = time;
        this.result = result;
    }
}
