/*
 * One run of a test suite, the first or a retry, that holds its test case executions as children
 * and an execution UUID of its own. The suite entity is read from the settings' executable entity,
 * and the attempt index from this attempt's position among the parent suite's attempts.
 */
package com.belsatro.execution.model.steps.testsuite;

import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.steps.testcase.BaseTestCaseExecution;
import com.kms.katalon.entity.testsuite.TestSuiteEntity;

import java.util.List;

public class TestSuiteExecutionAttempt extends BaseTestSuiteExecution {

    private final String executionUUID;

    public TestSuiteExecutionAttempt(ExecutionSettings executionSettings, String executionUUID) {
        super(executionSettings);
        this.executionUUID = executionUUID;
    }

    public String getExecutionUUID() {
        return executionUUID;
    }

    public TestSuiteEntity getTestSuite() {
        // The executable entity must be a TestSuiteEntity, or this cast throws ClassCastException.
        return (TestSuiteEntity) getExecutionSettings().getExecutableEntity();
    }

    public List<BaseTestCaseExecution> getTestCaseExecutions() {
        return childrenOf(BaseTestCaseExecution.class);
    }

    public void addTestCaseExecution(BaseTestCaseExecution testCaseExecution) {
        addChild(testCaseExecution);
    }

    /** 0 for the first run, n for the n-th retry. */
    public int getAttemptIndex() {
        // Without a TestSuiteExecution parent the index is 0; if the parent does not list this
        // attempt, indexOf gives -1.
        return getParentEntityExecution() instanceof TestSuiteExecution suite ? suite.getAttempts().indexOf(this) : 0;
    }
}
