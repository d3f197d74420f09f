// Stand-in for the host's recorded test case.
package com.kms.katalon.entity.testcase;

import com.kms.katalon.entity.project.ProjectEntity;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;

public class RecordPlaybackTestCaseEntity extends TestCaseEntity {
    public RecordPlaybackTestCaseEntity(ProjectEntity project, String id, Properties tc) { super(project, id, tc); }

    public String getScript() {
        try {
            return getScriptFile() == null ? "" : Files.readString(getScriptFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
