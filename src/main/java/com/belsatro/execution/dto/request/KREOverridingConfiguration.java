/*
 * A mutable bag of per-run overrides, filled through setters. Delay, failure limit and execution
 * UUID are exposed as Optional, so a caller can tell "not given" from a value. The other getters
 * return the raw field, which is null when never set. Nothing checks ranges: a zero or negative
 * delay or limit is stored exactly as given.
 */
package com.belsatro.execution.dto.request;

import com.belsatro.capability.model.ICapabilitySetting;
import com.kms.katalon.entity.global.ExecutionProfileEntity;
import com.kms.katalon.execution.entity.DefaultRerunSetting;
import com.kms.katalon.execution.entity.ReportLocationSetting;

import java.util.Map;
import java.util.Optional;

/** Command-line (KRE) overrides of a run; unset values are null / empty. */
public class KREOverridingConfiguration {

    /**
     * Boxed, so null can mean "not overridden"; Optional.ofNullable in the getter maps that null
     * to empty.
     */
    private Integer delayBetweenInstances;

    private Integer maxFailedTests;

    private String executionUUID;

    private String testSuiteColQuery;

    private ExecutionProfileEntity executionProfile;

    /**
     * Accepts any ICapabilitySetting implementation, such as a standard or a custom capability.
     */
    private ICapabilitySetting capability;

    private DefaultRerunSetting rerunSetting;

    private ReportLocationSetting reportLocationSetting;

    /**
     * Stored by reference: the getter returns the same map the setter received, so later changes
     * to that map show through.
     */
    private Map<String, String> additionalInfo;

    public Optional<Integer> getDelayBetweenInstances() { return Optional.ofNullable(delayBetweenInstances); }

    public void setDelayBetweenInstances(Integer value) { this.delayBetweenInstances = value; }

    public Optional<Integer> getMaxFailedTests() { return Optional.ofNullable(maxFailedTests); }

    public void setMaxFailedTests(Integer value) { this.maxFailedTests = value; }

    public Optional<String> getExecutionUUID() { return Optional.ofNullable(executionUUID); }

    public void setExecutionUUID(String value) { this.executionUUID = value; }

    public String getTestSuiteColQuery() { return testSuiteColQuery; }

    public void setTestSuiteColQuery(String value) { this.testSuiteColQuery = value; }

    public ExecutionProfileEntity getExecutionProfile() { return executionProfile; }

    public void setExecutionProfile(ExecutionProfileEntity value) { this.executionProfile = value; }

    public ICapabilitySetting getCapability() { return capability; }

    public void setCapability(ICapabilitySetting value) { this.capability = value; }

    public DefaultRerunSetting getRerunSetting() { return rerunSetting; }

    public void setRerunSetting(DefaultRerunSetting value) { this.rerunSetting = value; }

    public ReportLocationSetting getReportLocationSetting() { return reportLocationSetting; }

    public void setReportLocationSetting(ReportLocationSetting value) { this.reportLocationSetting = value; }

    public Map<String, String> getAdditionalInfo() { return additionalInfo; }

    public void setAdditionalInfo(Map<String, String> value) { this.additionalInfo = value; }
}
