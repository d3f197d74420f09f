// Stand-in for the host's logging configuration files (looked up in the working directory).
package com.kms.katalon.logging;

import java.io.File;
import java.io.IOException;

public class LogConfigurator {
    public static File getConfigFile(String name) throws IOException { return new File(name).getCanonicalFile(); }
}
