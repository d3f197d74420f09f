package com.belsatro.execution.services.templates

import static com.belsatro.execution.services.templates.GenerateTestCaseScriptRequest.groovyString
import static com.belsatro.execution.services.templates.GenerateTestCaseScriptRequest.scriptHeader

class FeatureFileScriptTemplate {

    void generateTestCaseScriptFile(File scriptFile, GenerateTestCaseScriptRequest request) {
        def feature = request.featureFile
        String run = "TestCaseMain.runFeatureFile(${groovyString(feature.idForDisplay)}, ${groovyString(feature.location)})"
        scriptFile.setText(scriptHeader(request.executionSettingsFilePath) + run + '\n', 'UTF-8')
    }
}
