// Stand-in for the host's test suite collection (Test Suites/<name>.tsc properties file).
package com.kms.katalon.entity.testsuite;

import com.kms.katalon.controller.TestSuiteController;
import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class TestSuiteCollectionEntity extends FileEntity {
    private final Properties tsc;
    private final List<TestSuiteRunConfiguration> rows = new ArrayList<>();

    public enum ExecutionMode {
        SEQUENTIAL, PARALLEL
    }

    public TestSuiteCollectionEntity(ProjectEntity project, String id, File file, Properties tsc) {
        super(project, id, file, tsc.getProperty("description", ""));
        this.tsc = tsc;
        for (String row : tsc.getProperty("testSuites", "").split(";")) {
            String[] parts = row.split("\\|");
            TestSuiteEntity suite = TestSuiteController.getInstance().getTestSuiteByDisplayId(parts[0].trim(), project);
            if (suite != null) {
                rows.add(new TestSuiteRunConfiguration(suite, new RunConfigurationDescription(
                        parts.length > 1 ? parts[1].trim() : "Chrome", parts.length > 2 ? parts[2].trim() : "default")));
            }
        }
    }

    public List<TestSuiteRunConfiguration> getTestSuiteRunConfigurations() { return rows; }

    public ExecutionMode getExecutionMode() {
        return ExecutionMode.valueOf(tsc.getProperty("executionMode", "SEQUENTIAL").trim().toUpperCase(Locale.ROOT));
    }

    public int getMaxConcurrentInstances() {
        return Integer.parseInt(tsc.getProperty("maxConcurrentInstances", "1").trim());
    }

    public int getDelayBetweenInstances() {
        return Integer.parseInt(tsc.getProperty("delayBetweenInstances", "0").trim());
    }
}
