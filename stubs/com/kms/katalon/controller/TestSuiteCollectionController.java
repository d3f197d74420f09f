// Stand-in for the host's test suite collection lookup.
package com.kms.katalon.controller;

import com.kms.katalon.core.setting.PropertySettingStoreUtil;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.testsuite.TestSuiteCollectionEntity;
import java.io.File;

public class TestSuiteCollectionController {
    public static TestSuiteCollectionController getInstance() { return new TestSuiteCollectionController(); }

    public TestSuiteCollectionEntity getTestSuiteCollectionByDisplayId(String id, ProjectEntity project) {
        File file = new File(project.getFolderLocation(), id + ".tsc");
        return file.isFile() ? new TestSuiteCollectionEntity(project, id, file, PropertySettingStoreUtil.load(file))
                : null;
    }
}
