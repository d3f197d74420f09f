/*
 * A data-bound test case whose attempts, one per binding, are created up front through
 * addIterationWithBinding and then taken in insertion order. startNextAttempt and
 * hasPendingAttempts both search for the first attempt still PENDING, and both are synchronized so
 * two threads cannot start the same iteration.
 */
package com.belsatro.execution.model.steps.testcase;

import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.kms.katalon.core.testcase.TestCaseBinding;
import com.kms.katalon.entity.testcase.TestCaseEntity;

import java.util.List;

public class TestCaseBindingExecution extends BaseTestCaseExecution {

    public TestCaseBindingExecution(TestCaseEntity testCase, ExecutionSettings executionSettings) {
        super(testCase, executionSettings);
    }

    public void addIterationWithBinding(TestCaseEntity testCase, TestCaseBinding binding) {
        // The attempt takes the passed test case's display id and name, and keeps the binding so
        // getTestCaseBindings can list it.
        addChild(new TestCaseExecutionAttempt(testCase.getIdForDisplay(), testCase.getName(), binding));
    }

    public List<TestCaseBinding> getTestCaseBindings() {
        // One binding per attempt, in child order.
        return getAttempts().stream().map(TestCaseExecutionAttempt::getTestCaseBinding).toList();
    }

    @Override
    public synchronized TestCaseExecutionAttempt startNextAttempt() {
        TestCaseExecutionAttempt next = findPendingIteration();
        if (next != null) {
            // Marking RUNNING while still holding the lock makes the next search skip this
            // attempt.
            next.updateJobStatus(ExecutionJobStatus.RUNNING);
        }
        return next;
    }

    @Override
    public synchronized boolean hasPendingAttempts() {
        return findPendingIteration() != null;
    }

    private TestCaseExecutionAttempt findPendingIteration() {
        return getAttempts().stream()
                .filter(a -> a.getExecutionJobStatus() == ExecutionJobStatus.PENDING)
                .findFirst()
                .orElse(null);
    }
}
