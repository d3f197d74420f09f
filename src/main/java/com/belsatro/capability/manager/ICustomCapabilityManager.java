/*
 * Contract that supplies the custom capability settings as one list.
 */
package com.belsatro.capability.manager;

import com.belsatro.capability.model.CustomCapabilitySetting;

import java.util.List;

public interface ICustomCapabilityManager {

    List<CustomCapabilitySetting> getAllCustomCapabilities();
}
