// Stand-in for the host's command-line override of the test suite retry policy.
package com.kms.katalon.execution.entity;

public class DefaultRerunSetting {
    private final boolean overrideRemainingRerunTimes;
    private final int remainingRerunTimes;
    private final boolean overrideRerunImmediately;
    private final boolean rerunImmediately;
    private final boolean rerunFailedTestCasesOnly;

    public DefaultRerunSetting(boolean overrideRemainingRerunTimes, int remainingRerunTimes,
            boolean overrideRerunImmediately, boolean rerunImmediately, boolean rerunFailedTestCasesOnly) {
        this.overrideRemainingRerunTimes = overrideRemainingRerunTimes;
        this.remainingRerunTimes = remainingRerunTimes;
        this.overrideRerunImmediately = overrideRerunImmediately;
        this.rerunImmediately = rerunImmediately;
        this.rerunFailedTestCasesOnly = rerunFailedTestCasesOnly;
    }

    public boolean isOverrideRemainingRerunTimes() { return overrideRemainingRerunTimes; }

    public int getRemainingRerunTimes() { return remainingRerunTimes; }

    public boolean isOverrideRerunImmediately() { return overrideRerunImmediately; }

    public boolean isRerunImmediately() { return rerunImmediately; }

    public boolean isRerunFailedTestCasesOnly() { return rerunFailedTestCasesOnly; }

    public boolean isRerunFailedTestCasesAndTestDataOnly() { return false; }
}
