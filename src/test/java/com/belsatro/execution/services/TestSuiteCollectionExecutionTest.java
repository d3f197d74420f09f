/*
 * Plans and runs test suite collections whose rows point at suites S and T, each holding test case
 * A, and checks order, overlap, per-row run configuration, a failure limit, row queries and
 * refusal of an unknown configuration. Each row of the testSuites line names a suite, a run
 * configuration and a third field, separated by '|', with rows separated by ';'. The plan helper
 * rewrites collection C from the given lines on each call and may pass a KRE overriding
 * configuration, or null for none.
 */
package com.belsatro.execution.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsatro.execution.TestProject;
import com.belsatro.execution.dto.request.KREOverridingConfiguration;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.steps.TestExecutionPlan;
import com.belsatro.execution.model.steps.testsuite.TestSuiteCollectionExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecutionAttempt;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestSuiteCollectionExecutionTest {
    /**
     * Row 1 runs S in Chrome, row 2 runs T as Web Service.
     */
    private static final String ROWS = "testSuites=Test Suites/S|Chrome|default;Test Suites/T|Web Service|default";
    /**
     * Optional because getTestResult returns an Optional.
     */
    private static final Optional<ExecutionTestResult> PASSED = Optional.of(ExecutionTestResult.PASSED);

    @TempDir
    Path dir;

    private TestProject p;

    @BeforeEach
    void project() {
        p = new TestProject(dir);
        // A sleeps one second, giving each suite run a real span so the start and end dates of the
        // two rows can be compared.
        p.testCase("A", "sleep 1000");
        // F is used only by the failure-limit test, which rewrites S to hold it.
        p.testCase("F", "assert 1 == 2");
        p.suite("S", "testCases=Test Cases/A");
        p.suite("T", "testCases=Test Cases/A");
    }

    private TestExecutionPlan plan(KREOverridingConfiguration kre, String... tscLines) throws ExecutionException {
        return p.manager.plan(p.request(p.collection("C", tscLines)).kreOverridingConfiguration(kre).build());
    }

    private static List<TestSuiteExecution> suites(TestExecutionPlan plan) {
        return ((TestSuiteCollectionExecution) plan.getExecution()).getTestSuiteExecutions();
    }

    /**
     * Runs the collection with no overriding, requires it to complete with S then T in row order
     * and both passed, and returns each suite's last attempt.
     */
    private List<TestSuiteExecutionAttempt> runBoth(String... tscLines) throws Exception {
        TestExecutionPlan plan = plan(null, tscLines);
        assertEquals(ExecutionJobStatus.COMPLETED, p.run(plan));
        List<TestSuiteExecution> suites = suites(plan);
        assertEquals(List.of("Test Suites/S", "Test Suites/T"),
                suites.stream().map(TestSuiteExecution::getTestSuiteId).toList());
        suites.forEach(s -> assertEquals(PASSED, s.getTestResult(), s.getTestSuiteId()));
        return suites.stream().map(TestSuiteExecution::getLastAttempt).toList();
    }

    private static Map<?, ?> driverPreferences(TestSuiteExecutionAttempt attempt) {
        return attempt.getExecutionSettings().getRunConfiguration().getExecution().getDrivers().getPreferencesProps();
    }

    @Test
    void sequentialRunsRowsInOrderAndTheWebServiceRowWithoutDriver() throws Exception {
        List<TestSuiteExecutionAttempt> runs = runBoth(ROWS);
        // In sequential mode the first row must end no later than the second starts.
        assertFalse(runs.get(0).getEndDate().after(runs.get(1).getStartDate()));
        // The Chrome row gets driver preferences, while the Web Service row below gets neither a
        // capability setting nor any.
        assertFalse(driverPreferences(runs.get(0)).isEmpty());
        assertNull(runs.get(1).getExecutionSettings().getCapabilitySetting());
        assertTrue(driverPreferences(runs.get(1)).isEmpty());
    }

    @Test
    void parallelRunsBothRowsSideBySide() throws Exception {
        List<TestSuiteExecutionAttempt> runs = runBoth(ROWS, "executionMode=PARALLEL", "maxConcurrentInstances=2");
        // With two instances allowed, each row starts before the other ends, so the two runs
        // overlap.
        assertTrue(runs.get(0).getStartDate().before(runs.get(1).getEndDate()));
        assertTrue(runs.get(1).getStartDate().before(runs.get(0).getEndDate()));
    }

    @Test
    void maxFailedTestsStopsTheCollectionAsFailed() throws Exception {
        // Rewrites S so its only test case, F, fails.
        p.suite("S", "testCases=Test Cases/F");
        KREOverridingConfiguration kre = new KREOverridingConfiguration();
        kre.setMaxFailedTests(1);
        TestExecutionPlan plan = plan(kre, ROWS);
        TestSuiteCollectionExecution tsc = (TestSuiteCollectionExecution) plan.getExecution();
        // With a limit of one failed test, the first failure stops the job with an exception,
        // which await turns into java.util.concurrent.ExecutionException.
        assertThrows(java.util.concurrent.ExecutionException.class, () -> p.run(plan));
        assertEquals(ExecutionJobStatus.FAILED, tsc.getExecutionJobStatus());
        assertEquals(1, tsc.countFailedAndErrorTestCaseExecutions());
        // T did not pass, since the collection stopped at the limit.
        assertNotEquals(PASSED, tsc.getTestSuiteExecutions().get(1).getTestResult());
    }

    @Test
    void queryPlansOnlyTheChosenRow() throws Exception {
        KREOverridingConfiguration kre = new KREOverridingConfiguration();
        // Query "2" keeps only the second row, so only T is planned.
        kre.setTestSuiteColQuery("2");
        assertEquals(List.of("Test Suites/T"), suites(plan(kre, ROWS)).stream()
                .map(TestSuiteExecution::getTestSuiteId).toList());
    }

    @Test
    void unknownRunConfigurationIsRefused() {
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> plan(null, "testSuites=Test Suites/S|NoSuchBrowser|default"));
        // The run configuration name is refused at planning, and the message must name it.
        assertTrue(e.getMessage().contains("NoSuchBrowser"), e.getMessage());
    }
}
