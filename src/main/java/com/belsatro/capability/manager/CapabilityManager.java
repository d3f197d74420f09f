package com.belsatro.capability.manager;

import com.belsatro.capability.constant.DriverType;
import com.belsatro.capability.model.CapabilitySetting;

import java.util.HashMap;

/** The standard capability of each driver type: its display name and no preferences. */
public class CapabilityManager implements ICapabilityManager {

    @Override
    public CapabilitySetting getCapability(DriverType driverType) {
        // A fresh mutable map on each call, so changing one result's preferences never reaches
        // another.
        return new CapabilitySetting(driverType.getDisplayName(), driverType, new HashMap<>());
    }
}
