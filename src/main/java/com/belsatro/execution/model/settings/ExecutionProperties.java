/*
 * Groups the execution-wide settings of a run: general, driver and platform properties plus a set
 * of feature switches. Most fields have setters only, so their values leave this object through
 * serialization rather than through getters.
 */
package com.belsatro.execution.model.settings;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import java.io.Serializable;

/**
 * Field visibility ANY lets Jackson read the private fields directly. This is how setter-only
 * fields such as traceMode reach the JSON output.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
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

    public void setPlatforms(PlatformsProperties v) { this.platforms = v; }

    public void setGlobalSmartWaitEnabled(boolean v) { this.globalSmartWaitEnabled = v; }

    public void setEnhancedWaitingEnabled(boolean v) { this.enhancedWaitingEnabled = v; }

    public void setSmartLocatorEnabled(boolean v) { this.smartLocatorEnabled = v; }

    public void setSmartLocatorSettingDefaultEnabled(boolean v) { this.smartLocatorSettingDefaultEnabled = v; }

    public void setLogTestSteps(boolean v) { this.logTestSteps = v; }

    public void setHideHostname(boolean v) { this.hideHostname = v; }

    public void setTraceMode(String v) { this.traceMode = v; }

    public void setTraceAllEnabled(boolean v) { this.traceAllEnabled = v; }
}
