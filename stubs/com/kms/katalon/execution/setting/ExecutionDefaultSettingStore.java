// Stand-in for the host's application execution defaults.
package com.kms.katalon.execution.setting;

public class ExecutionDefaultSettingStore {
    public static ExecutionDefaultSettingStore getStore() { return new ExecutionDefaultSettingStore(); }

    public boolean getDefaultSmartWaitMode() { return true; }

    public boolean getEnhancedWaitingEnabled() { return false; }

    public boolean getDefaultSmartLocatorEnabled() { return false; }

    public Boolean getLogTestSteps() { return Boolean.TRUE; }

    public Boolean getHideHostName() { return Boolean.FALSE; }

    public boolean isAutoApplyNeighborXpathsEnabled() { return false; }

    public boolean isPostTestCaseExecQuitDriver() { return false; }

    public boolean isPostTestSuiteExecQuitDriver() { return true; }
}
