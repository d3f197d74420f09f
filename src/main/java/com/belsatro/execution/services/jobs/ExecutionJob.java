/*
 * Base job life cycle: the status moves on from PENDING until its first final status, after which
 * it never changes, and that first final status completes the future that startAsync returns.
 * start and stop are the hooks subclasses extend. startAsync turns a failure in start into FAILED
 * with the exception, and safelyStop sets the stop flag before calling stop and logs any failure
 * of it.
 */
package com.belsatro.execution.services.jobs;

import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.services.IExecutionManager;

import java.util.concurrent.CompletableFuture;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ExecutionJob {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected final IExecutionManager manager;

    protected final IEventBroker eventBroker;

    protected volatile ExecutionJobStatus status = ExecutionJobStatus.PENDING;

    protected volatile boolean isStopRequested;

    /**
     * Also the lock for status changes, so the check for a final status and the write happen as
     * one step.
     */
    private final CompletableFuture<ExecutionJobStatus> completion = new CompletableFuture<>();

    protected ExecutionJob(IExecutionManager manager, IEventBroker eventBroker) {
        this.manager = manager;
        this.eventBroker = eventBroker;
    }

    /**
     * Starts the job; the future completes when the job first reaches a final status.
     */
    public CompletableFuture<ExecutionJobStatus> startAsync() {
        try {
            start();
        } catch (Exception e) {
            logger.warn("Failed to start {}", getClass().getSimpleName(), e);
            updateJobStatus(ExecutionJobStatus.FAILED, e);
        }
        // Every call returns the same future; it is completed by updateJobStatus, not by start
        // returning.
        return completion;
    }

    protected void start() throws ExecutionException {
        updateJobStatus(ExecutionJobStatus.RUNNING);
    }

    protected void stop() {
        updateJobStatus(ExecutionJobStatus.TERMINATED, null);
    }

    public void safelyStop() {
        // Set first, so subclass code that checks isStopRequested, such as a start in progress,
        // sees the request even if stop fails.
        isStopRequested = true;
        try {
            stop();
        } catch (Exception e) {
            logger.warn("Failed to stop {}", getClass().getSimpleName(), e);
        }
    }

    protected void updateJobStatus(ExecutionJobStatus newStatus) {
        updateJobStatus(newStatus, null);
    }

    protected void updateJobStatus(ExecutionJobStatus newStatus, Throwable lastException) {
        synchronized (completion) {
            // The first final status wins, so only the call that set it goes on to complete the
            // future.
            if (status.isFinal()) {
                return;
            }
            status = newStatus;
        }
        // Completing outside the lock keeps callbacks that depend on the future from running while
        // the lock is held.
        if (!newStatus.isFinal()) {
            return;
        }
        if (lastException != null) {
            // With an exception, callers waiting on the future get that exception instead of the
            // status.
            completion.completeExceptionally(lastException);
        } else {
            completion.complete(newStatus);
        }
    }

    public abstract boolean isPausible();
}
