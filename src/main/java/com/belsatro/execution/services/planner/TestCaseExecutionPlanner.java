/*
 * Expands binding-based test case executions into iterations, and writes generated Groovy script
 * files for a normal test case, a feature file or a record-playback test case. Each generate
 * method creates a script file in the given folder and loads a Groovy template class by name
 * through reflection. It then fills a GenerateTestCaseScriptRequest that always carries the
 * execution settings file path, calls the template's generation method with the file and request,
 * and refreshes the folder one level deep. Every method reads the execution and request given to
 * the constructor. For a binding execution, the binding file is written from whatever bindings the
 * execution holds when generateTestCaseScriptFile runs.
 */
package com.belsatro.execution.services.planner;

import com.belsatro.execution.dto.request.DriverConfiguration;
import com.belsatro.execution.dto.request.ExistingDriverConfiguration;
import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.settings.RunConfigurationProperties;
import com.belsatro.execution.model.steps.testcase.BaseTestCaseExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseBindingExecution;
import com.belsatro.execution.services.templates.GenerateTestCaseScriptRequest;
import com.kms.katalon.core.testcase.TestCaseBinding;
import com.kms.katalon.core.util.internal.JsonUtil;
import com.kms.katalon.entity.file.SystemFileEntity;
import com.kms.katalon.entity.testcase.RecordPlaybackTestCaseEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;
import com.kms.katalon.entity.testcase.WSVerificationTestCaseEntity;
import com.kms.katalon.entity.variable.VariableEntity;

import groovy.lang.GroovyObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

import static com.belsatro.execution.services.templates.GenerateTestCaseScriptRequest.groovyString;

public class TestCaseExecutionPlanner {

    /**
     * Loaded with Class.forName, so each template must be on the classpath, have a no-argument
     * constructor and implement GroovyObject; all three are driven through the single method name
     * below.
     */
    private static final String NORMAL_TEST_CASE_CLASS_NAME = "com.belsatro.execution.services.templates.TestCaseScriptTemplate";
    private static final String CUCUMBER_FEATURE_FILE_CLASS_NAME = "com.belsatro.execution.services.templates.FeatureFileScriptTemplate";
    private static final String RECORD_PLAYBACK_CLASS_NAME = "com.belsatro.execution.services.templates.RecordPlaybackScriptTemplate";
    private static final String GENERATED_TEST_CASE_SCRIPT_METHOD_NAME = "generateTestCaseScriptFile";

    private final TestExecutionRequest testExecutionRequest;
    private BaseTestCaseExecution testCaseExecution;

    public TestCaseExecutionPlanner(TestExecutionRequest testExecutionRequest, BaseTestCaseExecution testCaseExecution) {
        this.testExecutionRequest = testExecutionRequest;
        this.testCaseExecution = testCaseExecution;
    }

    /**
     * Acts only on TestCaseBindingExecution, adding one iteration per built binding; other
     * execution types pass through unchanged.
     */
    public void planTestCaseExecutions() throws ExecutionException {
        TestCaseEntity testCaseEntity = testCaseExecution.getTestCase();

        if (testCaseExecution instanceof TestCaseBindingExecution testCaseBindingExecution) {
            List<TestCaseBinding> testCaseBindings;
            try {
                testCaseBindings = TestCaseBindingBuilder.buildForTestCase(testCaseEntity);
            } catch (Exception e) {
                throw new ExecutionException("Failed to build test case bindings", e);
            }
            for (TestCaseBinding testCaseBinding : testCaseBindings) {
                testCaseBindingExecution.addIterationWithBinding(testCaseEntity, testCaseBinding);
            }
        }
    }

