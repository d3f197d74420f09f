/*
 * Starts a generated Groovy script in a new JVM that uses the current Java installation, with no
 * Eclipse launch framework. The classpath is written to a temporary @argfile in the project
 * folder. The command line is built as VM args, the argfile, the GroovyMain class and the script
 * path. The process runs in the project folder with stdout and stderr merged, and the caller's
 * environment variables are added. The argfile is deleted when the process exits, and the process
 * is wrapped in a ProcessLaunch. Any I/O or runtime failure becomes a CoreException.
 */
package com.belsatro.execution.services.launch;

import com.belsatro.execution.dto.request.LaunchMode;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.core.model.RunningMode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the generated script in a new JVM ({@code groovy.ui.GroovyMain}); no Eclipse launch framework needed.
 */
public class LaunchShortcut {

    private static final Logger logger = LoggerFactory.getLogger(LaunchShortcut.class);

    private final RunningMode runningMode;

    /**
     * This flag must be set before launch is called; it is passed to the ProcessLaunch that launch
     * creates.
     */
    private boolean suppressConsole;

    public LaunchShortcut(RunningMode runningMode) {
        this.runningMode = runningMode;
    }

    public void setSuppressConsole(boolean suppressConsole) {
        this.suppressConsole = suppressConsole;
    }

    public ILaunch launch(IFile scriptFile, LaunchMode launchMode, String friendlyProcessName,
            Map<String, String> environmentVariables, List<String> vmArgs, String[] classpath) throws CoreException {
        String scriptPath = scriptFile.getLocation().toOSString();
        // The friendly name labels the process in logs and errors; without one, the script's OS
        // path is used.
        String processName = friendlyProcessName != null ? friendlyProcessName : scriptPath;
        try {
            File projectDir = new File(ProjectController.getInstance().getCurrentProject().getFolderLocation());
            // The classpath goes into an @argfile: it is too long for some command lines
            File argFile = File.createTempFile(".temp", ".txt", projectDir);
            // A null classpath becomes an empty string, which gives -cp "".
            String cp = String.join(File.pathSeparator, classpath != null ? classpath : new String[0]);
            // Inside quotes, the java launcher reads a backslash in an @argfile as an escape, so
            // both backslashes and quotes are escaped: C:\lib\a.jar is written as
            // "C:\\lib\\a.jar".
            Files.writeString(argFile.toPath(), "-cp \"" + cp.replace("\\", "\\\\").replace("\"", "\\\"") + "\"\n",
                    StandardCharsets.UTF_8);

            List<String> command = new ArrayList<>();
            // The child runs on the same Java installation as this JVM, found through java.home.
            command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
            if (vmArgs != null) {
                command.addAll(vmArgs);
            }
            // The argfile comes after the VM args and before the main class, so its -cp applies to
            // the launcher like any other option.
            command.add("@" + argFile.getAbsolutePath());
            command.add("groovy.ui.GroovyMain");
            command.add(scriptPath);

            // Merging stderr into stdout gives the launch a single output stream to read.
            ProcessBuilder builder = new ProcessBuilder(command).directory(projectDir).redirectErrorStream(true);
            if (environmentVariables != null) {
                environmentVariables.forEach((key, value) -> {
                    // Null keys and values are skipped, because the map returned by
                    // ProcessBuilder.environment rejects nulls.
                    if (key != null && value != null) {
                        builder.environment().put(key, value);
                    }
                });
            }
            Process process = builder.start();
            // The argfile is removed once the process exits, whatever its exit code.
            process.onExit().thenRun(argFile::delete);
            logger.info("Launched {} in {} mode (pid {}, running mode {})", processName,
                    launchMode != null && launchMode.isDebugLauchMode() ? "debug" : "run", process.pid(), runningMode);
            return new ProcessLaunch(process, launchMode, suppressConsole, processName);
        } catch (IOException | RuntimeException e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.belsatro.execution",
                    "Failed to launch " + processName + ": " + e.getMessage(), e));
        }
    }
}
