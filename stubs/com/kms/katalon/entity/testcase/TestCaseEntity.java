// Stand-in for the host's Groovy test case (Scripts/<path>/*.groovy plus an optional <id>.tc properties file).
package com.kms.katalon.entity.testcase;

import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.variable.VariableEntity;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class TestCaseEntity extends FileEntity {
    private final List<VariableEntity> variables;
    private final String dataFile;

    public TestCaseEntity(ProjectEntity project, String id, Properties tc) {
        super(project, id, new File(project.getFolderLocation(), id + ".tc"), tc.getProperty("description", ""));
        variables = Arrays.stream(tc.getProperty("variables", "").split(",")).map(String::trim)
                .filter(n -> !n.isEmpty())
                .map(n -> new VariableEntity(n, tc.getProperty(n + ".value", "null"),
                        Boolean.parseBoolean(tc.getProperty(n + ".masked"))))
                .toList();
        dataFile = tc.getProperty("dataFile");
    }

    public String getRelativePathForUI() { return getIdForDisplay(); }

    public List<VariableEntity> getVariables() { return variables; }

    public String getDataFile() { return dataFile; }

    // The first .groovy file (by name) in Scripts/<path after "Test Cases/">, or null.
    public File getScriptFile() {
        File[] scripts = new File(getProject().getFolderLocation(),
                "Scripts/" + getIdForDisplay().substring("Test Cases/".length()))
                .listFiles((dir, name) -> name.endsWith(".groovy"));
        return scripts == null ? null : Arrays.stream(scripts).sorted().findFirst().orElse(null);
    }
}
