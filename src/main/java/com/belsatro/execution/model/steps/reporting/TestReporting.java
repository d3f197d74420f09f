/*
 * Base of the reporting steps: each subclass adds the values its step needs, while this class
 * keeps the target execution and builds the step name from the concrete class name and the
 * target's name.
 */
package com.belsatro.execution.model.steps.reporting;

import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.model.steps.TestExecutionStep;

/** A reporting step for one target: a TestSuiteExecution or a TestSuiteCollectionExecution. */
public abstract class TestReporting extends TestExecutionStep {

    private final EntityExecution targetExecution;

    protected TestReporting(EntityExecution targetExecution) {
        this.targetExecution = targetExecution;
    }

    public EntityExecution getTargetExecution() {
        return targetExecution;
    }

    @Override
    public String getName() {
        // Example: a TestReportCopy whose target is named Login is named TestReportCopy of Login.
        return getClass().getSimpleName() + " of " + targetExecution.getName();
    }
}
