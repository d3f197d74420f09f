package com.belsatro.execution.model.settings;

import java.io.Serializable;

public class ExecutionProperties implements Serializable {

    private GeneralProperties general;

    private DriversProperties drivers;

    private PlatformsProperties platforms;

    private boolean globalSmartWaitEnabled;

    private boolean enhancedWaitingEnabled;

    private boolean smartLocatorEnabled;

    private boolean smartLocatorSettingDefaultEnabled;

    private boolean logTestSteps;

    private boolean hideHostname;

    private String traceMode;

    private boolean traceAllEnabled;

    public GeneralProperties getGeneral() { return general; }

    public void setGeneral(GeneralProperties v) { this.general = v; }

    public DriversProperties getDrivers() { return drivers; }

    public void setDrivers(DriversProperties v) { this.drivers = v; }

    public PlatformsProperties getPlatforms() { return platforms; }

    public void setPlatforms(PlatformsProperties v) { this.platforms = v; }

    public boolean isGlobalSmartWaitEnabled() { return globalSmartWaitEnabled; }

    public void setGlobalSmartWaitEnabled(boolean v) { this.globalSmartWaitEnabled = v; }

    public boolean isEnhancedWaitingEnabled() { return enhancedWaitingEnabled; }

    public void setEnhancedWaitingEnabled(boolean v) { this.enhancedWaitingEnabled = v; }

    public boolean isSmartLocatorEnabled() { return smartLocatorEnabled; }

    public void setSmartLocatorEnabled(boolean v) { this.smartLocatorEnabled = v; }

    public boolean isSmartLocatorSettingDefaultEnabled() { return smartLocatorSettingDefaultEnabled; }

    public void setSmartLocatorSettingDefaultEnabled(boolean v) { this.smartLocatorSettingDefaultEnabled = v; }

    public boolean isLogTestSteps() { return logTestSteps; }

    public void setLogTestSteps(boolean v) { this.logTestSteps = v; }

    public boolean isHideHostname() { return hideHostname; }

    public void setHideHostname(boolean v) { this.hideHostname = v; }

    public String getTraceMode() { return traceMode; }

    public void setTraceMode(String v) { this.traceMode = v; }

    public boolean isTraceAllEnabled() { return traceAllEnabled; }

    public void setTraceAllEnabled(boolean v) { this.traceAllEnabled = v; }
}
