/*
 * Supplies the e-mail configuration for a test suite collection or a single test suite. Both
 * public methods ignore their arguments and return the current project's default settings from
 * MailUtil, so the result is the same for either.
 */
package com.belsatro.execution.services.planner;

import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.steps.testsuite.TestSuiteCollectionExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.execution.entity.EmailConfig;
import com.kms.katalon.execution.util.MailUtil;

public class EmailConfigBuilder {

    public EmailConfig buildForTestSuiteCollection(TestExecutionRequest request,
            TestSuiteCollectionExecution tscExecution) throws ExecutionException {
        return buildDefault();
    }

    public EmailConfig buildForTestSuite(TestExecutionRequest request, TestSuiteExecution tsExecution)
            throws ExecutionException {
        return buildDefault();
    }

    /** The project's e-mail settings, or null when the project has none. */
    private EmailConfig buildDefault() throws ExecutionException {
        // Any failure, including one while reading the current project, is wrapped in
        // ExecutionException so callers handle a single checked type.
        try {
            return MailUtil.getDefaultEmailConfig(ProjectController.getInstance().getCurrentProject());
        } catch (Exception e) {
            throw new ExecutionException("Failed to load the e-mail settings", e);
        }
    }
}
