// Stand-in for the host's report settings.
package com.kms.katalon.execution.setting;

import com.kms.katalon.core.setting.ReportSettings;

public class ReportSettingStore {
    public static ReportSettingStore getStore() { return new ReportSettingStore(); }

    public boolean useGenerateConsoleLog() { return false; }

    public ReportSettings getSettings() { return new ReportSettings(); }

    public boolean useGenerateHTML() { return true; }
}
