// Stand-in for the host's test case lookup.
package com.kms.katalon.controller;

import com.kms.katalon.core.setting.PropertySettingStoreUtil;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.testcase.RecordPlaybackTestCaseEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;
import java.io.File;
import java.util.Properties;

public class TestCaseController {
    private static final String PREFIX = "Test Cases/";

    public static TestCaseController getInstance() { return new TestCaseController(); }

    public TestCaseEntity getTestCaseByDisplayId(String id) {
        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        String dir = project.getFolderLocation();
        if (!id.startsWith(PREFIX) || !new File(dir, "Scripts/" + id.substring(PREFIX.length())).isDirectory()) {
            return null;
        }
        Properties tc = PropertySettingStoreUtil.load(new File(dir, id + ".tc"));
        return Boolean.parseBoolean(tc.getProperty("recorded")) ? new RecordPlaybackTestCaseEntity(project, id, tc)
                : new TestCaseEntity(project, id, tc);
    }

    public boolean isNotUsingDataBinding(TestCaseEntity testCase) { return testCase.getDataFile() == null; }
}
