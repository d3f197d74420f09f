/*
 * Holds a capability as a display name, a single driver type and a preferences map, all set once
 * in the constructor.
 */
package com.belsatro.capability.model;

import com.belsatro.capability.constant.DriverType;

import java.util.List;
import java.util.Map;

public class CapabilitySetting implements ICapabilitySetting {

    private final String displayName;

    private final DriverType driverType;

    private final Map<String, Object> preferences;

    public CapabilitySetting(String displayName, DriverType driverType, Map<String, Object> preferences) {
        this.displayName = displayName;
        this.driverType = driverType;
        this.preferences = preferences;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public List<DriverType> getSupportedDriverTypes() {
        // Wraps the one driver type in an unmodifiable list; List.of throws NullPointerException
        // if driverType was null.
        return List.of(driverType);
    }

    @Override
    public Map<String, Object> getPreferences() {
        // Returns the same map the constructor received, so changes made through either reference
        // show in both.
        return preferences;
    }
}
