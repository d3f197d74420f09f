/*
 * Lists the job states of an execution step; COMPLETED, FAILED and TERMINATED count as final,
 * PENDING and RUNNING do not.
 */
package com.belsatro.execution.model;

public enum ExecutionJobStatus {
    PENDING,
    RUNNING,
    COMPLETED,
    FAILED,
    TERMINATED;

    public boolean isFinal() {
        return this == COMPLETED || this == FAILED || this == TERMINATED;
    }
}
