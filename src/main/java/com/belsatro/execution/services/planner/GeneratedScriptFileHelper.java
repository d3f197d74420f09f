/*
 * Creates uniquely named temporary script files inside a workspace folder, creating the folder on
 * disk first.
 */
package com.belsatro.execution.services.planner;

import com.belsatro.execution.services.SessionIdGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IFolder;

public final class GeneratedScriptFileHelper {

    private GeneratedScriptFileHelper() {
    }

    /** Creates a new, empty temporary script file in {@code scriptFolder}. */
    public static File createScriptFile(IFolder scriptFolder) throws IOException {
        File folder = scriptFolder.getLocation().toFile();
        Files.createDirectories(folder.toPath());
        // createNewFile returns false when the name already exists, so the loop keeps drawing
        // generated names until one file is created atomically.
        while (true) {
            File scriptFile = new File(folder, SessionIdGenerator.generateTempScriptName());
            if (scriptFile.createNewFile()) {
                return scriptFile;
            }
        }
    }
}
