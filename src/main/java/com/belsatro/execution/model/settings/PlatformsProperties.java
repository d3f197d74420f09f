/*
 * Per-platform settings for a run: web and mobile settings as library model objects, and Windows
 * settings as a free-form map. It is a plain holder with getters and setters and no defaults, so
 * each field is null until it is set.
 */
package com.belsatro.execution.model.settings;

import com.kms.katalon.core.model.internal.MobilePlatformExecutionSettings;
import com.kms.katalon.core.model.internal.WebUIPlatformExecutionSettings;

import java.io.Serializable;
import java.util.Map;

public class PlatformsProperties implements Serializable {

    private WebUIPlatformExecutionSettings web;

    private MobilePlatformExecutionSettings mobile;

    /**
     * The Windows settings stay untyped; their keys are whatever the caller puts in.
     */
    private Map<String, Object> windows;

    public WebUIPlatformExecutionSettings getWeb() { return web; }

    public void setWeb(WebUIPlatformExecutionSettings v) { this.web = v; }

    public MobilePlatformExecutionSettings getMobile() { return mobile; }

    public void setMobile(MobilePlatformExecutionSettings v) { this.mobile = v; }

    public Map<String, Object> getWindows() { return windows; }

    public void setWindows(Map<String, Object> v) { this.windows = v; }
}
