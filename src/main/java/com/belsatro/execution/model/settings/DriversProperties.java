/*
 * Holds per-driver settings for a run in two maps keyed by driver type: one holds preference
 * objects and the other holds raw system property maps. A preference object may be the plain type
 * or one of two subclasses that carry an extra options map, so code that needs those options must
 * check the runtime type. Both maps start empty, and the setters can replace either one as a
 * whole. Every part is Serializable, so the whole structure can be serialized as part of
 * ExecutionProperties.
 */
package com.belsatro.execution.model.settings;

import com.belsatro.execution.constant.ExecutionDriverType;

import java.io.Serializable;
import java.util.HashMap;

public class DriversProperties implements Serializable {

    /**
     * Starts as an empty map, so a getter returns a non-null map unless a setter has stored null.
     */
    private DriverPreferencesPropertiesMap preferencesProps = new DriverPreferencesPropertiesMap();

    private DriverSystemPropertiesMap systemProps = new DriverSystemPropertiesMap();

    public DriverPreferencesPropertiesMap getPreferencesProps() { return preferencesProps; }

    public void setPreferencesProps(DriverPreferencesPropertiesMap v) { this.preferencesProps = v; }

    public DriverSystemPropertiesMap getSystemProps() { return systemProps; }

    public void setSystemProps(DriverSystemPropertiesMap v) { this.systemProps = v; }

    /**
     * A named HashMap subclass keyed by driver type; it adds no behaviour of its own.
     */
    public static class DriverPreferencesPropertiesMap
            extends HashMap<ExecutionDriverType, DriverPreferencesProperties> {
    }

    /**
     * Holds the system properties for each driver type, each as a plain string-keyed map.
     */
    public static class DriverSystemPropertiesMap extends HashMap<ExecutionDriverType, SerializableMap> {
    }

    public static class DriverPreferencesProperties implements Serializable {
        private final SerializableMap preferences;

        public DriverPreferencesProperties(SerializableMap preferences) {
            this.preferences = preferences;
        }

        public SerializableMap getPreferences() {
            return preferences;
        }
    }

    /**
     * Carries katalonOptions next to the inherited preferences. Its shape is identical to
     * TestCloudMobileDevicePreferencesProperties, so only the runtime class tells the two apart.
     */
    public static class TestCloudDesktopBrowserPreferencesProperties extends DriverPreferencesProperties {
        private final SerializableMap katalonOptions;

        public TestCloudDesktopBrowserPreferencesProperties(SerializableMap preferences,
                SerializableMap katalonOptions) {
            super(preferences);
            this.katalonOptions = katalonOptions;
        }

        public SerializableMap getKatalonOptions() {
            return katalonOptions;
        }
    }

    /**
     * Has the same shape as the desktop browser variant; the separate class is the only thing that
     * distinguishes it.
     */
    public static class TestCloudMobileDevicePreferencesProperties extends DriverPreferencesProperties {
        private final SerializableMap katalonOptions;

        public TestCloudMobileDevicePreferencesProperties(SerializableMap preferences,
                SerializableMap katalonOptions) {
            super(preferences);
            this.katalonOptions = katalonOptions;
        }

        public SerializableMap getKatalonOptions() {
            return katalonOptions;
        }
    }
}
