/*
 * Fills a test suite attempt with test case executions, then writes the Groovy script that runs
 * them. planTestCaseExecutions follows the suite's test case ids in order, while
 * planTestCaseExecutionsForRetry copies the chosen executions of an earlier attempt and reuses
 * their bindings. Both go through createExecution, which picks a plain or a data-bound execution.
 * generateScriptFile must run after planning, because it walks the attempt's executions and writes
 * one binding file per data-bound execution into the execution directory.
 */
package com.belsatro.execution.services.planner;

import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.steps.testcase.BaseTestCaseExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseBindingExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecutionAttempt;
import com.kms.katalon.controller.TestCaseController;
import com.kms.katalon.core.testcase.TestCaseBinding;
import com.kms.katalon.core.util.internal.JsonUtil;
import com.kms.katalon.entity.testcase.TestCaseEntity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import static com.belsatro.execution.services.templates.GenerateTestCaseScriptRequest.groovyString;
import static com.belsatro.execution.services.templates.GenerateTestCaseScriptRequest.scriptHeader;

public class TestSuiteExecutionPlanner {

    private final TestSuiteExecutionAttempt attempt;

    public TestSuiteExecutionPlanner(TestSuiteExecutionAttempt attempt) {
        this.attempt = attempt;
    }

    // The suite and its settings are all in the attempt; the request adds nothing to the plan.
    public TestSuiteExecutionPlanner(TestSuiteExecutionAttempt attempt, TestExecutionRequest request) {
        this(attempt);
    }

    public void planTestCaseExecutions() throws ExecutionException {
        TestCaseController controller = TestCaseController.getInstance();
        for (String testCaseId : attempt.getTestSuite().getTestCaseIds()) {
            TestCaseEntity testCase = controller.getTestCaseByDisplayId(testCaseId);
            if (testCase == null) {
                // The first missing id stops planning, and executions added before it stay in the
                // attempt.
                throw new ExecutionException("Test case not found: " + testCaseId);
            }
            attempt.addTestCaseExecution(createExecution(testCase, null));
        }
    }

    public void planTestCaseExecutionsForRetry(TestSuiteExecutionAttempt previousAttempt,
            Predicate<BaseTestCaseExecution> shouldRetry) throws ExecutionException {
        for (BaseTestCaseExecution previous : previousAttempt.getTestCaseExecutions()) {
            if (shouldRetry.test(previous)) {
                // Data-bound executions keep the bindings of the earlier attempt, so a retry runs
                // the same rows without reading the data file again. Other kinds pass null.
                List<TestCaseBinding> bindings = previous instanceof TestCaseBindingExecution bindingExecution
                        ? bindingExecution.getTestCaseBindings()
                        : null;
                attempt.addTestCaseExecution(createExecution(previous.getTestCase(), bindings));
            }
        }
    }

    private BaseTestCaseExecution createExecution(TestCaseEntity testCase, List<TestCaseBinding> bindings)
            throws ExecutionException {
        ExecutionSettings settings = attempt.getExecutionSettings();
        // This check comes first, so a test case that does not use data binding gets a plain
        // execution even when bindings are passed in.
        if (TestCaseController.getInstance().isNotUsingDataBinding(testCase)) {
            return new TestCaseExecution(testCase, settings);
        }
        if (bindings == null) {
            // Reached only for a first run, or for a retried execution that was not data-bound.
            // Any failure, including a missing file or project, becomes an ExecutionException.
            try {
                bindings = TestCaseBindingBuilder.buildForTestCase(testCase);
            } catch (Exception e) {
                throw new ExecutionException("Failed to build test case bindings of " + testCase.getIdForDisplay(), e);
            }
        }
        TestCaseBindingExecution execution = new TestCaseBindingExecution(testCase, settings);
        // Each binding adds one iteration, so an empty list leaves the execution with none.
        for (TestCaseBinding binding : bindings) {
            execution.addIterationWithBinding(testCase, binding);
        }
        return execution;
    }

    /** Writes the suite script (and the binding files of data-bound test cases) and returns it. */
    public File generateScriptFile(IFolder scriptFolder) throws IOException, CoreException {
        ExecutionSettings settings = attempt.getExecutionSettings();
        Path executionDir = settings.getExecutionDirPath();
        String suiteId = groovyString(attempt.getTestSuite().getIdForDisplay());

        StringBuilder script = new StringBuilder(
                scriptHeader(settings.getSettingsFilePath().toAbsolutePath().toString()));
        // The try/finally written into the script makes endTestSuite run in the test process even
        // when a test case call throws.
        script.append("TestCaseMain.startTestSuite(").append(suiteId).append(")\ntry {\n");
        List<BaseTestCaseExecution> executions = attempt.getTestCaseExecutions();
        for (int i = 0; i < executions.size(); i++) {
            BaseTestCaseExecution execution = executions.get(i);
            String testCaseId = groovyString(execution.getTestCase().getIdForDisplay());
            if (execution instanceof TestCaseBindingExecution bindingExecution) {
                // Files are named by position (testCaseBinding_0, testCaseBinding_1 and so on), so
                // the same test case listed twice gets two distinct files.
                Path bindingFile = writeBindingFile(executionDir.resolve("testCaseBinding_" + i),
                        bindingExecution.getTestCaseBindings());
                script.append("    TestCaseMain.runTestCaseBindingFile(").append(testCaseId).append(", ")
                        .append(groovyString(bindingFile.toAbsolutePath().toString())).append(")\n");
            } else {
                // Plain test cases run with a binding whose variable map is the empty Groovy map
                // [:].
                script.append("    TestCaseMain.runTestCase(").append(testCaseId)
                        .append(", new TestCaseBinding(").append(testCaseId).append(", [:]))\n");
            }
        }
        script.append("} finally {\n    TestCaseMain.endTestSuite(").append(suiteId).append(")\n}\n");

        // The script file is created only after all binding files are written, so a failed binding
        // write leaves no script behind.
        File scriptFile = GeneratedScriptFileHelper.createScriptFile(scriptFolder);
        Files.writeString(scriptFile.toPath(), script, StandardCharsets.UTF_8);
        // Refreshes one level so the Eclipse workspace sees the new file.
        scriptFolder.refreshLocal(IResource.DEPTH_ONE, null);
        return scriptFile;
    }

    /**
     * Writes one JSON line per non-null binding and creates the parent directories. An existing
     * file is overwritten, and null or empty input gives an empty file.
     */
    private static Path writeBindingFile(Path bindingFile, List<TestCaseBinding> bindings) throws IOException {
        List<String> lines = new ArrayList<>();
        if (bindings != null) {
            for (TestCaseBinding binding : bindings) {
                if (binding != null) {
                    lines.add(JsonUtil.toJson(binding, false));
                }
            }
        }
        Files.createDirectories(bindingFile.getParent());
        Files.write(bindingFile, lines, StandardCharsets.UTF_8);
        return bindingFile;
    }
}
