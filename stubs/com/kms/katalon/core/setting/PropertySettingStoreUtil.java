// Stand-in for the host's properties-file settings reader.
package com.kms.katalon.core.setting;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;

public class PropertySettingStoreUtil {
    public static Properties getSettings(String filePath) throws IOException {
        Properties properties = new Properties();
        File file = new File(filePath);
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                properties.load(reader);
            }
        }
        return properties;
    }

    public static Properties load(File file) {
        try {
            return getSettings(file.getPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
