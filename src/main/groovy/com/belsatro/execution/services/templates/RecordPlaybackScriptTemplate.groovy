package com.belsatro.execution.services.templates

import static com.belsatro.execution.services.templates.GenerateTestCaseScriptRequest.groovyString
import static com.belsatro.execution.services.templates.GenerateTestCaseScriptRequest.scriptHeader

class RecordPlaybackScriptTemplate {

    void generateTestCaseScriptFile(File scriptFile, GenerateTestCaseScriptRequest request) {
        String run = "TestCaseMain.runWSVerificationScript(${request.testCaseBinding ?: 'null'}, ${groovyString(request.wsVerificationScript)})"
        scriptFile.setText(scriptHeader(request.executionSettingsFilePath) + run + '\n', 'UTF-8')
    }
}
