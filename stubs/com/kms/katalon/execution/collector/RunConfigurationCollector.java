// Stand-in for the host's run-configuration contributors (built-in drivers and custom capabilities).
package com.kms.katalon.execution.collector;

import com.kms.katalon.configuration.core.interfaces.IRunConfiguration;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.core.setting.PropertySettingStoreUtil;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.testsuite.RunConfigurationDescription;
import com.kms.katalon.execution.configuration.contributor.CustomRunConfigurationContributor;
import com.kms.katalon.execution.configuration.contributor.IRunConfigurationContributor;
import com.kms.katalon.execution.configuration.impl.LocalRunConfiguration;
import com.kms.katalon.execution.configuration.impl.RemoteWebRunConfiguration;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class RunConfigurationCollector {
    private static final List<String> BUILT_IN = List.of("Chrome", "Firefox", "Edge Chromium", "Safari",
            "Chrome (headless)", "Firefox (headless)", "Remote", "Kobiton Device", "TestCloud", "Android", "iOS",
            "Windows", "Web Service");

    public static RunConfigurationCollector getInstance() { return new RunConfigurationCollector(); }

    public IRunConfigurationContributor getRunContributor(String id) {
        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        if (BUILT_IN.contains(id)) {
            return new IRunConfigurationContributor() {
                @Override
                public String getId() { return id; }

                @Override
                public IRunConfiguration getRunConfiguration(String projectFolderLocation,
                        RunConfigurationDescription description) throws IOException {
                    return !"Remote".equals(id) ? new LocalRunConfiguration(id) : new RemoteWebRunConfiguration(
                            PropertySettingStoreUtil.getSettings(projectFolderLocation + "/settings/remote.properties")
                                    .getProperty("remoteServerUrl"));
                }
            };
        }
        return id != null && project != null && PropertySettingStoreUtil.load(new File(project.getFolderLocation(),
                "settings/custom-capabilities.properties")).containsKey(id + ".driverType")
                        ? new CustomRunConfigurationContributor(id) : null;
    }
}
