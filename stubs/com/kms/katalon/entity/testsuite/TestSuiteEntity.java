// Stand-in for the host's test suite (Test Suites/<name>.ts properties file).
package com.kms.katalon.entity.testsuite;

import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class TestSuiteEntity extends FileEntity {
    private final Properties ts;

    public TestSuiteEntity(ProjectEntity project, String id, File file, Properties ts) {
        super(project, id, file, ts.getProperty("description", ""));
        this.ts = ts;
    }

    public List<String> getTestCaseIds() {
        return Arrays.stream(ts.getProperty("testCases", "").split(",")).map(String::trim)
                .filter(s -> !s.isEmpty()).toList();
    }

    public int getNumberOfRerun() { return Integer.parseInt(ts.getProperty("numberOfRerun", "0").trim()); }

    public boolean isRerunImmediately() { return Boolean.parseBoolean(ts.getProperty("rerunImmediately")); }

    public boolean isRerunFailedTestCasesOnly() {
        return Boolean.parseBoolean(ts.getProperty("rerunFailedTestCasesOnly"));
    }

    public boolean isRerunFailedTestCasesAndTestDataOnly() { return false; }
}
