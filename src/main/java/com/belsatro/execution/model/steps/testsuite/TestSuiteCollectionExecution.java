/*
 * A test suite collection run that holds one TestSuiteExecution per suite as children, together
 * with the collection settings and an execution UUID fixed at construction. The session id comes
 * from the collection settings. Its statistics walk each suite's attempts in order and fold every
 * retry into the earlier results, so a test case rerun after a failure is counted once, with its
 * latest outcome.
 */
package com.belsatro.execution.model.steps.testsuite;

import com.belsatro.execution.dto.result.Statistics;
import com.belsatro.execution.model.settings.TSCExecutionSettings;
import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.model.steps.testcase.BaseTestCaseExecution;
import com.belsatro.execution.util.EntityExecutionTraverser;
import com.kms.katalon.entity.testsuite.TestSuiteCollectionEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class TestSuiteCollectionExecution extends EntityExecution {

    private final TestSuiteCollectionEntity testSuiteCollection;

    private final TSCExecutionSettings tscExecutionSettings;

    private final String executionUUID;

    /** Without an overriding execution UUID, the suites of the collection share a new one. */
    public TestSuiteCollectionExecution(TestSuiteCollectionEntity testSuiteCollection,
            TSCExecutionSettings tscExecutionSettings, String executionUUID) {
        super(testSuiteCollection);
        this.testSuiteCollection = testSuiteCollection;
        this.tscExecutionSettings = tscExecutionSettings;
        // Computed once, so every getExecutionUUID call returns the same value.
        this.executionUUID = executionUUID != null ? executionUUID : UUID.randomUUID().toString();
    }

    public TestSuiteCollectionEntity getTestSuiteCollection() {
        return testSuiteCollection;
    }

    public String getTestSuiteCollectionId() {
        return getEntityId();
    }

    public TSCExecutionSettings getTscExecutionSettings() {
        return tscExecutionSettings;
    }

    public String getExecutionSessionId() {
        return tscExecutionSettings.getExecutionSessionId();
    }

    @Override
    protected String getOwnSessionId() {
        return getExecutionSessionId();
    }

    public String getExecutionUUID() {
        return executionUUID;
    }

    public List<TestSuiteExecution> getTestSuiteExecutions() {
        return childrenOf(TestSuiteExecution.class);
    }

    public void addTestSuiteExecution(TestSuiteExecution testSuiteExecution) {
        addChild(testSuiteExecution);
    }

    public TestSuiteExecutionAttempt getFirstTestSuiteExecutionAttempt() {
        List<TestSuiteExecution> suites = getTestSuiteExecutions();
        // Null when no suite has been added yet or when the first suite has no attempt yet.
        return suites.isEmpty() ? null : suites.get(0).getFirstAttempt();
    }

    public int countFailedAndErrorTestCaseExecutions() {
        return EntityExecutionTraverser.countFailedAndErrorTestCaseAttempts(this);
    }

    public int getTestCaseCount() {
        // Counts each planned test case once, not each attempt of it.
        return getDescendantTestCaseStats().getTotal();
    }

    /** Each planned test case once, with the result of its last run: a retry replaces what it reran. */
    public Statistics getDescendantTestCaseStats() {
        List<BaseTestCaseExecution> lastRuns = new ArrayList<>();
        for (TestSuiteExecution suite : getTestSuiteExecutions()) {
            // Holds the latest run at each position of the suite's first attempt, plus any runs
            // that later attempts add beyond those positions.
            List<BaseTestCaseExecution> suiteRuns = new ArrayList<>();
            for (TestSuiteExecutionAttempt attempt : suite.getAttempts()) {
                List<BaseTestCaseExecution> reruns = attempt.getTestCaseExecutions();
                // A retry reruns all test cases, or the failed and errored ones, in their order
                boolean rerunsAll = reruns.size() == suiteRuns.size();
                Iterator<BaseTestCaseExecution> next = reruns.iterator();
                // Example: first attempt A passed, B failed, C errored gives [A, B, C]; a retry
                // [B2, C2] is not a full rerun, so position 0 keeps A, position 1 takes B2,
                // position 2 takes C2, leaving [A, B2, C2]. A further retry [B3], if B2 failed
                // again, replaces only B2.
                for (int i = 0; i < suiteRuns.size() && next.hasNext(); i++) {
                    if (rerunsAll || suiteRuns.get(i).isErrorOrFailed()) {
                        suiteRuns.set(i, next.next());
                    }
                }
                // On the first attempt the list is empty and the loop does nothing, so all of its
                // runs are appended here; on a retry, runs left after every failed slot is filled
                // are appended too.
                next.forEachRemaining(suiteRuns::add);
            }
            lastRuns.addAll(suiteRuns);
        }
        // The totals are built from these last runs only.
        return Statistics.fromEntityExecutions(lastRuns);
    }
}
