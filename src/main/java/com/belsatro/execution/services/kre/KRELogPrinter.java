/*
 * Prints plain status lines to standard output for users of the command-line runtime. It covers
 * each suite's retry settings, when an attempt or retry is ready to start, the max-failed-tests
 * limit, and the run configurations skipped for lack of a valid licence. Every message goes
 * through print, so all output shares one target.
 */
package com.belsatro.execution.services.kre;

import com.belsatro.capability.model.ICapabilitySetting;
import com.belsatro.execution.model.settings.TestSuiteRerunSettings;
import com.belsatro.execution.model.steps.testsuite.TestSuiteCollectionExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecutionAttempt;
import com.kms.katalon.entity.testsuite.TestSuiteRunConfiguration;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Console messages for the command-line runtime user.
 */
public final class KRELogPrinter {

    private KRELogPrinter() {
    }

    /**
     * One line per suite in the collection. A suite with no rerun settings prints "no retry";
     * otherwise the line reads, for example, "TS1: retry <strategy>, at most 2 time(s)".
     */
    public static void printRetrySettings(TestSuiteCollectionExecution tscExecution) {
        for (TestSuiteExecution tsExecution : tscExecution.getTestSuiteExecutions()) {
            TestSuiteRerunSettings rerun = tsExecution.getExecutionSettings().getTestSuiteRerunSettings();
            print(tsExecution.getTestSuiteId() + (rerun == null ? ": no retry"
                    : ": retry " + rerun.getRetryStrategy() + ", at most " + rerun.getMaxRetryCount() + " time(s)"));
        }
    }

    public static void printReadyToStartTestSuiteRetry(TestSuiteExecutionAttempt attempt) {
        print("Retry #" + attempt.getAttemptIndex() + " of " + attempt.getEntityId() + " is ready to start");
    }

    public static void printReadyToStartMessage(TestSuiteExecutionAttempt attempt, LocalTime startTime,
            int maxFailedTest) {
        // ISO_LOCAL_TIME always prints seconds and adds a fraction only when it is nonzero, for
        // example "09:05:30". The max-failed suffix is left out when the limit is 0 or negative.
        print(attempt.getEntityId() + " is ready to start at " + startTime.format(DateTimeFormatter.ISO_LOCAL_TIME)
                + (maxFailedTest > 0 ? " (max failed tests: " + maxFailedTest + ")" : ""));
    }

    public static void printMaxFailedTestMessage(TestSuiteExecutionAttempt attempt, int maxFailedTest,
            int remainingFailedThreshold) {
        // A remaining threshold of zero or less means the limit is used up, so the message says
        // the attempt will not start. Otherwise it shows how many failures are left.
        if (remainingFailedThreshold <= 0) {
            print("Max failed tests (" + maxFailedTest + ") reached: " + attempt.getEntityId() + " will not start");
        } else {
            print("Max failed tests: " + maxFailedTest + ", failures left before stopping: "
                    + remainingFailedThreshold);
        }
    }

    public static void printTestSuiteConfigsWithInvalidLicense(String tscName,
            List<TestSuiteRunConfiguration> invalidConfigs, ICapabilitySetting overridingCapability) {
        print("Test suite collection " + tscName + ": " + invalidConfigs.size()
                + " run configuration(s) skipped, no valid licence for them:");
        for (TestSuiteRunConfiguration config : invalidConfigs) {
            // When an overriding capability is given, its display name replaces each
            // configuration's own run configuration id on every line.
            String driver = overridingCapability != null ? overridingCapability.getDisplayName()
                    : config.getConfiguration().getRunConfigurationId();
            print("  " + config.getTestSuiteEntity().getIdForDisplay() + " - " + driver);
        }
    }

    /**
     * All messages go to System.out, not to a logger, so they show on the console whatever the log
     * settings are.
     */
    private static void print(String line) {
        System.out.println(line);
    }
}
