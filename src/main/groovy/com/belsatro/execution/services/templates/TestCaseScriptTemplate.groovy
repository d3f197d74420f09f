package com.belsatro.execution.services.templates

import static com.belsatro.execution.services.templates.GenerateTestCaseScriptRequest.groovyString
import static com.belsatro.execution.services.templates.GenerateTestCaseScriptRequest.scriptHeader

class TestCaseScriptTemplate {

    void generateTestCaseScriptFile(File scriptFile, GenerateTestCaseScriptRequest request) {
        String id = groovyString(request.testCaseId)
        String run
        if (request.testCaseBindingFilePath != null) {
            run = "TestCaseMain.runTestCaseBindingFile(${id}, ${groovyString(request.testCaseBindingFilePath)})"
        } else if (request.rawScript != null) {
            run = "TestCaseMain.runTestCaseRawScript(${groovyString(request.rawScript)}, ${id}, ${request.testCaseBinding ?: 'null'})"
        } else {
            run = "TestCaseMain.runTestCase(${id}, ${request.testCaseBinding ?: 'null'})"
        }
        scriptFile.setText(scriptHeader(request.executionSettingsFilePath) + run + '\n', 'UTF-8')
    }
}
