/*
 * Wraps a started operating-system process as an Eclipse ILaunch so callers can poll and kill it.
 * A daemon thread started in the constructor copies the process's standard output to System.out
 * and to a console log file. Output read before setConsoleLogFile is called is held in memory and
 * written to the file once it is set. The buffer, the log stream and the end flag are guarded by
 * the instance's monitor, which the pump thread and setConsoleLogFile share.
 */
package com.belsatro.execution.services.launch;

import com.belsatro.execution.dto.request.LaunchMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A plain ILaunch around a Process; its output goes to System.out (unless suppressed) and to the console log.
 */
public class ProcessLaunch implements ILaunch {

    private static final Logger logger = LoggerFactory.getLogger(ProcessLaunch.class);

    /**
     * 1 << 20 is 1,048,576 bytes. The size is checked before each write, so the buffer can pass
     * this cap by less than one 8192-byte chunk.
     */
    private static final int MAX_EARLY_OUTPUT = 1 << 20;

    private final Process process;

    private final String launchMode;

    private final boolean suppressConsole;

    private final ByteArrayOutputStream earlyOutput = new ByteArrayOutputStream();

    /**
     * Null before a file is set, after the output ends, or after a write failure.
     */
    private OutputStream consoleLog;

    private boolean outputEnded;

    ProcessLaunch(Process process, LaunchMode launchMode, boolean suppressConsole, String name) {
        this.process = process;
        // A null or non-debug mode maps to "run".
        this.launchMode = launchMode != null && launchMode.isDebugLauchMode() ? "debug" : "run";
        this.suppressConsole = suppressConsole;
        // Starting the pump here means early output lands in earlyOutput rather than being lost.
        // As a daemon, the thread does not keep the JVM alive.
        Thread pump = new Thread(this::pumpOutput, "ProcessOutput-" + name);
        pump.setDaemon(true);
        pump.start();
    }

    public synchronized void setConsoleLogFile(File file) {
        try {
            OutputStream out = new FileOutputStream(file, true);
            // Buffered bytes go first to keep the output order. The lock stops the pump from
            // writing a chunk between this drain and the assignment below.
            earlyOutput.writeTo(out);
            earlyOutput.reset();
            // The output has already ended, so no more bytes will follow and the stream is closed
            // at once.
            if (outputEnded) {
                out.close();
            } else {
                consoleLog = out;
            }
        } catch (IOException e) {
            logger.warn("Failed to write the console log file {}", file, e);
        }
    }

    private void pumpOutput() {
        byte[] buffer = new byte[8192];
        try (InputStream in = process.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) >= 0) {
                if (!suppressConsole) {
                    System.out.write(buffer, 0, n);
                    System.out.flush();
                }
                writeToLog(buffer, n);
            }
        } catch (IOException e) {
            logger.debug("Process output closed", e);
        }
        // Because this runs under the lock, a racing setConsoleLogFile either sees outputEnded and
        // closes its own stream, or has already set consoleLog for closeLog to close.
        synchronized (this) {
            outputEnded = true;
            closeLog();
        }
    }

    private synchronized void writeToLog(byte[] buffer, int n) {
        if (consoleLog == null) {
            // Once the buffer holds the cap, further chunks are left out of the log but still
            // reach System.out.
            if (earlyOutput.size() < MAX_EARLY_OUTPUT) {
                earlyOutput.write(buffer, 0, n);
            }
            return;
        }
        try {
            consoleLog.write(buffer, 0, n);
            consoleLog.flush();
        } catch (IOException e) {
            logger.warn("Failed to write the console log", e);
            // With the stream cleared, later chunks fall back to the early buffer.
            closeLog();
        }
    }

    private void closeLog() {
        if (consoleLog != null) {
            try {
                consoleLog.close();
            } catch (IOException e) {
                logger.debug("Failed to close the console log", e);
            }
            consoleLog = null;
        }
    }

    @Override
    public boolean canTerminate() {
        return process.isAlive();
    }

    @Override
    public boolean isTerminated() {
        return !process.isAlive();
    }

    @Override
    public void terminate() {
        // Descendants are killed while the parent is still alive, because they are found through
        // it.
        process.descendants().forEach(ProcessHandle::destroyForcibly);
        process.destroyForcibly();
        try {
            // A 30-second timeout is only logged, and the method returns either way.
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                logger.warn("Process {} did not exit after being killed", process.pid());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String getLaunchMode() {
        return launchMode;
    }

    /**
     * No debug model is kept: these methods return empty arrays or null and ignore every add,
     * remove and set call.
     */
    @Override
    public Object[] getChildren() {
        return new Object[0];
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public IDebugTarget getDebugTarget() {
        return null;
    }

    @Override
    public IDebugTarget[] getDebugTargets() {
        return new IDebugTarget[0];
    }

    @Override
    public IProcess[] getProcesses() {
        return new IProcess[0];
    }

    @Override
    public void addDebugTarget(IDebugTarget target) {
    }

    @Override
    public void removeDebugTarget(IDebugTarget target) {
    }

    @Override
    public void addProcess(IProcess process) {
    }

    @Override
    public void removeProcess(IProcess process) {
    }

    @Override
    public ISourceLocator getSourceLocator() {
        return null;
    }

    @Override
    public void setSourceLocator(ISourceLocator sourceLocator) {
    }

    @Override
    public ILaunchConfiguration getLaunchConfiguration() {
        return null;
    }

    @Override
    public void setAttribute(String key, String value) {
    }

    @Override
    public String getAttribute(String key) {
        return null;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }
}
