// Stand-in for the host's mobile execution settings.
package com.kms.katalon.execution.setting;

import com.kms.katalon.core.model.internal.MobilePlatformExecutionSettings;
import java.io.IOException;

public class MobileSettingStore {
    public static MobileSettingStore getStore() { return new MobileSettingStore(); }

    public MobilePlatformExecutionSettings getExecutionSettings() throws IOException {
        return new MobilePlatformExecutionSettings();
    }
}
