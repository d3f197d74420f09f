// Stand-in for the host's Windows desktop execution settings.
package com.kms.katalon.execution.setting;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WindowsExecutionSettingStore {
    public static WindowsExecutionSettingStore getStore() { return new WindowsExecutionSettingStore(); }

    public Map<String, Object> getExecutionSettings() throws IOException { return new HashMap<>(); }
}
