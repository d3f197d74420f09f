/*
 * Gathers what a launched run needs to know: the execution properties and host, the running mode,
 * project and entity identity, capability, failure limit, logging and plugin listener setup, the
 * session server address, the rerun index, user and product version details, and a set of feature
 * permissions. Only a few fields have getters. The rest are set here and leave the object through
 * Jackson's field access.
 */
package com.belsatro.execution.model.settings;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.kms.katalon.core.model.RunningMode;

import java.io.Serializable;
import java.util.List;

/** The run configuration the launched process reads (written as JSON to the execution folder). */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class RunConfigurationProperties implements Serializable {

    /**
     * A nested settings tree that is serialized together with this object.
     */
    private ExecutionProperties execution;

    /**
     * HostProperties has no field-visibility annotation, so Jackson reaches its values through its
     * two getters.
     */
    private HostProperties host;

    private RunningMode runningMode;

    private String projectDir;

    private String projectName;

    private String entityId;

    private String entityName;

    private String entityDescription;

    private String entitySource;

    private String executedEntity;

    private String capabilityName;

    /**
     * This is a primitive, so an unset value is written as 0 and cannot be told apart from an
     * explicit 0. TSCExecutionSettings keeps its limit in an Optional instead.
     */
    private int maxFailedTests;

    private String appiumDirectory;

    /**
     * The setter is named setIsDebugLaunchMode, so Jackson keeps it and this field under one
     * property name, isDebugLaunchMode. Renaming only one of them would split them into two
     * properties.
     */
    private boolean isDebugLaunchMode;

    private String logbackConfigFileLocation;

    /**
     * Held by reference: later changes to the list passed to the setter show up here.
     */
    private List<String> pluginTestListeners;

    private String sessionServerHost;

    /**
     * Reads 0 until setSessionServerPort is called.
     */
    private int sessionServerPort;

    private SerializableMap testops;

    private String httpsProtocol;

    private String recordPlaybackCapturedTestObjectsFilePath;

    private boolean recordPlaybackEnabled;

    /**
     * Reads 0 until setSuiteRerunIndex is called.
     */
    private int suiteRerunIndex;

    private String userFullName;

    private String katalonVersionNumber;

    private String katalonBuildNumber;

    /**
     * This permission flag and the four that follow are primitives, so each reads false until its
     * setter is called.
     */
    private boolean allowUsingSelfHealing;

    private boolean allowUsingTimeCapsule;

    private boolean allowMobileImageBasedTesting;

    private boolean allowCustomizeRequestTimeout;

    private boolean allowCustomizeRequestResponseSizeLimit;

    public ExecutionProperties getExecution() { return execution; }

    public void setExecution(ExecutionProperties v) { this.execution = v; }

    public HostProperties getHost() { return host; }

    public void setHost(HostProperties v) { this.host = v; }

    public RunningMode getRunningMode() { return runningMode; }

    public void setRunningMode(RunningMode v) { this.runningMode = v; }

    public String getProjectDir() { return projectDir; }

    public void setProjectDir(String v) { this.projectDir = v; }

    public void setProjectName(String v) { this.projectName = v; }

    public String getEntityId() { return entityId; }

    public void setEntityId(String v) { this.entityId = v; }

    public void setEntityName(String v) { this.entityName = v; }

    public void setEntityDescription(String v) { this.entityDescription = v; }

    public void setEntitySource(String v) { this.entitySource = v; }

    public void setExecutedEntity(String v) { this.executedEntity = v; }

    public void setCapabilityName(String v) { this.capabilityName = v; }

    public void setMaxFailedTests(int v) { this.maxFailedTests = v; }

    public void setAppiumDirectory(String v) { this.appiumDirectory = v; }

    public void setIsDebugLaunchMode(boolean v) { this.isDebugLaunchMode = v; }

    public void setLogbackConfigFileLocation(String v) { this.logbackConfigFileLocation = v; }

    public void setPluginTestListeners(List<String> v) { this.pluginTestListeners = v; }

    public void setSessionServerHost(String v) { this.sessionServerHost = v; }

    public void setSessionServerPort(int v) { this.sessionServerPort = v; }

    public void setTestops(SerializableMap v) { this.testops = v; }

    public void setHttpsProtocol(String v) { this.httpsProtocol = v; }

    public void setRecordPlaybackCapturedTestObjectsFilePath(String v) {
        this.recordPlaybackCapturedTestObjectsFilePath = v;
    }

    public void setRecordPlaybackEnabled(boolean v) { this.recordPlaybackEnabled = v; }

    public void setSuiteRerunIndex(int v) { this.suiteRerunIndex = v; }

    public void setUserFullName(String v) { this.userFullName = v; }

    public void setKatalonVersionNumber(String v) { this.katalonVersionNumber = v; }

    public void setKatalonBuildNumber(String v) { this.katalonBuildNumber = v; }

    public void setAllowUsingSelfHealing(boolean v) { this.allowUsingSelfHealing = v; }

    public void setAllowUsingTimeCapsule(boolean v) { this.allowUsingTimeCapsule = v; }

    public void setAllowMobileImageBasedTesting(boolean v) { this.allowMobileImageBasedTesting = v; }

    public void setAllowCustomizeRequestTimeout(boolean v) { this.allowCustomizeRequestTimeout = v; }

    public void setAllowCustomizeRequestResponseSizeLimit(boolean v) {
        this.allowCustomizeRequestResponseSizeLimit = v;
    }
}
