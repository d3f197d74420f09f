// Stand-in for the host's project execution settings (screenshots, video, trace mode).
package com.kms.katalon.execution.setting;

import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.entity.project.ProjectEntity;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExecutionSettingStore {
    public ExecutionSettingStore(ProjectEntity project) {
    }

    public static ExecutionSettingStore getStore() {
        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        return project == null ? null : new ExecutionSettingStore(project);
    }

    public String getTraceMode() { return ""; }

    public Map<String, Object> getTakeScreenSettings() throws IOException {
        return new HashMap<>(Map.of("enable", true));
    }

    public Map<String, Object> getVideoRecorderSettings() throws IOException {
        return new HashMap<>(Map.of("enable", false));
    }

    public boolean getScreenCaptureOption() { return true; }
}
