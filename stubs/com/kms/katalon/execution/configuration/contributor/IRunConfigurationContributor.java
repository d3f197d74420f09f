// Stand-in for the host's run-configuration contributor.
package com.kms.katalon.execution.configuration.contributor;

import com.kms.katalon.configuration.core.interfaces.IRunConfiguration;
import com.kms.katalon.entity.testsuite.RunConfigurationDescription;
import java.io.IOException;

public interface IRunConfigurationContributor {
    String getId();

    IRunConfiguration getRunConfiguration(String projectFolderLocation, RunConfigurationDescription description)
            throws IOException;
}
