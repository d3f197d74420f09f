/*
 * Runs planned test cases end to end through EntityExecutionJob and SingleLaunchJob and checks
 * their results, events and stopping. Each test builds a TestProject in a fresh temp folder, plans
 * an entity, runs the plan's execution step and reads results off the step tree. For a test case,
 * the execution's children are its attempts, one per data row when the test case is bound to a
 * data file. The stop tests wait until a launch is running, stop it and check that everything ends
 * TERMINATED.
 */
package com.belsatro.execution.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.belsatro.execution.TestProject;
import com.belsatro.execution.dto.result.TestEntityExecutionResult;
import com.belsatro.execution.event.ExecutionResultUpdatedEvent;
import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.model.steps.TestExecutionPlan;
import com.belsatro.execution.model.steps.testcase.TestCaseExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseExecutionAttempt;
import com.belsatro.execution.services.jobs.EntityExecutionJob;
import com.belsatro.execution.services.jobs.SingleLaunchJob;
import com.kms.katalon.controller.SystemFileController;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class EntityExecutionJobTest {
    @TempDir
    Path dir;

    /**
     * Gives null instead of throwing when no result was set, so a missing result shows as an
     * assertion mismatch.
     */
    private static ExecutionTestResult result(EntityExecution e) {
        return e.getTestResult().orElse(null);
    }

    private static List<TestCaseExecutionAttempt> attempts(TestExecutionPlan plan) {
        // Each child is cast to TestCaseExecutionAttempt; a child of another type would throw
        // ClassCastException here.
        return plan.getExecution().getChildren().stream().map(TestCaseExecutionAttempt.class::cast).toList();
    }

    /**
     * Each row is script|expected, and JUnit converts the second column to the enum by name. With
     * the .tc lines binding x to 1, "assert x == 1" passes, "assert x == 2" fails its assertion,
     * and the thrown exception gives ERROR.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = { "assert x == 1|PASSED", "assert x == 2|FAILED",
            "throw new IllegalStateException('boom')|ERROR" })
    void testCaseRunGivesItsResultAndPublishesIt(String script, ExecutionTestResult expected) throws Exception {
        TestProject p = new TestProject(dir);
        TestExecutionPlan plan = p.plan(p.testCase("A", script, "variables=x", "x.value=1"));
        // Subscribed before the run starts so the event cannot be missed; complete keeps the first
        // event's execution and ignores any later ones.
        CompletableFuture<EntityExecution> ended = new CompletableFuture<>();
        p.broker.subscribe("EXECUTION_V2/ON_TEST_CASE_EXECUTION_RESULT_ENDED", e -> ended.complete(
                ((ExecutionResultUpdatedEvent) e.getProperty(IEventBroker.DATA)).getChangedExecution()));
        assertEquals(ExecutionJobStatus.COMPLETED, p.run(plan));
        assertEquals(expected, result(plan.getExecution()));
        // Waits up to 10 seconds for the event instead of assuming it was delivered before run
        // returned.
        EntityExecution attempt = ended.get(10, TimeUnit.SECONDS);
        // assertSame requires the event to carry the plan's own attempt object, not an equal copy.
        assertSame(attempts(plan).get(0), attempt);
        assertEquals(expected, result(attempt));
    }

    @Test
    void dataBoundTestCaseRunsOneAttemptPerRowWithItsValues() throws Exception {
        // One header column, user, and two rows, ann and bob.
        TestProject p = new TestProject(dir).write("Data Files/x.csv", "user\nann\nbob\n");
        // The script passes only when user is ann, so the first row's attempt should pass and the
        // second's fail.
        TestExecutionPlan plan = p.plan(p.testCase("D", "assert user == 'ann'", "dataFile=Data Files/x.csv"));
        assertEquals(ExecutionJobStatus.COMPLETED, p.run(plan));
        List<TestCaseExecutionAttempt> attempts = attempts(plan);
        // Attempts must appear in row order, each bound to its own row's values.
        assertEquals(List.of(Map.of("user", "ann"), Map.of("user", "bob")),
                attempts.stream().map(a -> a.getTestCaseBinding().getBindedValues()).toList());
        assertEquals(List.of(ExecutionTestResult.PASSED, ExecutionTestResult.FAILED),
                attempts.stream().map(EntityExecutionJobTest::result).toList());
    }

    @Test
    void recordedTestCaseAndFeatureFilePass() throws Exception {
        // The step definition matches "the sum 2 and 3 is 5" through its {int} parameters, and 2 +
        // 3 == 5 holds, so the scenario passes.
        TestProject p = new TestProject(dir)
                .write("Include/features/x.feature", "Feature: X\n  Scenario: S\n    Given the sum 2 and 3 is 5\n")
                .write("Include/scripts/groovy/steps/Steps.groovy", """
                        package steps
                        import io.cucumber.java.en.Given
                        class Steps {
                            @Given('the sum {int} and {int} is {int}')
                            void sum(int a, int b, int c) { assert a + b == c }
                        }
                        """);
        TestExecutionPlan recorded = p.plan(p.testCase("R", "assert 6 == 2 * 3", "recorded=true"));
        assertEquals(ExecutionJobStatus.COMPLETED, p.run(recorded));
        assertEquals(ExecutionTestResult.PASSED, result(recorded.getExecution()));
        // A feature file is planned as a system file looked up by its path inside the project, not
        // as a test case.
        TestExecutionPlan feature = p.plan(SystemFileController.getInstance()
                .getSystemFile("Include/features/x.feature", p.project));
        assertEquals(ExecutionJobStatus.COMPLETED, p.run(feature));
        assertEquals(ExecutionTestResult.PASSED, result(feature.getExecution()));
    }

    @Test
    void stopDuringLongScriptTerminatesAndLeavesNoProcess() throws Exception {
        TestProject p = new TestProject(dir);
        // Sleeps 60 seconds, far longer than the wait below, so the stop lands while the script is
        // still running.
        TestExecutionPlan plan = p.plan(p.testCase("L", "Thread.sleep(60000)"));
        EntityExecutionJob job = new EntityExecutionJob(p.manager, p.broker, p.publisher, plan.getExecution());
        CompletableFuture<ExecutionJobStatus> future = job.startAsync();
        long deadline = System.currentTimeMillis() + 60_000;
        // The isEmpty check comes first so get(0) is never called before the attempt exists; the
        // loop polls every 100 ms for up to 60 seconds.
        while (plan.getExecution().getChildren().isEmpty()
                || plan.getExecution().getChildren().get(0).getExecutionJobStatus() != ExecutionJobStatus.RUNNING) {
            assertFalse(System.currentTimeMillis() > deadline, "attempt never ran");
            Thread.sleep(100);
        }
        job.safelyStop();
        assertEquals(ExecutionJobStatus.TERMINATED, TestProject.await(future));
        // The checks below run two seconds after the job reported TERMINATED rather than at the
        // instant of the stop.
        Thread.sleep(2000);
        assertEquals(ExecutionJobStatus.TERMINATED, attempts(plan).get(0).getExecutionJobStatus());
        // No live child process whose command ends in "java" may remain; orElse("") makes a
        // process with an unknown command never match.
        assertFalse(ProcessHandle.current().descendants().anyMatch(h -> h.isAlive()
                && h.info().command().orElse("").endsWith("java")));
    }

    @Test
    void stoppedLaunchStillTellsItsListenersThatItFinished() throws Exception {
        TestProject p = new TestProject(dir);
        TestCaseExecution execution = (TestCaseExecution) p.plan(p.testCase("L", "Thread.sleep(60000)"))
                .getExecution();
        // The launch job is built directly, with the host port from the execution's run
        // configuration and its own single-thread executor.
        SingleLaunchJob job = new SingleLaunchJob(p.manager, p.broker, execution,
                execution.getExecutionSettings().getRunConfiguration().getHost().getHostPort(),
                Executors.newSingleThreadExecutor());
        CompletableFuture<SingleLaunchJob> started = new CompletableFuture<>();
        CompletableFuture<SingleLaunchJob> finished = new CompletableFuture<>();
        // Only onStarted and onFinished matter here; the other callbacks are left empty.
        job.addListener(new SingleLaunchJob.ISingleLaunchJobListener() {
            @Override
            public void onEntityResultsReceived(SingleLaunchJob j, List<TestEntityExecutionResult> results) {
            }

            @Override
            public void onProgressChanged(SingleLaunchJob j) {
            }

            @Override
            public void onStarted(SingleLaunchJob j) {
                started.complete(j);
            }

            @Override
            public void onFinished(SingleLaunchJob j) {
                finished.complete(j);
            }
        });
        job.startAsync();
        // Waits for the launch to start so the stop hits a running launch, not one still being set
        // up.
        started.get(30, TimeUnit.SECONDS);
        job.safelyStop();
        // onFinished must still fire after the stop, and for this same job.
        assertSame(job, finished.get(30, TimeUnit.SECONDS));
        assertEquals(ExecutionJobStatus.TERMINATED, execution.getExecutionJobStatus());
    }
}
