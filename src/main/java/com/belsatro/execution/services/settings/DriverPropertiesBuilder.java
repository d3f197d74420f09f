/*
 * Derives the driver settings of a test run from a driver type, an optional driver configuration
 * and the request's capability: a display name, a small info map, browser preferences and system
 * properties. The remote server URL comes from either a remote or an existing-session
 * configuration. When a capability is present, it takes precedence over the driver type for names
 * and supplies the preferences.
 */
package com.belsatro.execution.services.settings;

import com.belsatro.capability.constant.DriverType;
import com.belsatro.capability.model.ICapabilitySetting;
import com.belsatro.execution.dto.request.DriverConfiguration;
import com.belsatro.execution.dto.request.ExistingDriverConfiguration;
import com.belsatro.execution.dto.request.RemoteDriverConfiguration;
import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.model.settings.DriversProperties;
import com.belsatro.execution.model.settings.SerializableMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// Copes with requests that carry only a capability (retry) or none.
public class DriverPropertiesBuilder implements IDriverPropertiesBuilder {

    private final DriverType driverType;

    private final DriverConfiguration driverConfiguration;

    public DriverPropertiesBuilder(DriverType driverType, DriverConfiguration driverConfiguration) {
        this.driverType = driverType;
        this.driverConfiguration = driverConfiguration;
    }

    @Override
    public String buildDetailedDriverName(TestExecutionRequest request) {
        ICapabilitySetting capability = request.getCapability();
        // The capability's display name is used when there is one, otherwise the driver type's. A
        // remote URL is appended in parentheses, e.g. name X and URL U give "X (U)".
        String name = capability != null ? capability.getDisplayName() : driverType.getDisplayName();
        String remoteUrl = getRemoteServerUrl();
        return remoteUrl != null ? name + " (" + remoteUrl + ")" : name;
    }

    @Override
    public Map<String, String> buildAdditionalInfo(TestExecutionRequest request) {
        Map<String, String> info = new LinkedHashMap<>();
        // Here the driver type's display name is used, unlike the enum constant name written in
        // buildSystemProperties.
        info.put("driverType", driverType.getDisplayName());
        ICapabilitySetting capability = request.getCapability();
        if (capability != null) {
            info.put("capabilityName", capability.getDisplayName());
        }
        return info;
    }

    @Override
    public DriversProperties.DriverPreferencesProperties buildPreferencesProperties(TestExecutionRequest request) {
        ICapabilitySetting capability = request.getCapability();
        Map<String, Object> capabilityPrefs = capability != null ? capability.getPreferences() : null;
        // The preferences are copied into a new map so later changes do not reach the capability's
        // map. The copy is shallow, and a missing map becomes an empty one.
        SerializableMap preferences = new SerializableMap(
                capabilityPrefs != null ? new HashMap<>(capabilityPrefs) : new HashMap<>());
        // Only the TestCloud driver type gets the subclass that carries the extra options map.
        if (driverType == DriverType.TESTCLOUD_DRIVER) {
            SerializableMap katalonOptions = new SerializableMap();
            // Mutable: the TestOps execution id is injected into it before the settings are written
            katalonOptions.put("metadata", new HashMap<String, Object>());
            return new DriversProperties.TestCloudDesktopBrowserPreferencesProperties(preferences, katalonOptions);
        }
        return new DriversProperties.DriverPreferencesProperties(preferences);
    }

    @Override
    public SerializableMap buildSystemProperties(TestExecutionRequest request) {
        SerializableMap properties = new SerializableMap();
        properties.put("driverType", driverType.name());
        properties.put("driverName", buildDetailedDriverName(request));
        String remoteUrl = getRemoteServerUrl();
        if (remoteUrl != null) {
            properties.put("remoteServerUrl", remoteUrl);
        }
        // Set only for an existing-session configuration; a remote configuration adds just the
        // URL.
        if (driverConfiguration instanceof ExistingDriverConfiguration existing) {
            properties.put("existingSessionId", existing.getSessionId());
        }
        return properties;
    }

    /**
     * Returns null for a local run, i.e. when the configuration is null or neither remote nor
     * existing-session.
     */
    private String getRemoteServerUrl() {
        if (driverConfiguration instanceof RemoteDriverConfiguration remote) {
            return remote.getRemoteServerUrl();
        }
        if (driverConfiguration instanceof ExistingDriverConfiguration existing) {
            return existing.getRemoteServerUrl();
        }
        return null;
    }
}
