/*
 * Enumerates the driver types a capability can target, each paired with a human-readable display
 * name, and maps a display name back to its constant.
 */
package com.belsatro.capability.constant;

import com.belsatro.capability.exception.UnsupportedDriverTypeException;

public enum DriverType {
    CHROME_DRIVER("Chrome"),
    FIREFOX_DRIVER("Firefox"),
    EDGE_CHROMIUM_DRIVER("Edge Chromium"),
    SAFARI_DRIVER("Safari"),
    HEADLESS_DRIVER("Chrome (headless)"),
    FIREFOX_HEADLESS_DRIVER("Firefox (headless)"),
    REMOTE_WEB_DRIVER("Remote"),
    KOBITON_WEB_DRIVER("Kobiton Device"),
    TESTCLOUD_DRIVER("TestCloud"),
    ANDROID_DRIVER("Android"),
    IOS_DRIVER("iOS"),
    WINDOWS_DRIVER("Windows");

    private final String displayName;

    DriverType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Scans every constant and compares display names exactly, case included; "Chrome (headless)"
     * returns HEADLESS_DRIVER, while "chrome" or null matches nothing and ends in the checked
     * exception.
     */
    public static DriverType fromDisplayName(String displayName) throws UnsupportedDriverTypeException {
        for (DriverType type : values()) {
            if (type.displayName.equals(displayName)) {
                return type;
            }
        }
        throw new UnsupportedDriverTypeException("Unsupported driver type: " + displayName);
    }
}
