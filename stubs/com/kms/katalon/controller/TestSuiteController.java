// Stand-in for the host's test suite lookup.
package com.kms.katalon.controller;

import com.kms.katalon.core.setting.PropertySettingStoreUtil;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.testsuite.TestSuiteEntity;
import java.io.File;

public class TestSuiteController {
    public static TestSuiteController getInstance() { return new TestSuiteController(); }

    public TestSuiteEntity getTestSuiteByDisplayId(String id, ProjectEntity project) {
        File file = new File(project.getFolderLocation(), id + ".ts");
        return file.isFile() ? new TestSuiteEntity(project, id, file, PropertySettingStoreUtil.load(file)) : null;
    }
}
