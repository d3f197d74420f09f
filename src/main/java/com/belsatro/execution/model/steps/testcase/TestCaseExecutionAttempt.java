/*
 * One run of a test case, optionally with a data binding, that collects the log records reported
 * during the run and the result set when it ends. The records sit in a copy-on-write list and the
 * result in a volatile field, so updates made on one thread are visible to readers on another.
 * Termination fills in what a run cut short left open.
 */
package com.belsatro.execution.model.steps.testcase;

import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.logrecord.LogRecord;
import com.belsatro.execution.model.steps.EntityExecution;
import com.kms.katalon.core.testcase.TestCaseBinding;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class TestCaseExecutionAttempt extends EntityExecution {

    private final TestCaseBinding testCaseBinding;

    private final List<LogRecord> logRecords = new CopyOnWriteArrayList<>();

    private volatile ExecutionTestResult testResult;

    /**
     * Package-private, so only code in this package creates attempts, as both test case execution
     * kinds do.
     */
    TestCaseExecutionAttempt(String entityId, String name, TestCaseBinding testCaseBinding) {
        super(entityId, name);
        this.testCaseBinding = testCaseBinding;
    }

    public TestCaseBinding getTestCaseBinding() {
        return testCaseBinding;
    }

    public List<LogRecord> getLogRecords() {
        return Collections.unmodifiableList(logRecords);
    }

    public void addLogRecord(LogRecord logRecord) {
        logRecords.add(logRecord);
    }

    public void setTestResult(ExecutionTestResult testResult) {
        this.testResult = testResult;
    }

    @Override
    public Optional<ExecutionTestResult> getTestResult() {
        // Empty until setTestResult or terminate sets a result.
        return Optional.ofNullable(testResult);
    }

    /** Terminated before its end: INCOMPLETE, and so are its unfinished log records. */
    @Override
    protected void terminate() {
        // A result set earlier is kept, so an attempt that already ended PASSED or FAILED keeps
        // that result.
        if (testResult == null) {
            testResult = ExecutionTestResult.INCOMPLETE;
        }
        // One timestamp for every record closed here, so they share an end time.
        long now = System.currentTimeMillis();
        for (LogRecord logRecord : logRecords) {
            if (!logRecord.isFinished()) {
                logRecord.finish(ExecutionTestResult.INCOMPLETE, "Execution terminated", now);
            }
        }
        // The parent's termination runs only after the result and the records are settled.
        super.terminate();
    }
}
