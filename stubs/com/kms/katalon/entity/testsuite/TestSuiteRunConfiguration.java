// Stand-in for the host's test suite collection row (suite + run configuration).
package com.kms.katalon.entity.testsuite;

public class TestSuiteRunConfiguration {
    private final TestSuiteEntity testSuiteEntity;
    private final RunConfigurationDescription configuration;

    public TestSuiteRunConfiguration(TestSuiteEntity testSuiteEntity, RunConfigurationDescription configuration) {
        this.testSuiteEntity = testSuiteEntity;
        this.configuration = configuration;
    }

    /**
     * Always true in this stub, so every collection row counts as enabled; in Katalon, a row's Run
     * checkbox in the test suite collection can switch that row off.
     */
    public boolean isRunEnabled() { return true; }

    public TestSuiteEntity getTestSuiteEntity() { return testSuiteEntity; }

    public RunConfigurationDescription getConfiguration() { return configuration; }
}
