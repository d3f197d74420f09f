package com.belsatro.capability.model;

import com.belsatro.capability.constant.DriverType;

import java.util.Map;

/** A capability the user defined in the project, looked up by its name. */
public class CustomCapabilitySetting extends CapabilitySetting {

    public CustomCapabilitySetting(String name, DriverType driverType, Map<String, Object> preferences) {
        super(name, driverType, preferences);
    }

    /**
     * The name is stored as the display name, so both getters return the same value.
     */
    public String getName() {
        return getDisplayName();
    }
}
