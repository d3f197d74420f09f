/*
 * A reporting step that carries the EmailConfig for mailing a report about one target execution.
 * The two nested subclasses add nothing but their class, which tells a test suite mail from a
 * collection mail by type and by the simple name that TestReporting.getName puts in front of the
 * target's name.
 */
package com.belsatro.execution.model.steps.reporting;

import com.belsatro.execution.model.steps.EntityExecution;
import com.kms.katalon.execution.entity.EmailConfig;

public abstract class TestReportEmailSending extends TestReporting {

    private final EmailConfig emailConfig;

    protected TestReportEmailSending(EntityExecution target, EmailConfig emailConfig) {
        super(target);
        this.emailConfig = emailConfig;
    }

    public EmailConfig getEmailConfig() {
        return emailConfig;
    }

    /**
     * getSimpleName of a nested class leaves out the outer class, so a step for a suite named
     * Login is named TestSuiteReportEmailSending of Login.
     */
    public static class TestSuiteReportEmailSending extends TestReportEmailSending {
        public TestSuiteReportEmailSending(EntityExecution target, EmailConfig emailConfig) {
            super(target, emailConfig);
        }
    }

    public static class TestSuiteCollectionReportEmailSending extends TestReportEmailSending {
        public TestSuiteCollectionReportEmailSending(EntityExecution target, EmailConfig emailConfig) {
            super(target, emailConfig);
        }
    }
}
