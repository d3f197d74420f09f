/*
 * Pairs the root of an execution tree with its reporting phase; both start null and are set
 * through setters.
 */
package com.belsatro.execution.model.steps;

public class TestExecutionPlan {

    private EntityExecution execution;

    private TestReportingPhase reporting;

    public EntityExecution getExecution() {
        return execution;
    }

    public void setExecution(EntityExecution execution) {
        this.execution = execution;
    }

    public TestReportingPhase getReporting() {
        return reporting;
    }

    public void setReporting(TestReportingPhase reporting) {
        this.reporting = reporting;
    }
}
