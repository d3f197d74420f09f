/*
 * A plain run of one entity: each startNextAttempt call creates a new attempt with this
 * execution's id and name and no binding, adds it as a child and marks it RUNNING.
 */
package com.belsatro.execution.model.steps.testcase;

import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.kms.katalon.entity.file.FileEntity;

/** A single run of a test case, a recorded test case or a feature file (a SystemFileEntity). */
public class TestCaseExecution extends BaseTestCaseExecution {

    public TestCaseExecution(FileEntity testCaseOrFeatureFile, ExecutionSettings executionSettings) {
        super(testCaseOrFeatureFile, executionSettings);
    }

    @Override
    public synchronized TestCaseExecutionAttempt startNextAttempt() {
        TestCaseExecutionAttempt attempt = new TestCaseExecutionAttempt(getEntityId(), getName(), null);
        addChild(attempt);
        attempt.updateJobStatus(ExecutionJobStatus.RUNNING);
        return attempt;
    }

    @Override
    public boolean hasPendingAttempts() {
        // Pending only until the first attempt exists; startNextAttempt does not consult this and
        // never returns null.
        return getChildren().isEmpty();
    }
}
