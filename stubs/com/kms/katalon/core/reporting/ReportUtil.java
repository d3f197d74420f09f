// Stand-in for the host's report folder helper.
package com.kms.katalon.core.reporting;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;

public class ReportUtil {
    public static void writeExecutionUUIDToFile(String uuid, File folder) throws IOException, URISyntaxException {
        Files.createDirectories(folder.toPath());
        Files.writeString(folder.toPath().resolve("execution.uuid"), uuid);
    }
}
