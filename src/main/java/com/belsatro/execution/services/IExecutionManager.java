/*
 * The operations an executor needs from the execution backend: plan a request into a
 * TestExecutionPlan, clone settings for a suite retry with its rerun index, write settings to a
 * file, update a TestSuiteExecution with such retry settings, and launch an execution as an
 * Eclipse ILaunch. Each can fail with ExecutionException.
 */
package com.belsatro.execution.services;

import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.model.steps.TestExecutionPlan;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;

import org.eclipse.debug.core.ILaunch;

public interface IExecutionManager {

    TestExecutionPlan plan(TestExecutionRequest request) throws ExecutionException;

    ExecutionSettings cloneSettingsForRetry(ExecutionSettings original, int suiteRerunIndex)
            throws ExecutionException;

    void writeExecutionSettingsToFile(ExecutionSettings executionSettings) throws ExecutionException;

    void updateTestSuiteExecutionWithNewRetry(TestSuiteExecution testSuiteExecution,
            ExecutionSettings executionSettingsForRetry) throws ExecutionException;

    /**
     * SingleLaunchJob treats a null return as nothing launched: it closes its log server and
     * starts no reader.
     */
    ILaunch execute(EntityExecution entityExecution) throws ExecutionException;
}
