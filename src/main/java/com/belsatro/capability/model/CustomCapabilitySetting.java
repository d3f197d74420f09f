package com.belsatro.capability.model;

import com.belsatro.capability.constant.DriverType;

import java.util.List;
import java.util.Map;

public class CustomCapabilitySetting implements ICapabilitySetting {

    private final String name;

    private final DriverType driverType;

    private final Map<String, Object> preferences;

    public CustomCapabilitySetting(String name, DriverType driverType, Map<String, Object> preferences) {
        this.name = name;
        this.driverType = driverType;
        this.preferences = preferences;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public List<DriverType> getSupportedDriverTypes() {
        return List.of(driverType);
    }

    @Override
    public Map<String, Object> getPreferences() {
        return preferences;
    }
}
