// Stand-in for the host's project test case settings.
package com.kms.katalon.execution.setting;

import com.kms.katalon.core.model.FailureHandling;

public class TestCaseSettingStore {
    public TestCaseSettingStore(String projectFolderLocation) {
    }

    public FailureHandling getDefaultFailureHandling() { return FailureHandling.STOP_ON_FAILURE; }
}
