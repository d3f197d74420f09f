/*
 * Runs a test suite built from test cases P1 and P2, which pass, and F, which fails, and checks
 * statistics, retries and refusal of an empty suite. runSuite builds the project, plans suite S
 * from the given .ts lines and runs its execution step through EntityExecutionJob. It requires the
 * job to complete with an overall FAILED result, which holds for both of its callers because each
 * suite includes F.
 */
package com.belsatro.execution.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsatro.execution.TestProject;
import com.belsatro.execution.dto.result.Statistics;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.steps.TestExecutionPlan;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecutionAttempt;
import com.belsatro.execution.services.jobs.EntityExecutionJob;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestSuiteExecutionTest {
    @TempDir
    Path dir;

    private TestSuiteExecution runSuite(String... tsLines) throws Exception {
        TestProject p = new TestProject(dir);
        p.testCase("P1", "assert true");
        p.testCase("P2", "assert true");
        p.testCase("F", "assert 1 == 2");
        TestExecutionPlan plan = p.plan(p.suite("S", tsLines));
        // The job is kept, not run through TestProject.run, because its entity result is checked
        // after it ends.
        EntityExecutionJob job = new EntityExecutionJob(p.manager, p.broker, p.publisher, plan.getExecution());
        assertEquals(ExecutionJobStatus.COMPLETED, TestProject.await(job.startAsync()));
        assertEquals(Optional.of(ExecutionTestResult.FAILED), job.getEntityTestResult());
        return (TestSuiteExecution) plan.getExecution();
    }

    @Test
    void oneFailingTestCaseFailsTheSuite() throws Exception {
        TestSuiteExecution suite = runSuite("testCases=Test Cases/P1,Test Cases/F,Test Cases/P2");
        Statistics stats = Statistics.fromEntityExecution(suite);
        assertEquals(3, stats.getTotal());
        // Three test cases give two passed and one failed: P1, F, P2.
        assertEquals(Map.of(ExecutionTestResult.PASSED, 2, ExecutionTestResult.FAILED, 1), stats.getTestResultCount());
        assertEquals(1, suite.countFailedAndErrorTestCaseExecutions());
        // Without reruns the suite runs a single attempt.
        assertEquals(1, suite.getAttempts().size());
    }

    @Test
    void retryRerunsOnlyTheFailedTestCaseInItsOwnFolder() throws Exception {
        // One rerun limited to failed test cases makes a second attempt that holds F alone, and F
        // fails again.
        TestSuiteExecution suite = runSuite("testCases=Test Cases/P1,Test Cases/F,Test Cases/P2",
                "numberOfRerun=1", "rerunFailedTestCasesOnly=true");
        List<TestSuiteExecutionAttempt> attempts = suite.getAttempts();
        assertEquals(2, attempts.size());
        TestSuiteExecutionAttempt retry = attempts.get(1);
        assertEquals(List.of("Test Cases/F"), retry.getTestCaseExecutions().stream()
                .map(e -> e.getTestCase().getIdForDisplay()).toList());
        assertEquals(Map.of(ExecutionTestResult.FAILED, 1), Statistics.fromEntityExecution(retry).getTestResultCount());
        ExecutionSettings first = attempts.get(0).getExecutionSettings();
        ExecutionSettings second = retry.getExecutionSettings();
        // The retry gets its own execution folder and settings file, and both settings files
        // remain on disk.
        assertNotEquals(first.getExecutionDirPath(), second.getExecutionDirPath());
        assertNotEquals(first.getSettingsFilePath(), second.getSettingsFilePath());
        assertTrue(Files.isRegularFile(first.getSettingsFilePath()));
        assertTrue(Files.isRegularFile(second.getSettingsFilePath()));
        // The retry's log names F but not P1, so only F ran in it.
        String log = Files.readString(second.getExecutionDirPath().resolve("execution0.log"));
        assertTrue(log.contains("Test Cases/F") && !log.contains("Test Cases/P1"), log);
    }

    @Test
    void emptySuiteIsRefused() {
        TestProject p = new TestProject(dir);
        // A suite with no lines is refused at planning with this exact message.
        ExecutionException e = assertThrows(ExecutionException.class, () -> p.plan(p.suite("S")));
        assertEquals("Found no test case to execute in the test suite.", e.getMessage());
    }
}
