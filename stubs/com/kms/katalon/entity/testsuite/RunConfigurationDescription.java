// Stand-in for the host's run configuration of one test suite collection row.
package com.kms.katalon.entity.testsuite;

public class RunConfigurationDescription {
    private final String runConfigurationId;
    private final String profileName;

    public RunConfigurationDescription(String runConfigurationId, String profileName) {
        this.runConfigurationId = runConfigurationId;
        this.profileName = profileName;
    }

    public String getRunConfigurationId() { return runConfigurationId; }

    public String getProfileName() { return profileName; }
}
