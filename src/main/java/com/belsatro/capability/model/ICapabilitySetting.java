/*
 * Read-only view of a capability: its display name, supported driver types and preferences.
 */
package com.belsatro.capability.model;

import com.belsatro.capability.constant.DriverType;

import java.util.List;
import java.util.Map;

public interface ICapabilitySetting {

    String getDisplayName();

    List<DriverType> getSupportedDriverTypes();

    Map<String, Object> getPreferences();
}
