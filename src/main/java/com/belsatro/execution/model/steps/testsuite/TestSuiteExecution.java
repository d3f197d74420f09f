/*
 * A test suite run made of attempts, the first run and then any retries, kept as children in the
 * order addNewAttempt receives them. Its status follows the last attempt until it holds a final
 * status of its own, and its result is always the last attempt's. shouldRetryTestSuite weighs the
 * number of attempts so far against the rerun settings and the failures of the last attempt.
 */
package com.belsatro.execution.model.steps.testsuite;

import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.settings.TestSuiteRerunSettings;
import com.belsatro.execution.util.EntityExecutionTraverser;

import java.util.List;
import java.util.Optional;

public class TestSuiteExecution extends BaseTestSuiteExecution {

    /**
     * Present only for a suite run inside a collection; isPartOfCollection tests just its
     * presence.
     */
    private final Optional<Integer> indexInCollection;

    public TestSuiteExecution(ExecutionSettings executionSettings, Optional<Integer> indexInCollection) {
        super(executionSettings);
        this.indexInCollection = indexInCollection;
    }

    public String getTestSuiteId() {
        return getEntityId();
    }

    public boolean isPartOfCollection() {
        return indexInCollection.isPresent();
    }

    public List<TestSuiteExecutionAttempt> getAttempts() {
        return childrenOf(TestSuiteExecutionAttempt.class);
    }

    public TestSuiteExecutionAttempt getFirstAttempt() {
        List<TestSuiteExecutionAttempt> attempts = getAttempts();
        return attempts.isEmpty() ? null : attempts.get(0);
    }

    public TestSuiteExecutionAttempt getLastAttempt() {
        List<TestSuiteExecutionAttempt> attempts = getAttempts();
        return attempts.isEmpty() ? null : attempts.get(attempts.size() - 1);
    }

    public void addNewAttempt(TestSuiteExecutionAttempt attempt) {
        addChild(attempt);
    }

    /** Its own status once final, else the last attempt's. */
    @Override
    public ExecutionJobStatus getExecutionJobStatus() {
        ExecutionJobStatus own = super.getExecutionJobStatus();
        TestSuiteExecutionAttempt last = getLastAttempt();
        // Example: own status RUNNING with a COMPLETED last attempt gives COMPLETED; once the own
        // status is final, it wins over the attempt's. With no attempt yet, the own status is
        // returned.
        return own.isFinal() || last == null ? own : last.getExecutionJobStatus();
    }

    @Override
    public Optional<ExecutionTestResult> getTestResult() {
        TestSuiteExecutionAttempt last = getLastAttempt();
        // Empty before the first attempt; once a retry exists, an earlier attempt's result no
        // longer shows.
        return last == null ? Optional.empty() : last.getTestResult();
    }

    /** Retry when the last attempt has failed or errored test cases and retries are left. */
    public boolean shouldRetryTestSuite() {
        TestSuiteRerunSettings rerunSettings = getExecutionSettings().getTestSuiteRerunSettings();
        TestSuiteExecutionAttempt last = getLastAttempt();
        // Example: with maxRetryCount 2, a suite with one or two attempts may retry (0 or 1
        // retries used) and one with three may not; each case also needs a failed or errored test
        // case in the last attempt. Null rerun settings or no attempt mean no retry.
        return rerunSettings != null && last != null
                && getAttempts().size() - 1 < rerunSettings.getMaxRetryCount()
                && EntityExecutionTraverser.countFailedAndErrorTestCaseAttempts(last) > 0;
    }

    public int countFailedAndErrorTestCaseExecutions() {
        return EntityExecutionTraverser.countFailedAndErrorTestCaseAttempts(this);
    }
}
