/*
 * Base of a suite run and of its attempts: the executable entity of the settings becomes the file
 * entity of the execution, and the settings supply the session id.
 */
package com.belsatro.execution.model.steps.testsuite;

import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.steps.EntityExecution;
import com.kms.katalon.entity.file.FileEntity;

public abstract class BaseTestSuiteExecution extends EntityExecution {

    private final ExecutionSettings executionSettings;

    protected BaseTestSuiteExecution(ExecutionSettings executionSettings) {
        // The executable entity must be a FileEntity, or this cast throws ClassCastException; null
        // settings throw NullPointerException here.
        super((FileEntity) executionSettings.getExecutableEntity());
        this.executionSettings = executionSettings;
    }

    public ExecutionSettings getExecutionSettings() {
        return executionSettings;
    }

    @Override
    protected String getOwnSessionId() {
        return executionSettings.getExecutionSessionId();
    }
}
