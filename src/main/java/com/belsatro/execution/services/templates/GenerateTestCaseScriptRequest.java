/*
 * Fields are plain bean properties, set and read without checks or defaults. quitDriversAfterRun
 * is a Boolean, so unlike a primitive it can also be null. The static helpers need no instance and
 * are also used by the suite planner.
 */
package com.belsatro.execution.services.templates;

import com.kms.katalon.entity.file.SystemFileEntity;

// Input of the Groovy script templates, plus the helpers shared by every generated script.
public class GenerateTestCaseScriptRequest {

    private String testCaseId;

    private String executionSettingsFilePath;

    private String testCaseBinding;

    private Boolean quitDriversAfterRun;

    private String rawScript;

    private String testCaseBindingFilePath;

    private SystemFileEntity featureFile;

    private String wsVerificationScript;

    /** A Groovy single-quoted string literal holding {@code value}. */
    public static String groovyString(String value) {
        // Null becomes the bare Groovy null literal, not the quoted text 'null'.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first, so the backslashes added by the later escapes are not
        // doubled again. For example, the text it's becomes 'it\'s', and a line break becomes \n
        // inside the quotes, keeping the literal on one line.
        return "'" + value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\r", "\\r")
                .replace("\n", "\\n") + "'";
    }

    /** Imports and engine start every generated script begins with. */
    public static String scriptHeader(String executionSettingsFilePath) {
        // The settings path goes through groovyString, so backslashes in it survive. beforeStart
        // is the first call the script makes after the two imports.
        return "import com.kms.katalon.core.main.TestCaseMain\n"
                + "import com.kms.katalon.core.testcase.TestCaseBinding\n\n"
                + "TestCaseMain.beforeStart(" + groovyString(executionSettingsFilePath) + ")\n";
    }

    public String getTestCaseId() {
        return testCaseId;
    }

    public void setTestCaseId(String testCaseId) {
        this.testCaseId = testCaseId;
    }

    public String getExecutionSettingsFilePath() {
        return executionSettingsFilePath;
    }

    public void setExecutionSettingsFilePath(String executionSettingsFilePath) {
        this.executionSettingsFilePath = executionSettingsFilePath;
    }

    public String getTestCaseBinding() {
        return testCaseBinding;
    }

    public void setTestCaseBinding(String testCaseBinding) {
        this.testCaseBinding = testCaseBinding;
    }

    public Boolean getQuitDriversAfterRun() {
        return quitDriversAfterRun;
    }

    public void setQuitDriversAfterRun(Boolean quitDriversAfterRun) {
        this.quitDriversAfterRun = quitDriversAfterRun;
    }

    public String getRawScript() {
        return rawScript;
    }

    public void setRawScript(String rawScript) {
        this.rawScript = rawScript;
    }

    public String getTestCaseBindingFilePath() {
        return testCaseBindingFilePath;
    }

    public void setTestCaseBindingFilePath(String testCaseBindingFilePath) {
        this.testCaseBindingFilePath = testCaseBindingFilePath;
    }

    public SystemFileEntity getFeatureFile() {
        return featureFile;
    }

    public void setFeatureFile(SystemFileEntity featureFile) {
        this.featureFile = featureFile;
    }

    public String getWsVerificationScript() {
        return wsVerificationScript;
    }

    public void setWsVerificationScript(String wsVerificationScript) {
        this.wsVerificationScript = wsVerificationScript;
    }
}
