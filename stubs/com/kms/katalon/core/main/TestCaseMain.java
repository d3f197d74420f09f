// Stand-in for the host's test runtime, run by the generated script in the launched JVM.
package com.kms.katalon.core.main;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.controller.TestCaseController;
import com.kms.katalon.core.testcase.TestCaseBinding;
import com.kms.katalon.core.util.internal.JsonUtil;
import com.kms.katalon.entity.testcase.TestCaseEntity;
import com.kms.katalon.entity.variable.VariableEntity;
import groovy.lang.GroovyShell;
import io.cucumber.core.cli.Main;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.FileUtils;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.CompilerConfiguration;

public final class TestCaseMain {
    private static File projectDir;
    private static Path logFile;
    private static Writer socket;
    private static String suiteStatus = "PASSED";

    private interface Body {
        void run(GroovyShell shell, TestCaseEntity testCase) throws Throwable;
    }

    public static void beforeStart(String settingsFilePath) {
        try {
            JsonObject settings = JsonParser.parseString(Files.readString(Path.of(settingsFilePath))).getAsJsonObject();
            projectDir = new File(settings.get("projectDir").getAsString());
            ProjectController.getInstance().openProject(projectDir.getPath());
            logFile = Path.of(settings.getAsJsonObject("execution").getAsJsonObject("general")
                    .getAsJsonObject("report").get("reportFolder").getAsString(), "execution0.log");
            JsonObject host = settings.getAsJsonObject("host");
            socket = new OutputStreamWriter(new Socket(host.get("hostAddress").getAsString(),
                    host.get("hostPort").getAsInt()).getOutputStream(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.err.println("TestCaseMain.beforeStart: " + e);
        }
    }

    public static void runTestCase(String testCaseId, TestCaseBinding binding) {
        execute(testCaseId, binding, (shell, testCase) -> {
            File script = testCase == null ? null : testCase.getScriptFile();
            if (script == null) {
                throw new FileNotFoundException("No script for " + testCaseId);
            }
            shell.evaluate(script);
        });
    }

    public static void runTestCaseBindingFile(String testCaseId, String bindingFilePath) {
        try {
            for (String line : Files.readAllLines(Path.of(bindingFilePath))) {
                if (!line.isBlank()) {
                    runTestCase(testCaseId, new Gson().fromJson(line, TestCaseBinding.class));
                }
            }
        } catch (Exception e) {
            execute(testCaseId, null, (shell, testCase) -> {
                throw e;
            });
        }
    }

    public static void runTestCaseRawScript(String rawScript, String testCaseId, TestCaseBinding binding) {
        execute(testCaseId, binding, (shell, testCase) -> shell.evaluate(rawScript));
    }

    public static void runWSVerificationScript(TestCaseBinding binding, String script) {
        execute(binding.getTestCaseId(), binding, (shell, testCase) -> shell.evaluate(script));
    }

    public static void runFeatureFile(String featureFileId, String featureFileLocation) {
        execute(featureFileId, null, (shell, testCase) -> {
            File source = new File(projectDir, "Include/scripts/groovy");
            File glue = Files.createTempDirectory("glue").toFile();
            List<String> args = new ArrayList<>(List.of("--monochrome", "--plugin", "summary"));
            try (URLClassLoader loader = new URLClassLoader(new URL[] { glue.toURI().toURL() },
                    TestCaseMain.class.getClassLoader())) {
                if (source.isDirectory()) {
                    CompilerConfiguration config = new CompilerConfiguration();
                    config.setTargetDirectory(glue);
                    CompilationUnit unit = new CompilationUnit(config);
                    unit.addSources(FileUtils.listFiles(source, new String[] { "groovy" }, true).toArray(File[]::new));
                    unit.compile();
                    for (File pkg : glue.listFiles(File::isDirectory)) {
                        args.addAll(List.of("--glue", pkg.getName()));
                    }
                }
                args.add(featureFileLocation);
                byte exitStatus = Main.run(args.toArray(String[]::new), loader);
                if (exitStatus != 0) {
                    throw new AssertionError("Cucumber exited with status " + exitStatus);
                }
            } finally {
                FileUtils.deleteQuietly(glue);
            }
        });
    }

    public static void startTestSuite(String testSuiteId) {
        suiteStatus = "PASSED";
        emit("START", "SUITE", testSuiteId, null, null);
    }

    public static void endTestSuite(String testSuiteId) { emit("END", "SUITE", testSuiteId, suiteStatus, null); }

    private static void execute(String id, TestCaseBinding binding, Body body) {
        emit("START", "TEST_CASE", id, null, null);
        String status = "PASSED";
        String message = null;
        try {
            TestCaseEntity testCase = TestCaseController.getInstance().getTestCaseByDisplayId(id);
            GroovyShell shell = new GroovyShell();
            for (VariableEntity v : testCase != null ? testCase.getVariables() : List.<VariableEntity>of()) {
                shell.setVariable(v.getName(), shell.evaluate(v.getDefaultValue()));
            }
            if (binding != null && binding.getBindedValues() != null) {
                binding.getBindedValues().forEach(shell::setVariable);
            }
            body.run(shell, testCase);
        } catch (Throwable e) {
            status = e instanceof AssertionError ? "FAILED" : "ERROR";
            message = e.getMessage() != null ? e.getMessage() : e.toString();
            e.printStackTrace();
        }
        if (!"FAILED".equals(suiteStatus) && !"PASSED".equals(status)) {
            suiteStatus = status;
        }
        emit("END", "TEST_CASE", id, status, message);
    }

    private static synchronized void emit(String event, String type, String id, String status, String message) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("event", event);
        record.put("type", type);
        record.put("id", id);
        record.put("name", id.substring(id.lastIndexOf('/') + 1));
        record.put("status", status);
        record.put("message", message);
        record.put("time", System.currentTimeMillis());
        String line = JsonUtil.toJson(record, false) + "\n";
        try {
            if (logFile != null) {
                Files.writeString(logFile, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            if (socket != null) {
                socket.write(line);
                socket.flush();
            }
        } catch (Exception e) {
            System.err.println("TestCaseMain: cannot report " + line + e);
        }
    }
}
