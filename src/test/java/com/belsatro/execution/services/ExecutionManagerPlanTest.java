/*
 * Checks what ExecutionManager.plan leaves on disk before anything runs, for plain, data-bound and
 * recorded test cases and for feature files. The helper plan requires a settings file under
 * Reports whose entityId names the entity, and a generated script directly in Libs that mentions
 * that settings file. Other tests check that planning again deletes only the earlier generated
 * script, that a data-bound test case gets one binding line per row, and that an entity of an
 * unknown kind is refused.
 */
package com.belsatro.execution.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsatro.execution.TestProject;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.steps.testcase.BaseTestCaseExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseBindingExecution;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kms.katalon.controller.SystemFileController;
import com.kms.katalon.entity.IExecutableEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecutionManagerPlanTest {
    @TempDir
    Path dir;

    /** Plans the entity, checks settings file and script, returns the plan's execution. */
    private BaseTestCaseExecution plan(TestProject p, IExecutableEntity entity, String id) throws Exception {
        BaseTestCaseExecution execution = (BaseTestCaseExecution) p.plan(entity).getExecution();
        ExecutionSettings s = execution.getExecutionSettings();
        // The settings file must be somewhere under the project's Reports folder.
        assertTrue(s.getSettingsFilePath().startsWith(dir.resolve("Reports")));
        // Reads the settings file as JSON with Jackson; its entityId must equal the display id,
        // e.g. "Test Cases/A".
        assertEquals(id, new ObjectMapper().readTree(s.getSettingsFilePath().toFile()).get("entityId").asText());
        Path script = script(execution);
        // The script must sit directly in Libs, not in a subfolder.
        assertEquals(dir.resolve("Libs"), script.getParent());
        // The script's text must contain the settings file path, which ties each script to its own
        // settings.
        assertTrue(Files.readString(script).contains(s.getSettingsFilePath().toString()));
        return execution;
    }

    private static Path script(BaseTestCaseExecution execution) {
        return execution.getExecutionSettings().getScriptFile().getLocation().toFile().toPath();
    }

    @Test
    void testCaseAndSecondPlanRemovesOnlyTheFirstScript() throws Exception {
        // A user's own file in Libs, which must survive the cleanup of generated scripts.
        TestProject p = new TestProject(dir).write("Libs/Own.groovy", "class Own {}");
        BaseTestCaseExecution first = plan(p, p.testCase("A", "assert true"), "Test Cases/A");
        assertTrue(Files.readString(script(first)).contains("Test Cases/A"));
        BaseTestCaseExecution second = plan(p, p.testCase("A", "assert true"), "Test Cases/A");
        // The second plan of the same test case deleted the first script while keeping its own and
        // the user's file.
        assertFalse(Files.exists(script(first)));
        assertTrue(Files.exists(script(second)));
        assertTrue(Files.exists(dir.resolve("Libs/Own.groovy")));
    }

    @Test
    void dataBoundTestCaseHasOneIterationAndBindingLinePerRow() throws Exception {
        // Header user,pass and three rows: ann, bob and cid.
        TestProject p = new TestProject(dir).write("Data Files/x.csv", "user,pass\nann,1\nbob,2\ncid,3\n");
        BaseTestCaseExecution execution = plan(p,
                p.testCase("D", "assert user", "variables=user,pass", "dataFile=Data Files/x.csv"), "Test Cases/D");
        assertEquals(3, ((TestCaseBindingExecution) execution).getTestCaseBindings().size());
        // The binding file sits in the execution folder with one line per row, so index 1 holds
        // the second row, bob's.
        List<String> lines = Files.readAllLines(
                execution.getExecutionSettings().getExecutionDirPath().resolve("testCaseBinding"));
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).contains("bob"));
    }

    @Test
    void recordedTestCase() throws Exception {
        TestProject p = new TestProject(dir);
        BaseTestCaseExecution execution = plan(p, p.testCase("R", "assert 6 == 2 * 3", "recorded=true"),
                "Test Cases/R");
        assertTrue(Files.readString(script(execution)).contains("assert 6 == 2 * 3"));
    }

    @Test
    void featureFile() throws Exception {
        TestProject p = new TestProject(dir).write("Include/features/x.feature", "Feature: X\n");
        // Planning alone is checked; a feature file holding only a Feature line is enough for
        // that.
        plan(p, SystemFileController.getInstance().getSystemFile("Include/features/x.feature", p.project),
                "Include/features/x.feature");
    }

    @Test
    void entityOfAnotherKindIsRejected() {
        TestProject p = new TestProject(dir);
        // An anonymous entity of no known kind must fail at planning with ExecutionException.
        assertThrows(ExecutionException.class, () -> p.plan(new IExecutableEntity() {}));
    }
}
