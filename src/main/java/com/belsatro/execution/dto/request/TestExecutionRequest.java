/*
 * Describes one run request: the entity to execute plus optional capability, profile, driver
 * configuration, overrides and event settings, assembled through the nested builder. Launch mode
 * and running mode default to RUN and GUI, and every other field starts null. The builder writes
 * straight into a single request instance and build returns that same instance, so calling a
 * builder setter after build changes the request already returned.
 */
package com.belsatro.execution.dto.request;

import com.belsatro.capability.model.ICapabilitySetting;
import com.kms.katalon.core.model.RunningMode;
import com.kms.katalon.entity.IExecutableEntity;
import com.kms.katalon.entity.global.ExecutionProfileEntity;

public class TestExecutionRequest {

    private IExecutableEntity entity;

    private ICapabilitySetting capability;

    /**
     * The default holds only if the builder never sets it; passing null to the builder replaces it
     * with null.
     */
    private LaunchMode launchMode = LaunchMode.RUN;

    private RunningMode runningMode = RunningMode.GUI;

    private ExecutionProfileEntity executionProfile;

    private DriverConfiguration driverConfiguration;

    private String executionSessionId;

    private KREOverridingConfiguration kreOverridingConfiguration;

    private ExecutionEventConfiguration eventConfiguration;

    private String recordPlaybackCapturedTestObjectsFilePath;

    public static Builder builder() {
        return new Builder();
    }

    public IExecutableEntity getEntity() { return entity; }

    public ICapabilitySetting getCapability() { return capability; }

    /**
     * This is the request's only setter, so the capability can still be replaced after build; the
     * other fields change only through a builder that is still held.
     */
    public void setCapability(ICapabilitySetting capability) { this.capability = capability; }

    public LaunchMode getLaunchMode() { return launchMode; }

    public RunningMode getRunningMode() { return runningMode; }

    public ExecutionProfileEntity getExecutionProfile() { return executionProfile; }

    public DriverConfiguration getDriverConfiguration() { return driverConfiguration; }

    public String getExecutionSessionId() { return executionSessionId; }

    public KREOverridingConfiguration getKreOverridingConfiguration() { return kreOverridingConfiguration; }

    public ExecutionEventConfiguration getEventConfiguration() { return eventConfiguration; }

    public String getRecordPlaybackCapturedTestObjectsFilePath() { return recordPlaybackCapturedTestObjectsFilePath; }

    public static final class Builder {
        /**
         * One request per builder, created up front; each setter writes into it and returns this
         * for chaining.
         */
        private final TestExecutionRequest request = new TestExecutionRequest();

        public Builder entity(IExecutableEntity v) { request.entity = v; return this; }

        public Builder capability(ICapabilitySetting v) { request.capability = v; return this; }

        public Builder launchMode(LaunchMode v) { request.launchMode = v; return this; }

        public Builder runningMode(RunningMode v) { request.runningMode = v; return this; }

        public Builder executionProfile(ExecutionProfileEntity v) { request.executionProfile = v; return this; }

        public Builder driverConfiguration(DriverConfiguration v) { request.driverConfiguration = v; return this; }

        public Builder executionSessionId(String v) { request.executionSessionId = v; return this; }

        public Builder kreOverridingConfiguration(KREOverridingConfiguration v) {
            request.kreOverridingConfiguration = v;
            return this;
        }

        public Builder eventConfiguration(ExecutionEventConfiguration v) {
            request.eventConfiguration = v;
            return this;
        }

        public Builder recordPlaybackCapturedTestObjectsFilePath(String v) {
            request.recordPlaybackCapturedTestObjectsFilePath = v;
            return this;
        }

        /**
         * Returns the builder's own instance with no copy and no validation, so a request with a
         * null entity is built as is.
         */
        public TestExecutionRequest build() {
            return request;
        }
    }
}
