package com.belsatro.execution.exception;

import com.belsatro.execution.model.ExecutionJobStatus;

public class ExecutionException extends Exception {

    private final ExecutionJobStatus jobStatus;

    public ExecutionException(String message) {
        // The cast picks the Throwable constructor, since a bare null would fit both.
        this(message, (Throwable) null);
    }

    public ExecutionException(String message, Throwable cause) {
        super(message, cause);
        this.jobStatus = null;
    }

    /** A failure that ends the job with {@code jobStatus}, e.g. TERMINATED at the max-failed-tests limit. */
    public ExecutionException(String message, ExecutionJobStatus jobStatus) {
        super(message);
        this.jobStatus = jobStatus;
    }

    /**
     * Null unless the status constructor was used.
     */
    public ExecutionJobStatus getJobStatus() {
        return jobStatus;
    }
}