    public File generateTestCaseScriptFile(IFolder scriptFolder) throws IOException, CoreException, ReflectiveOperationException, ExecutionException {
        File scriptFile = createScriptFile(scriptFolder);
        GroovyObject template = getTemplateInstance(NORMAL_TEST_CASE_CLASS_NAME);
        
        ExecutionSettings executionSettings = testCaseExecution.getExecutionSettings();
        RunConfigurationProperties runConfigProps = executionSettings.getRunConfiguration();
        GenerateTestCaseScriptRequest generateRequest = new GenerateTestCaseScriptRequest();
        generateRequest.setTestCaseId(runConfigProps.getEntityId());
        generateRequest.setExecutionSettingsFilePath(getExecutionSettingsFilePath());
        generateRequest.setTestCaseBinding(createTestCaseBinding());
        // Whether drivers quit after the run comes from the run configuration's general execution
        // settings.
        generateRequest.setQuitDriversAfterRun(runConfigProps.getExecution().getGeneral().getTerminateDriverAfterTestCase());

        DriverConfiguration driverConfiguration = this.testExecutionRequest.getDriverConfiguration();
        // A raw script is forwarded only when an existing-driver configuration actually carries
        // one; every other case sets null explicitly, so the template never sees a leftover value.
        if (driverConfiguration instanceof ExistingDriverConfiguration existingDriverConfiguration
                && existingDriverConfiguration.getRawScript() != null) {
            generateRequest.setRawScript(existingDriverConfiguration.getRawScript());
        } else {
            generateRequest.setRawScript(null);
        }

        // The binding file path is set only for binding executions; for other executions the
        // request keeps whatever default it has.
        if (testCaseExecution instanceof TestCaseBindingExecution testCaseBindingExecution) {
            File bindingFile = createTestCaseBindingFile(testCaseBindingExecution);
            generateRequest.setTestCaseBindingFilePath(bindingFile.getAbsolutePath());
        }
        // invokeMethod dispatches dynamically by name, so the argument order (script file, then
        // request) must match the template method's signature.
        template.invokeMethod(GENERATED_TEST_CASE_SCRIPT_METHOD_NAME, new Object[] { scriptFile, generateRequest });

        // DEPTH_ONE refreshes the folder and its direct children, enough for the workspace to see
        // the newly written file.
        scriptFolder.refreshLocal(IFolder.DEPTH_ONE, null);
        return scriptFile;
    }

    public File generateCucumberScriptFile(IFolder scriptFolder) throws IOException, CoreException, ReflectiveOperationException, ExecutionException {
        File scriptFile = createScriptFile(scriptFolder);
        GroovyObject template = getTemplateInstance(CUCUMBER_FEATURE_FILE_CLASS_NAME);
        ExecutionSettings executionSettings = testCaseExecution.getExecutionSettings();
        RunConfigurationProperties runConfigProps = executionSettings.getRunConfiguration();
        
        GenerateTestCaseScriptRequest generateRequest = new GenerateTestCaseScriptRequest();
        // Assumes the request's entity is a feature file; any other entity type fails this cast
        // with ClassCastException.
        generateRequest.setFeatureFile((SystemFileEntity) testExecutionRequest.getEntity());
        generateRequest.setExecutionSettingsFilePath(getExecutionSettingsFilePath());
        generateRequest.setQuitDriversAfterRun(runConfigProps.getExecution().getGeneral().getTerminateDriverAfterTestCase());

        template.invokeMethod(GENERATED_TEST_CASE_SCRIPT_METHOD_NAME, new Object[] { scriptFile, generateRequest });

        scriptFolder.refreshLocal(IFolder.DEPTH_ONE, null);
        return scriptFile;
    }

    /**
     * Unlike the other generators, this sets no driver-quit flag and takes its script from the
     * passed test case rather than the execution.
     */
    public File generateRecordPlaybackScriptFile(IFolder scriptFolder, RecordPlaybackTestCaseEntity testCase)
            throws IOException, CoreException, ReflectiveOperationException, ExecutionException {
        File scriptFile = createScriptFile(scriptFolder);
        GroovyObject template = getTemplateInstance(RECORD_PLAYBACK_CLASS_NAME);
        
        GenerateTestCaseScriptRequest generateRequest = new GenerateTestCaseScriptRequest();
        generateRequest.setWsVerificationScript(testCase.getScript());
        generateRequest.setExecutionSettingsFilePath(getExecutionSettingsFilePath());
        generateRequest.setTestCaseBinding(createTestCaseBinding());
        
        template.invokeMethod(GENERATED_TEST_CASE_SCRIPT_METHOD_NAME, new Object[] { scriptFile, generateRequest });

        scriptFolder.refreshLocal(IFolder.DEPTH_ONE, null);
        return scriptFile;
    }

    private GroovyObject getTemplateInstance(String templateClassName) throws ReflectiveOperationException {
        // A fresh template instance is created on every call, so templates hold no state between
        // generations.
        return (GroovyObject) Class.forName(templateClassName).getDeclaredConstructor().newInstance();
    }

