/*
 * The five outcomes that a test, suite or collection result can take.
 */
package com.belsatro.execution.model;

public enum ExecutionTestResult {
    PASSED,
    FAILED,
    ERROR,
    INCOMPLETE,
    SKIPPED
}
