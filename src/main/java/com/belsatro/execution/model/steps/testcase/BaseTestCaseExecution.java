/*
 * Base of a planned test case run: it wraps a file entity with the settings it runs under and
 * keeps its attempts as children of type TestCaseExecutionAttempt. Subclasses decide how an
 * attempt is created and when none is pending, through startNextAttempt and hasPendingAttempts.
 * isErrorOrFailed reads the result this execution reports, and retry logic elsewhere uses it to
 * decide what to rerun.
 */
package com.belsatro.execution.model.steps.testcase;

import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.steps.EntityExecution;
import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;

import java.util.List;

public abstract class BaseTestCaseExecution extends EntityExecution {

    private final FileEntity entity;

    private final ExecutionSettings executionSettings;

    protected BaseTestCaseExecution(FileEntity entity, ExecutionSettings executionSettings) {
        super(entity);
        this.entity = entity;
        this.executionSettings = executionSettings;
    }

    /** The test case; null for a feature file. */
    public TestCaseEntity getTestCase() {
        // Any FileEntity that is not a TestCaseEntity gives null, so callers must check before
        // using the test case.
        return entity instanceof TestCaseEntity testCase ? testCase : null;
    }

    public ExecutionSettings getExecutionSettings() {
        return executionSettings;
    }

    public boolean isErrorOrFailed() {
        // An absent result counts as neither failed nor errored, so a run without a result yet
        // reads false.
        ExecutionTestResult result = getTestResult().orElse(null);
        return result == ExecutionTestResult.FAILED || result == ExecutionTestResult.ERROR;
    }

    /** The next attempt, already RUNNING; null when none is left. */
    public abstract TestCaseExecutionAttempt startNextAttempt();

    public abstract boolean hasPendingAttempts();

    protected List<TestCaseExecutionAttempt> getAttempts() {
        return childrenOf(TestCaseExecutionAttempt.class);
    }

    @Override
    protected String getOwnSessionId() {
        // Without settings the own session id is null rather than a NullPointerException.
        return executionSettings != null ? executionSettings.getExecutionSessionId() : null;
    }
}
