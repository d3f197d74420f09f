/*
 * Pairs a capability with the driver name shown for it and a flag that marks custom capabilities.
 * Four factories fill these fields in fixed ways: the name is either the capability's display name
 * or, when there is no capability, a fixed label.
 */
package com.belsatro.execution.model;

import com.belsatro.capability.model.CapabilitySetting;
import com.belsatro.capability.model.CustomCapabilitySetting;
import com.belsatro.capability.model.ICapabilitySetting;

/** The driver a test suite of a collection runs with; no capability for web service runs. */
public record ResolvedDriverSetting(ICapabilitySetting capabilitySetting, String finalDriverName,
        boolean isCustomCapability) {

    /**
     * capabilitySetting is null here, so any code that reads it must handle that case.
     */
    public static ResolvedDriverSetting webService() {
        return new ResolvedDriverSetting(null, "Web Service", false);
    }

    /**
     * This is the only factory where the caller chooses the custom flag. The capability must be
     * non-null, because its display name is read.
     */
    public static ResolvedDriverSetting overriding(ICapabilitySetting capability, boolean isCustomCapability) {
        return new ResolvedDriverSetting(capability, capability.getDisplayName(), isCustomCapability);
    }

    /**
     * The parameter type fixes the custom flag to true.
     */
    public static ResolvedDriverSetting custom(CustomCapabilitySetting capability) {
        return new ResolvedDriverSetting(capability, capability.getDisplayName(), true);
    }

    /**
     * A plain CapabilitySetting always gets the custom flag false.
     */
    public static ResolvedDriverSetting standard(CapabilitySetting capability) {
        return new ResolvedDriverSetting(capability, capability.getDisplayName(), false);
    }
}
