/*
 * Maps legacy run configurations onto the request's driver configuration types. An
 * existing-session run keeps its session id, server URL and raw script, while a remote web run
 * keeps only its server URL.
 */
package com.belsatro.execution.services.planner;

import com.belsatro.execution.dto.request.DriverConfiguration;
import com.belsatro.execution.dto.request.ExistingDriverConfiguration;
import com.belsatro.execution.dto.request.RemoteDriverConfiguration;
import com.kms.katalon.configuration.core.interfaces.IRunConfiguration;
import com.kms.katalon.execution.configuration.impl.ExistingRunConfiguration;
import com.kms.katalon.execution.configuration.impl.RemoteWebRunConfiguration;

public final class LegacyDriverConfigurationConverter {

    private LegacyDriverConfigurationConverter() {
    }

    /** The driver configuration of a legacy run configuration; null for a plain local run. */
    public static DriverConfiguration fromLegacyConfig(IRunConfiguration legacyFlowConfig) {
        // A null configuration, or any other configuration type, falls through both checks and
        // returns null.
        if (legacyFlowConfig instanceof ExistingRunConfiguration existing) {
            return new ExistingDriverConfiguration(existing.getSessionId(), existing.getRemoteServerUrl(),
                    existing.getRawScript());
        }
        if (legacyFlowConfig instanceof RemoteWebRunConfiguration remote) {
            return new RemoteDriverConfiguration(remote.getRemoteServerUrl());
        }
        return null;
    }
}
