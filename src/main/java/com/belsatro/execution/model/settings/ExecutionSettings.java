/*
 * Carries everything needed to launch one execution: the entity to run, its capability, the launch
 * mode, folders, event configuration, JVM arguments, environment variables, the run configuration
 * and the rerun policy. It is a mutable holder with no validation; values are set one at a time
 * and read by the launch code. copyFrom derives a variant for another run from an existing object.
 * Nothing is deep-copied, so both objects share the same lists, maps and nested objects until one
 * of them is given a new reference.
 */
package com.belsatro.execution.model.settings;

import com.belsatro.capability.model.ICapabilitySetting;
import com.belsatro.execution.dto.request.ExecutionEventConfiguration;
import com.belsatro.execution.dto.request.LaunchMode;
import com.kms.katalon.entity.IExecutableEntity;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.IFile;

public class ExecutionSettings {

    private String executionSessionId;

    private IExecutableEntity executableEntity;

    private ICapabilitySetting capabilitySetting;

    private LaunchMode launchMode;

    private Path executionDirPath;

    private Path settingsFilePath;

    private ExecutionEventConfiguration eventConfiguration;

    /**
     * Starts as Optional.empty, so an object that was never given an override reads as empty
     * rather than null.
     */
    private Optional<String> overridingExecutionUUID = Optional.empty();

    private String executionUUID;

    private List<String> vmArgs;

    private Map<String, String> additionalInfo;

    private Map<String, String> environmentVariables;

    /**
     * Stays false unless it is set or copied from an object where it is true.
     */
    private boolean shouldCaptureOutputToFile;

    private RunConfigurationProperties runConfiguration;

    /**
     * Null means no rerun settings were given; this class supplies no default.
     */
    private TestSuiteRerunSettings testSuiteRerunSettings;

    private IFile scriptFile;

    /** A shallow copy: the caller replaces what differs (UUID, folders, run configuration, script). */
    public static ExecutionSettings copyFrom(ExecutionSettings original) {
        // The copy is built with the default constructor, so every field has to be assigned below.
        // A field added to the class must also be added here, or copies will silently lose its
        // value.
        ExecutionSettings copy = new ExecutionSettings();
        copy.executionSessionId = original.executionSessionId;
        copy.executableEntity = original.executableEntity;
        copy.capabilitySetting = original.capabilitySetting;
        copy.launchMode = original.launchMode;
        copy.executionDirPath = original.executionDirPath;
        copy.settingsFilePath = original.settingsFilePath;
        copy.eventConfiguration = original.eventConfiguration;
        // Optional is immutable, so sharing this one instance cannot couple the two objects.
        copy.overridingExecutionUUID = original.overridingExecutionUUID;
        copy.executionUUID = original.executionUUID;
        // vmArgs, additionalInfo, environmentVariables and runConfiguration are shared with the
        // original. Changing their contents through either object changes both, so give the copy
        // new instances before altering them.
        copy.vmArgs = original.vmArgs;
        copy.additionalInfo = original.additionalInfo;
        copy.environmentVariables = original.environmentVariables;
        copy.shouldCaptureOutputToFile = original.shouldCaptureOutputToFile;
        copy.runConfiguration = original.runConfiguration;
        copy.testSuiteRerunSettings = original.testSuiteRerunSettings;
        copy.scriptFile = original.scriptFile;
        return copy;
    }

    public String getExecutionSessionId() { return executionSessionId; }

    public void setExecutionSessionId(String v) { this.executionSessionId = v; }

    public IExecutableEntity getExecutableEntity() { return executableEntity; }

    public void setExecutableEntity(IExecutableEntity v) { this.executableEntity = v; }

    public ICapabilitySetting getCapabilitySetting() { return capabilitySetting; }

    public void setCapabilitySetting(ICapabilitySetting v) { this.capabilitySetting = v; }

    public LaunchMode getLaunchMode() { return launchMode; }

    public void setLaunchMode(LaunchMode v) { this.launchMode = v; }

    public Path getExecutionDirPath() { return executionDirPath; }

    public void setExecutionDirPath(Path v) { this.executionDirPath = v; }

    public Path getSettingsFilePath() { return settingsFilePath; }

    public void setSettingsFilePath(Path v) { this.settingsFilePath = v; }

    public ExecutionEventConfiguration getEventConfiguration() { return eventConfiguration; }

    public void setEventConfiguration(ExecutionEventConfiguration v) { this.eventConfiguration = v; }

    public Optional<String> getOverridingExecutionUUID() { return overridingExecutionUUID; }

    public void setOverridingExecutionUUID(Optional<String> v) { this.overridingExecutionUUID = v; }

    public String getExecutionUUID() { return executionUUID; }

    public void setExecutionUUID(String v) { this.executionUUID = v; }

    public List<String> getVmArgs() { return vmArgs; }

    public void setVmArgs(List<String> v) { this.vmArgs = v; }

    public Map<String, String> getAdditionalInfo() { return additionalInfo; }

    public void setAdditionalInfo(Map<String, String> v) { this.additionalInfo = v; }

    public Map<String, String> getEnvironmentVariables() { return environmentVariables; }

    public void setEnvironmentVariables(Map<String, String> v) { this.environmentVariables = v; }

    public boolean isShouldCaptureOutputToFile() { return shouldCaptureOutputToFile; }

    public void setShouldCaptureOutputToFile(boolean v) { this.shouldCaptureOutputToFile = v; }

    public RunConfigurationProperties getRunConfiguration() { return runConfiguration; }

    public void setRunConfiguration(RunConfigurationProperties v) { this.runConfiguration = v; }

    public TestSuiteRerunSettings getTestSuiteRerunSettings() { return testSuiteRerunSettings; }

    public void setTestSuiteRerunSettings(TestSuiteRerunSettings v) { this.testSuiteRerunSettings = v; }

    public IFile getScriptFile() { return scriptFile; }

    public void setScriptFile(IFile v) { this.scriptFile = v; }
}
