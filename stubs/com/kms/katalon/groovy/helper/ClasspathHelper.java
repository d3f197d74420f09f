// Stand-in for the host's runtime classpath of launched test processes.
package com.kms.katalon.groovy.helper;

import java.io.File;
import java.util.Arrays;

public class ClasspathHelper {
    public static String[] getDefaultRuntimeClasspath() {
        return Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .map(entry -> new File(entry).getAbsolutePath())
                .toArray(String[]::new);
    }
}
