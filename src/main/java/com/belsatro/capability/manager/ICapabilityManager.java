/*
 * Contract for producing the capability setting that belongs to one driver type.
 */
package com.belsatro.capability.manager;

import com.belsatro.capability.constant.DriverType;
import com.belsatro.capability.model.CapabilitySetting;

public interface ICapabilityManager {

    CapabilitySetting getCapability(DriverType driverType);
}