    private String getExecutionSettingsFilePath() {
        ExecutionSettings executionSettings = testCaseExecution.getExecutionSettings();
        // The settings path is resolved against the current working directory and passed as an
        // absolute path string.
        return executionSettings.getSettingsFilePath().toAbsolutePath().toString();
    }

    private File createScriptFile(IFolder scriptFolder) throws IOException {
        return GeneratedScriptFileHelper.createScriptFile(scriptFolder);
    }

    private File createTestCaseBindingFile(TestCaseBindingExecution testCaseBindingExecution)
            throws IOException {
        ExecutionSettings executionSettings = testCaseBindingExecution.getExecutionSettings();
        Path executionDir = executionSettings.getExecutionDirPath();
        // Thrown as an unchecked exception, so it is not declared and escapes past callers
        // expecting only IOException.
        if (executionDir == null) {
            throw new IllegalStateException("Execution directory path is not defined for test case binding execution");
        }

        // Fixed name inside the execution directory: creating the parent directories first, then
        // deleting and recreating the file, ensures each run starts from an empty file with no
        // lines left over from an earlier run.
        Path bindingFilePath = executionDir.resolve("testCaseBinding");
        Files.createDirectories(bindingFilePath.getParent());
        Files.deleteIfExists(bindingFilePath);
        Files.createFile(bindingFilePath);

        File bindingFile = bindingFilePath.toFile();
        List<TestCaseBinding> testCaseBindings = testCaseBindingExecution.getTestCaseBindings();

        // Writes one compact JSON object per line, skipping null bindings; a null or empty list
        // leaves an empty file that still exists and is still returned.
        if (testCaseBindings != null && !testCaseBindings.isEmpty()) {
            List<String> bindingLines = new ArrayList<>();
            for (TestCaseBinding binding : testCaseBindings) {
                if (binding != null) {
                    bindingLines.add(JsonUtil.toJson(binding, false));
                }
            }
            if (!bindingLines.isEmpty()) {
                FileUtils.writeLines(bindingFile, "UTF-8", bindingLines);
            }
        }

        return bindingFile;
    }

    /**
     * Returns Groovy source text for a TestCaseBinding constructor call, which the template embeds
     * in the generated script.
     */
    private String createTestCaseBinding() {
        TestCaseEntity testCase = testCaseExecution.getTestCase();
        
        // Separators are normalized to '/', so on Windows a path such as Test Cases\Login becomes
        // Test Cases/Login.
        String testCaseId = testCase.getRelativePathForUI().replace(File.separator, "/");
        // Only these two entity types get a full variable map and a masked-name set; all others
        // fall through to the two-argument form below.
        if (testCase instanceof WSVerificationTestCaseEntity || testCase instanceof RecordPlaybackTestCaseEntity) {
            List<VariableEntity> variables = testCase.getVariables();
            List<String> maskedNames = new ArrayList<>();
            StringBuilder variableMap = new StringBuilder("[");
            if (variables.size() > 0) {
                for (int i = 0; i < variables.size(); i++) {
                    if (i >= 1) {
                        variableMap.append(", ");
                    }
                    VariableEntity variable = variables.get(i);
                    // Names are quoted by groovyString, but default values are inserted unquoted
                    // as raw Groovy code; for variables a (default 1) and b (default 'x') the map
                    // reads [<a>: 1, <b>: 'x'], with each name in groovyString's quoted form.
                    variableMap.append(String.format("%s: %s", groovyString(variable.getName()), variable.getDefaultValue()));
                    if (variable.isMasked()) {
                        maskedNames.add(variable.getName());
                    }
                }
            } else {
                // With no variables the text becomes [:], Groovy's empty map literal; a bare []
                // would be an empty list.
                variableMap.append(":");
            }
            variableMap.append("]");
            // Masked names are quoted the same way and joined with ", "; with none masked the
            // final text contains [] as Set, an empty set.
            String maskedNamesStr = maskedNames.stream()
                    .map(GenerateTestCaseScriptRequest::groovyString)
                    .collect(Collectors.joining(", "));
            // The normalized test case id fills both of the first two constructor arguments.
            return String.format("new TestCaseBinding(%s, %s, %s, [%s] as Set)", groovyString(testCaseId), groovyString(testCaseId), variableMap, maskedNamesStr);
        }
        
        // Other test case types get only the id and an empty variable map.
        return String.format("new TestCaseBinding(%s, [:])", groovyString(testCaseId));
    }
}
