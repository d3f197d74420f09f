/*
 * Base class for the reporting jobs: start runs the subclass's runReporting on the calling thread
 * and turns its outcome into a job status. A normal return gives COMPLETED. Any exception gives
 * FAILED with the cause attached, and is not rethrown. Subclasses report an unsupported data
 * source by throwing the exception built by unsupportedSource.
 */
package com.belsatro.execution.services.jobs.reporting;

import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.report.ReportDataSource;
import com.belsatro.execution.services.IExecutionManager;
import com.belsatro.execution.services.jobs.ExecutionJob;

import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * One reporting step, run synchronously by {@link #start()}.
 */
public abstract class TestReportingJob extends ExecutionJob {

    protected TestReportingJob(IExecutionManager manager, IEventBroker eventBroker) {
        super(manager, eventBroker);
    }

    @Override
    protected void start() throws ExecutionException {
        super.start();
        try {
            runReporting();
            updateJobStatus(ExecutionJobStatus.COMPLETED);
        } catch (Exception e) {
            // The warning carries only the exception's toString, and the full stack trace is
            // logged at debug level.
            logger.warn("Reporting step failed: {}", e.toString());
            logger.debug("Reporting step failure", e);
            updateJobStatus(ExecutionJobStatus.FAILED, e);
        }
    }

    protected abstract void runReporting() throws Exception;

    @Override
    public boolean isPausible() {
        return false;
    }

    /**
     * The exception is returned, not thrown, so callers write "throw unsupportedSource(source)". A
     * null source yields the text "null" in place of the class name.
     */
    protected static ExecutionException unsupportedSource(ReportDataSource source) {
        return new ExecutionException("Unsupported report data source: "
                + (source == null ? null : source.getClass().getSimpleName()));
    }
}
