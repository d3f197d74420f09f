/*
 * Walks an execution tree depth-first, parent before children, to gather nodes, test case attempts
 * and log records after a run or a terminated plan. All results are unmodifiable lists from
 * Stream.toList.
 */
package com.belsatro.execution.util;

import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.logrecord.LogRecord;
import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseExecutionAttempt;

import java.util.List;
import java.util.stream.Stream;

public final class EntityExecutionTraverser {

    private EntityExecutionTraverser() {
    }

    /** The nodes that {@link EntityExecution#onPlanTerminated()} moved from unfinished to TERMINATED. */
    public static List<EntityExecution> collectUnfinishedExecutions(EntityExecution root) {
        return flatten(root).filter(EntityExecution::wasTerminatedByPlan).toList();
    }

    /** The log records of those executions that were still open and were finished INCOMPLETE. */
    public static List<LogRecord> collectUnfinishedLogRecords(List<EntityExecution> executions) {
        // Only test case attempts supply log records here, so other node types in the list are
        // skipped.
        return executions.stream()
                .filter(TestCaseExecutionAttempt.class::isInstance)
                .flatMap(e -> ((TestCaseExecutionAttempt) e).getLogRecords().stream())
                .filter(r -> !r.isFinished() || r.getResult() == ExecutionTestResult.INCOMPLETE)
                .toList();
    }

    public static List<TestCaseExecutionAttempt> collectTestCaseAttempts(EntityExecution root) {
        return flatten(root).filter(TestCaseExecutionAttempt.class::isInstance)
                .map(TestCaseExecutionAttempt.class::cast)
                .toList();
    }

    /**
     * Attempts with no result yet map to null and are not counted. The long count is narrowed to
     * int.
     */
    public static int countFailedAndErrorTestCaseAttempts(EntityExecution root) {
        return (int) collectTestCaseAttempts(root).stream()
                .map(a -> a.getTestResult().orElse(null))
                .filter(r -> r == ExecutionTestResult.FAILED || r == ExecutionTestResult.ERROR)
                .count();
    }

    private static Stream<EntityExecution> flatten(EntityExecution execution) {
        // A null root gives an empty stream instead of failing. Recursion through getChildren
        // visits each node once for every place it appears in the tree.
        if (execution == null) {
            return Stream.empty();
        }
        return Stream.concat(Stream.of(execution),
                execution.getChildren().stream().flatMap(EntityExecutionTraverser::flatten));
    }
}
