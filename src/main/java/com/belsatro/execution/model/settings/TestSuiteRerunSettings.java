/*
 * An immutable rerun policy made of a retry strategy and a maximum retry count.
 */
package com.belsatro.execution.model.settings;

public class TestSuiteRerunSettings {

    public enum RetryStrategy {
        IMMEDIATELY,
        ALL_EXECUTIONS,
        FAILED_EXECUTIONS
    }

    private final RetryStrategy retryStrategy;

    /**
     * Stored as given; the constructor does not reject zero or negative counts.
     */
    private final int maxRetryCount;

    public TestSuiteRerunSettings(RetryStrategy retryStrategy, int maxRetryCount) {
        this.retryStrategy = retryStrategy;
        this.maxRetryCount = maxRetryCount;
    }

    public RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }
}
