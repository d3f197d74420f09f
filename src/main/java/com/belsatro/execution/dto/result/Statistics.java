/*
 * Counts test case attempts across one or more execution trees: the total number of attempts and,
 * for each result, how many attempts have it.
 */
package com.belsatro.execution.dto.result;

import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseExecutionAttempt;
import com.belsatro.execution.util.EntityExecutionTraverser;

import java.util.EnumMap;
import java.util.List;

/** Test case counts of an execution tree: its test case attempts and their results. */
public class Statistics {

    private final int total;

    private final EnumMap<ExecutionTestResult, Integer> testResultCount;

    private Statistics(int total, EnumMap<ExecutionTestResult, Integer> testResultCount) {
        this.total = total;
        this.testResultCount = testResultCount;
    }

    public static Statistics fromEntityExecution(EntityExecution execution) {
        return fromEntityExecutions(List.of(execution));
    }

    public static Statistics fromEntityExecutions(List<? extends EntityExecution> executions) {
        List<TestCaseExecutionAttempt> attempts = executions.stream()
                .flatMap(e -> EntityExecutionTraverser.collectTestCaseAttempts(e).stream()).toList();
        EnumMap<ExecutionTestResult, Integer> counts = new EnumMap<>(ExecutionTestResult.class);
        for (TestCaseExecutionAttempt attempt : attempts) {
            // Attempts without a result add to the total but to no bucket, so the counts can sum
            // to less than the total. For example, attempts with PASSED, PASSED and no result give
            // "total=3 {PASSED=2}".
            attempt.getTestResult().ifPresent(result -> counts.merge(result, 1, Integer::sum));
        }
        return new Statistics(attempts.size(), counts);
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the internal map itself, not a copy.
     */
    public EnumMap<ExecutionTestResult, Integer> getTestResultCount() {
        return testResultCount;
    }

    @Override
    public String toString() {
        return "total=" + total + " " + testResultCount;
    }
}
