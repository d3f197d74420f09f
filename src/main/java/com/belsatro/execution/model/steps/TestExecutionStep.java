/*
 * Gives each plan step a random id and a job status that accepts any update until it turns final
 * and is then frozen. The failure reason passed with the last accepted update is kept alongside
 * the status.
 */
package com.belsatro.execution.model.steps;

import com.belsatro.execution.model.ExecutionJobStatus;

import java.util.Optional;
import java.util.UUID;

/** A step of a plan with its own job status (PENDING until it is updated, final once final). */
public abstract class TestExecutionStep {

    private final String id = UUID.randomUUID().toString();

    private volatile ExecutionJobStatus executionJobStatus = ExecutionJobStatus.PENDING;

    private volatile String jobFailedReason;

    public String getId() {
        return id;
    }

    public abstract String getName();

    public ExecutionJobStatus getExecutionJobStatus() {
        return executionJobStatus;
    }

    public Optional<String> getJobFailedReason() {
        return Optional.ofNullable(jobFailedReason);
    }

    /**
     * Passes a null reason, which clears any reason stored by an earlier update.
     */
    public void updateJobStatus(ExecutionJobStatus status) {
        updateJobStatus(status, null);
    }

    public synchronized void updateJobStatus(ExecutionJobStatus status, String failedReason) {
        // Once the status is final, status and reason are both frozen: a FAILED step with a reason
        // cannot later become TERMINATED or lose its reason. Any non-final status accepts any new
        // status, including a move back to PENDING.
        if (executionJobStatus.isFinal()) {
            return;
        }
        // The reason is written before the status, so a reader that sees the new status through
        // the volatile field also sees its reason.
        this.jobFailedReason = failedReason;
        this.executionJobStatus = status;
    }
}
