package com.belsatro.capability.manager;

import com.belsatro.capability.constant.DriverType;
import com.belsatro.capability.exception.UnsupportedDriverTypeException;
import com.belsatro.capability.model.CustomCapabilitySetting;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.entity.project.ProjectEntity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads {@code <project>/settings/custom-capabilities.properties}: {@code <name>.driverType=<driver display name>}
 * and optional {@code <name>.capability.<key>=<value>} lines.
 */
public class CustomCapabilityManager implements ICustomCapabilityManager {
    private static final Logger logger = LoggerFactory.getLogger(CustomCapabilityManager.class);

    private static final String DRIVER_TYPE_SUFFIX = ".driverType";

    @Override
    public List<CustomCapabilitySetting> getAllCustomCapabilities() {
        List<CustomCapabilitySetting> capabilities = new ArrayList<>();
        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        // No open project, no file or an unreadable file gives an empty list, never null.
        if (project == null) {
            return capabilities;
        }
        Path file = Paths.get(project.getFolderLocation(), "settings", "custom-capabilities.properties");
        if (!Files.isRegularFile(file)) {
            return capabilities;
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            // The failure is logged and no capability is returned, rather than the error reaching
            // the caller.
            logger.warn("Failed to read custom capabilities from {}", file, e);
            return capabilities;
        }
        // Sorted copy of the names, so the result is ordered by capability name.
        for (String key : new TreeSet<>(properties.stringPropertyNames())) {
            if (!key.endsWith(DRIVER_TYPE_SUFFIX)) {
                continue;
            }
            // For the key "smoke.driverType" the name is "smoke" and its preferences are the
            // "smoke.capability." keys.
            String name = key.substring(0, key.length() - DRIVER_TYPE_SUFFIX.length());
            String prefix = name + ".capability.";
            // Preferences are sorted by key, and their values stay strings as read from the file.
            Map<String, Object> preferences = new TreeMap<>();
            // "smoke.capability.x=1" becomes the preference x=1.
            for (String prefKey : properties.stringPropertyNames()) {
                if (prefKey.startsWith(prefix)) {
                    preferences.put(prefKey.substring(prefix.length()), properties.getProperty(prefKey));
                }
            }
            try {
                // Spaces around the display name are ignored. An unknown name skips only this
                // entry.
                DriverType driverType = DriverType.fromDisplayName(properties.getProperty(key).trim());
                capabilities.add(new CustomCapabilitySetting(name, driverType, preferences));
            } catch (UnsupportedDriverTypeException e) {
                logger.warn("Custom capability {} skipped: {}", name, e.getMessage());
            }
        }
        return capabilities;
    }
}
