/*
 * Event payload holding the single execution whose result changed, fixed at construction and
 * returned unchanged.
 */
package com.belsatro.execution.event;

import com.belsatro.execution.model.steps.EntityExecution;

/** Data of "EXECUTION_V2/ON_TEST_CASE_EXECUTION_RESULT_ENDED": the execution whose result changed. */
public class ExecutionResultUpdatedEvent {

    private final EntityExecution changedExecution;

    public ExecutionResultUpdatedEvent(EntityExecution changedExecution) {
        this.changedExecution = changedExecution;
    }

    public EntityExecution getChangedExecution() {
        return changedExecution;
    }
}
