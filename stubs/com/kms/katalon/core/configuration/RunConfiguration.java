// Stand-in for the host's process-wide runtime configuration.
package com.kms.katalon.core.configuration;

import java.util.Locale;
import java.util.Map;

public class RunConfiguration {
    private static volatile String traceMode = TraceMode.OFF.toCliValue();

    public enum TraceMode {
        OFF, ALL;

        public String toCliValue() { return name().toLowerCase(Locale.ROOT); }

        public static TraceMode fromString(String value) { return valueOf(value.trim().toUpperCase(Locale.ROOT)); }
    }

    public static RunConfiguration getInstance() { return new RunConfiguration(); }

    public static void setTraceMode(String mode) { traceMode = mode; }

    public static boolean isTraceAllEnabled() { return TraceMode.ALL.toCliValue().equals(traceMode); }

    public static TraceMode getConfiguredTraceMode() { return TraceMode.OFF; }

    public static boolean isTraceModeExplicitlyConfigured() { return false; }

    public static void setExecutionSetting(Map<String, Object> executionSetting) {
        // Only the host's own runtime reads these.
    }

    public String getAppiumDirectoryDefinedWithArgument() { return null; }
}
