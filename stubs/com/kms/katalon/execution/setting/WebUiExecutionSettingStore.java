// Stand-in for the host's web UI execution settings.
package com.kms.katalon.execution.setting;

import com.kms.katalon.core.model.internal.WebUIPlatformExecutionSettings;
import com.kms.katalon.core.testobject.SelectorMethod;
import com.kms.katalon.util.collections.Pair;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WebUiExecutionSettingStore {
    public static WebUiExecutionSettingStore getStore() { return new WebUiExecutionSettingStore(); }

    public WebUIPlatformExecutionSettings getExecutionSettings() throws IOException {
        return new WebUIPlatformExecutionSettings();
    }

    public List<Pair<String, Boolean>> getCapturedTestObjectXpathLocators() {
        return List.of(new Pair<>("xpath:attributes", true), new Pair<>("xpath:position", true));
    }

    public int getActionDelay() { return 0; }

    public TimeUnit getUseDelayActionTimeUnit() { return TimeUnit.SECONDS; }

    public boolean getTimeCapsuleEnabled() { return false; }

    public boolean getEnablePageLoadTimeout() { return false; }

    public int getElementTimeout() { return 30; }

    public boolean getIgnorePageLoadTimeout() { return false; }

    public boolean getSelfHealingEnabled(boolean featureAllowed) { return featureAllowed; }

    public boolean isEnableCanvasTextExtraction() { return false; }

    public boolean isEnableClosedShadowDOMTesting() { return false; }

    public boolean isEnableFlutterAppTesting() { return false; }

    public int getPageLoadTimeout() { return 30; }

    public List<Pair<SelectorMethod, Boolean>> getMethodsPriorityOrder() {
        return Arrays.stream(SelectorMethod.values()).map(m -> new Pair<>(m, true)).toList();
    }
}
