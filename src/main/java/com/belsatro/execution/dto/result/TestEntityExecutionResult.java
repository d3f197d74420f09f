/*
 * A flat, mutable row describing one execution node for a result view, with an update type that
 * tells the receiver how much of the row to apply. Its factories fill it either from an execution,
 * in full or status-only form, or from a log record together with a status the caller supplies.
 */
package com.belsatro.execution.dto.result;

import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.logrecord.LogRecord;
import com.belsatro.execution.model.steps.EntityExecution;

public class TestEntityExecutionResult {

    public enum UpdateType {
        FULL,
        STATUS_ONLY,
        REARRANGE_PARENT_CHILDREN
    }

    public String sessionId;

    public String id;

    public String parentId;

    public String entityId;

    public String name;

    public String message;

    public ExecutionJobStatus status;

    public ExecutionTestResult testResult;

    public UpdateType updateType;

    /**
     * No factory here sets this field, so it stays null unless assigned directly.
     */
    public String anchorChildId;

    /**
     * Adds the parent id and session id on top of the shared fields; an execution without a parent
     * gets a null parentId.
     */
    public static TestEntityExecutionResult full(EntityExecution execution) {
        TestEntityExecutionResult result = of(execution, UpdateType.FULL);
        EntityExecution parent = execution.getParentEntityExecution();
        result.parentId = parent != null ? parent.getId() : null;
        result.sessionId = execution.extractSessionId();
        return result;
    }

    public static TestEntityExecutionResult simpleStatusUpdate(EntityExecution execution) {
        return of(execution, UpdateType.STATUS_ONLY);
    }

    /**
     * Every field except the status comes from the log record; the status comes from the caller.
     * parentId, sessionId and anchorChildId stay null.
     */
    public static TestEntityExecutionResult simpleStatusUpdateForIncompleteRecord(LogRecord logRecord,
            ExecutionJobStatus status) {
        TestEntityExecutionResult result = new TestEntityExecutionResult();
        result.id = logRecord.getId();
        result.entityId = logRecord.getEntityId();
        result.name = logRecord.getName();
        result.message = logRecord.getMessage();
        result.status = status;
        result.testResult = logRecord.getResult();
        result.updateType = UpdateType.STATUS_ONLY;
        return result;
    }

    /**
     * An absent failure reason and an absent test result become null, so receivers must handle a
     * null message and a null testResult.
     */
    private static TestEntityExecutionResult of(EntityExecution execution, UpdateType updateType) {
        TestEntityExecutionResult result = new TestEntityExecutionResult();
        result.id = execution.getId();
        result.entityId = execution.getEntityId();
        result.name = execution.getName();
        result.message = execution.getJobFailedReason().orElse(null);
        result.status = execution.getExecutionJobStatus();
        result.testResult = execution.getTestResult().orElse(null);
        result.updateType = updateType;
        return result;
    }
}
