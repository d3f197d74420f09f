// Stand-in for the host's contributor of a user-defined custom capability.
package com.kms.katalon.execution.configuration.contributor;

import com.kms.katalon.configuration.core.interfaces.IRunConfiguration;
import com.kms.katalon.entity.testsuite.RunConfigurationDescription;
import com.kms.katalon.execution.configuration.impl.LocalRunConfiguration;

public class CustomRunConfigurationContributor implements IRunConfigurationContributor {
    private final String id;

    public CustomRunConfigurationContributor(String id) { this.id = id; }

    @Override
    public String getId() { return id; }

    @Override
    public IRunConfiguration getRunConfiguration(String projectFolderLocation, RunConfigurationDescription description) {
        return new LocalRunConfiguration(id);
    }
}
