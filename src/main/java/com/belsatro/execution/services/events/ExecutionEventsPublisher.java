/*
 * Each on method wraps its data and hands it with a fixed topic string to a single-thread
 * executor, so posts reach the event broker one at a time in call order and callers never wait for
 * the broker. A failing post is logged and later posts still go out. After shutdown, new events
 * are dropped with a debug log, while events already queued still run.
 */
package com.belsatro.execution.services.events;

import com.belsatro.execution.event.ExecutionResultUpdatedEvent;
import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.report.ReportDataSource;
import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseExecutionAttempt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes execution lifecycle events for outside consumers, in order, on its own daemon thread.
 */
public class ExecutionEventsPublisher {

    private static final Logger logger = LoggerFactory.getLogger(ExecutionEventsPublisher.class);

    private final IEventBroker eventBroker;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ExecutionEventsPublisher");
        // A daemon thread does not keep the JVM alive, so events still queued at exit can be lost
        // if shutdown was never called.
        thread.setDaemon(true);
        return thread;
    });

    public ExecutionEventsPublisher(IEventBroker eventBroker) {
        this.eventBroker = eventBroker;
    }

    /** Data of EXECUTION_V2/ON_EXECUTION_STATUS_CHANGED. */
    public record StatusChangedEvent(EntityExecution execution, ExecutionJobStatus status) {
    }

    public void onExecutionStatusChanged(EntityExecution execution, ExecutionJobStatus status) {
        publish("EXECUTION_V2/ON_EXECUTION_STATUS_CHANGED", new StatusChangedEvent(execution, status));
    }

    public void onTestCaseExecutionEnded(TestCaseExecutionAttempt attempt) {
        publish("EXECUTION_V2/ON_TEST_CASE_EXECUTION_ENDED", new ExecutionResultUpdatedEvent(attempt));
    }

    public void onReportGenerationCompleted(ReportDataSource source) {
        // The data source is posted as it is, unlike the other topics, whose data is wrapped in an
        // event object.
        publish("EXECUTION_V2/ON_REPORT_GENERATION_COMPLETED", source);
    }

    public void shutdown() {
        executor.shutdown();
    }

    private void publish(String topic, Object data) {
        try {
            executor.execute(() -> {
                try {
                    eventBroker.post(topic, data);
                } catch (Exception e) {
                    // Caught inside the task so the failure is logged with its topic instead of
                    // escaping into the executor.
                    logger.warn("Failed to publish {}", topic, e);
                }
            });
        } catch (RejectedExecutionException e) {
            logger.debug("Publisher is shut down; {} dropped", topic);
        }
    }
}
