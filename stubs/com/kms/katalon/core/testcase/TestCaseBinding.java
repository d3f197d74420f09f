// Stand-in for the host's test case id plus variable bindings.
package com.kms.katalon.core.testcase;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class TestCaseBinding implements Serializable {
    private final String testCaseName;
    private final String testCaseId;
    private final Map<String, Object> bindedValues;
    private final Set<String> maskedVariables;

    public TestCaseBinding(String testCaseId, Map<String, Object> bindedValues) {
        this(testCaseId, testCaseId, bindedValues, Set.of());
    }

    public TestCaseBinding(String testCaseName, String testCaseId, Map<String, Object> bindedValues,
            Set<String> maskedVariables) {
        this.testCaseName = testCaseName;
        this.testCaseId = testCaseId;
        this.bindedValues = bindedValues;
        this.maskedVariables = maskedVariables;
    }

    public String getTestCaseName() { return testCaseName; }

    public String getTestCaseId() { return testCaseId; }

    public Map<String, Object> getBindedValues() { return bindedValues; }
}
