/*
 * Runs one launch through the manager and turns the JSON lines its process sends to a local log
 * port into model updates and listener calls. A daemon reader thread accepts connections one after
 * another and parses each line, then queues every model change on the shared update executor.
 * START lines mark the matching test case execution RUNNING and open an attempt with a log record,
 * and END lines close them. When the process ends, whatever is still open is finished as
 * INCOMPLETE, or after a stop request left to termination, and the job status becomes COMPLETED
 * unless already final.
 */
package com.belsatro.execution.services.jobs;

import com.belsatro.execution.dto.result.TestEntityExecutionResult;
import com.belsatro.execution.event.ExecutionResultUpdatedEvent;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.logrecord.LogRecord;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.model.steps.testcase.BaseTestCaseExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseExecutionAttempt;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecutionAttempt;
import com.belsatro.execution.services.IExecutionManager;
import com.belsatro.execution.services.launch.ProcessLaunch;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Runs one launch (a test case, a data-bound test case or a test suite attempt) and records the results that
 * the launched process reports, one JSON object per line, on {@code 127.0.0.1:<logServerPort>}.
 */
public class SingleLaunchJob extends ExecutionJob {

    /**
     * Every callback is made from a task passed to runOnUpdater, so on the update executor unless
     * it rejected the task.
     */
    public interface ISingleLaunchJobListener {
        void onEntityResultsReceived(SingleLaunchJob job, List<TestEntityExecutionResult> entityResults);

        void onProgressChanged(SingleLaunchJob job);

        void onStarted(SingleLaunchJob job);

        void onFinished(SingleLaunchJob job);
    }

    /**
     * Posted to the broker for each ended test case, before the listeners are told of the same
     * change.
     */
    private static final String RESULT_ENDED_TOPIC = "EXECUTION_V2/ON_TEST_CASE_EXECUTION_RESULT_ENDED";

    /**
     * A short accept timeout wakes the reader regularly to check whether the launch has ended.
     */
    private static final int ACCEPT_TIMEOUT_MS = 200;

    private final EntityExecution entityExecution;

    /**
     * Supplied by the caller; this job never shuts it down, and runOnUpdater handles tasks it
     * rejects.
     */
    private final ExecutorService entityUpdateExecutor;

    /**
     * Bound in the constructor, so the port is held before the process launches; the reader closes
     * it when done.
     */
    private final ServerSocket serverSocket;

    /**
     * Copy-on-write, so listeners can be added while callbacks iterate on another thread.
     */
    private final List<ISingleLaunchJobListener> listeners = new CopyOnWriteArrayList<>();

    /** Started, not ended test cases by entity id (update executor only). */
    private final Map<String, RunningTestCase> runningTestCases = new LinkedHashMap<>();

    /**
     * Set under the job's lock in start and read under it in stop; null means nothing was
     * launched.
     */
    private ILaunch launch;

    private record RunningTestCase(BaseTestCaseExecution execution, TestCaseExecutionAttempt attempt,
            LogRecord logRecord) {
    }

    public SingleLaunchJob(IExecutionManager manager, IEventBroker eventBroker, EntityExecution entityExecution,
            int logServerPort, ExecutorService entityUpdateExecutor) throws ExecutionException {
        super(manager, eventBroker);
        this.entityExecution = entityExecution;
        this.entityUpdateExecutor = entityUpdateExecutor;
        try {
            // Backlog 50, bound to the loopback address only, so the process must connect from
            // this host.
            serverSocket = new ServerSocket(logServerPort, 50, InetAddress.getByName("127.0.0.1"));
            serverSocket.setSoTimeout(ACCEPT_TIMEOUT_MS);
        } catch (IOException e) {
            // A port already in use makes construction fail here, before anything is launched.
            throw new ExecutionException("Failed to listen for execution logs on port " + logServerPort, e);
        }
    }

    public EntityExecution getEntityExecution() {
        return entityExecution;
    }

    public void addListener(ISingleLaunchJobListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean isPausible() {
        return false;
    }

    @Override
    protected void start() throws ExecutionException {
        // RUNNING is set before launching, so a failure in execute reaches startAsync and moves
        // the job from RUNNING to FAILED.
        super.start();
        synchronized (this) {
            try {
                // A stop that came first prevents the launch; stop takes the same lock, so the two
                // cannot interleave.
                if (!isStopRequested) {
                    launch = manager.execute(entityExecution);
                }
            } finally {
                // In finally, so the port is released both when execute throws and when it
                // launches nothing.
                if (launch == null) {
                    closeServer();
                }
            }
            // Without a launch no reader thread starts and no result updates follow.
            if (launch == null) {
                return;
            }
        }
        // Any execution that is not a test case execution must be a test suite attempt, or this
        // cast throws ClassCastException.
        ExecutionSettings settings = entityExecution instanceof BaseTestCaseExecution testCaseExecution
                ? testCaseExecution.getExecutionSettings()
                : ((TestSuiteExecutionAttempt) entityExecution).getExecutionSettings();
        if (launch instanceof ProcessLaunch processLaunch && settings.isShouldCaptureOutputToFile()) {
            // Console output goes to console0.log in the execution directory, only for a process
            // launch with capture enabled.
            processLaunch.setConsoleLogFile(settings.getExecutionDirPath().resolve("console0.log").toFile());
        }
        runOnUpdater(() -> {
            // Set only when not already RUNNING, so no duplicate status change is made.
            if (entityExecution.getExecutionJobStatus() != ExecutionJobStatus.RUNNING) {
                entityExecution.updateJobStatus(ExecutionJobStatus.RUNNING);
            }
            listeners.forEach(l -> l.onStarted(this));
            notifyChanges(List.of(TestEntityExecutionResult.simpleStatusUpdate(entityExecution)));
        });
        // The thread is named after the entity id; as a daemon it does not keep the JVM alive.
        Thread reader = new Thread(this::readLogs, "SingleLaunchJob-" + entityExecution.getEntityId());
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    protected void stop() {
        synchronized (this) {
            // Stopped before any launch: no reader thread will close the port, so it is released
            // here.
            if (launch == null) {
                closeServer();
            } else if (!launch.isTerminated()) {
                try {
                    // Ending the process lets the reader see isTerminated, drain its logs and run
                    // onProcessEnded, which takes the stop branch when stopped through safelyStop.
                    launch.terminate();
                } catch (DebugException e) {
                    logger.warn("Failed to terminate the launch of {}", entityExecution.getEntityId(), e);
                }
            }
        }
        super.stop();
    }

    /** Reads the connections one after another until the process has ended and its logs are drained. */
    private void readLogs() {
        try (ServerSocket server = serverSocket) {
            while (true) {
                // Read before accept, so a timeout ends the loop only if the process had already
                // ended before this wait began; a process exiting during the 200 ms wait gets one
                // more round, and a connection it made just before exit is still read.
                boolean ended = launch.isTerminated();
                try (Socket socket = server.accept(); BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    // Lines are read until the process closes this connection, then the loop
                    // accepts the next one.
                    while ((line = reader.readLine()) != null) {
                        readLogLine(line);
                    }
                } catch (SocketTimeoutException e) {
                    if (ended) {
                        break;
                    }
                } catch (IOException e) {
                    // Only this connection is lost: the process may still report on a new one
                    logger.warn("Lost a log connection of {}", entityExecution.getEntityId(), e);
                    // A closed server cannot accept again, so the loop ends instead of retrying.
                    if (server.isClosed()) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // Errors inside the loop are handled per connection, so this catches a failure to
            // close the server; the process end is still handled below.
            logger.warn("Failed to read the execution logs of {}", entityExecution.getEntityId(), e);
        }
        // Queued after every line task from this reader, so the single update thread handles every
        // reported event before finishing.
        runOnUpdater(this::onProcessEnded);
    }

    private void readLogLine(String line) {
        // Blank lines are skipped without a warning.
        if (line.isBlank()) {
            return;
        }
        try {
            // Parsing happens on the reader thread and only the parsed object goes to the update
            // thread; a line that is valid JSON but not an object fails getAsJsonObject and is
            // logged as malformed.
            JsonObject json = JsonParser.parseString(line).getAsJsonObject();
            runOnUpdater(() -> handleLogLine(json));
        } catch (RuntimeException e) {
            logger.warn("Ignoring malformed log line: {}", line);
        }
    }

    private void handleLogLine(JsonObject json) {
        // Missing or JSON null fields read as null, so the comparisons below put the constant
        // first.
        String type = getString(json, "type");
        String event = getString(json, "event");
        String id = getString(json, "id");
        if ("SUITE".equals(type)) {
            // Suite lines are only logged and leave the model unchanged.
            logger.info("Test suite {} {} {}", id, event, Objects.toString(getString(json, "status"), ""));
            return;
        }
        if (!"TEST_CASE".equals(type) || id == null) {
            return;
        }
        // The process's time value when it sends one, else the local clock at handling time.
        long time = json.has("time") ? json.get("time").getAsLong() : System.currentTimeMillis();
        if ("START".equals(event)) {
            onTestCaseStarted(id, getString(json, "name"), time);
        } else if ("END".equals(event)) {
            onTestCaseEnded(id, toTestResult(getString(json, "status")), getString(json, "message"), time);
        }
    }

    private void onTestCaseStarted(String id, String name, long time) {
        // For a data-bound test case with three bindings, all three STARTs find the same
        // execution, which stays non-final until its last iteration ends.
        BaseTestCaseExecution testCaseExecution = findPendingTestCaseExecution(id);
        if (testCaseExecution == null) {
            logger.warn("Received the start of {}, which is not planned in this launch", id);
            return;
        }
        List<TestEntityExecutionResult> changes = new ArrayList<>();
        // Marked RUNNING only on the first START, so later iterations of a bound test case do not
        // report the status again.
        if (testCaseExecution.getExecutionJobStatus() != ExecutionJobStatus.RUNNING) {
            testCaseExecution.updateJobStatus(ExecutionJobStatus.RUNNING);
            changes.add(TestEntityExecutionResult.simpleStatusUpdate(testCaseExecution));
        }
        TestCaseExecutionAttempt attempt = testCaseExecution.startNextAttempt();
        // A TestCaseBindingExecution returns null once every iteration is taken; a
        // TestCaseExecution always returns a new attempt.
        if (attempt == null) {
            logger.warn("No attempt left for {}", id);
            notifyChanges(changes);
            return;
        }
        // The reported name is used when present, else the execution's name.
        LogRecord logRecord = new LogRecord("TEST_CASE", id, name != null ? name : testCaseExecution.getName(), time);
        attempt.addLogRecord(logRecord);
        attempt.updateJobStatus(ExecutionJobStatus.RUNNING);
        // Keyed by id, so a second START for the same id before its END replaces the entry and one
        // END closes only the newer attempt.
        runningTestCases.put(id, new RunningTestCase(testCaseExecution, attempt, logRecord));
        changes.add(TestEntityExecutionResult.full(attempt));
        notifyChanges(changes);
    }

    private void onTestCaseEnded(String id, ExecutionTestResult result, String message, long time) {
        // Removed first, so a repeated END for the same id finds nothing and is only logged.
        RunningTestCase running = runningTestCases.remove(id);
        if (running == null) {
            logger.warn("Received the end of {}, which has not started", id);
            return;
        }
        TestCaseExecutionAttempt attempt = running.attempt();
        running.logRecord().finish(result, message, time);
        attempt.setTestResult(result);
        attempt.updateJobStatus(ExecutionJobStatus.COMPLETED);
        List<TestEntityExecutionResult> changes = new ArrayList<>();
        changes.add(TestEntityExecutionResult.simpleStatusUpdate(attempt));
        BaseTestCaseExecution testCaseExecution = running.execution();
        // A plain test case is done after its one attempt, a bound one only when no iteration is
        // still PENDING.
        if (testCaseExecution instanceof TestCaseExecution || !testCaseExecution.hasPendingAttempts()) {
            testCaseExecution.updateJobStatus(ExecutionJobStatus.COMPLETED);
            changes.add(TestEntityExecutionResult.simpleStatusUpdate(testCaseExecution));
        }
        eventBroker.post(RESULT_ENDED_TOPIC, new ExecutionResultUpdatedEvent(attempt));
        notifyChanges(changes);
    }

    private void onProcessEnded() {
        try {
            // safelyStop sets the flag before ending the process, so a stopped run reaches this
            // branch.
            if (isStopRequested) {
                // Stopped from outside: whatever did not finish is terminated
                entityExecution.onPlanTerminated();
                runningTestCases.clear();
                notifyChanges(List.of(TestEntityExecutionResult.simpleStatusUpdate(entityExecution)));
                listeners.forEach(l -> l.onFinished(this));
                return;
            }
            List<TestEntityExecutionResult> changes = new ArrayList<>();
            long now = System.currentTimeMillis();
            String reason = "The test process ended before the test case finished";
            // Example: a process that crashes after the START of a test case and before its END
            // leaves it here; its record and result become INCOMPLETE and its attempt FAILED with
            // this reason.
            for (RunningTestCase running : runningTestCases.values()) {
                running.logRecord().finish(ExecutionTestResult.INCOMPLETE, reason, now);
                running.attempt().setTestResult(ExecutionTestResult.INCOMPLETE);
                running.attempt().updateJobStatus(ExecutionJobStatus.FAILED, reason);
                changes.add(TestEntityExecutionResult.simpleStatusUpdate(running.attempt()));
            }
            runningTestCases.clear();
            // Test case executions still RUNNING, such as a bound test case whose remaining
            // iterations never started, are closed as COMPLETED.
            for (BaseTestCaseExecution testCaseExecution : getTestCaseExecutions()) {
                if (testCaseExecution.getExecutionJobStatus() == ExecutionJobStatus.RUNNING) {
                    testCaseExecution.updateJobStatus(ExecutionJobStatus.COMPLETED);
                    changes.add(TestEntityExecutionResult.simpleStatusUpdate(testCaseExecution));
                }
            }
            // A final status set in the meantime is kept.
            if (!entityExecution.getExecutionJobStatus().isFinal()) {
                entityExecution.updateJobStatus(ExecutionJobStatus.COMPLETED);
            }
            // The root's status is sent even when it was already final, so listeners always get a
            // closing update.
            changes.add(TestEntityExecutionResult.simpleStatusUpdate(entityExecution));
            notifyChanges(changes);
            listeners.forEach(l -> l.onFinished(this));
        } catch (RuntimeException e) {
            // A failure is logged so the finally block still runs and finishes the job.
            logger.warn("Failed to finish the results of {}", entityExecution.getEntityId(), e);
        } finally {
            // In finally, so the future from startAsync completes even when finishing the results
            // fails, unless the status is already final.
            updateJobStatus(ExecutionJobStatus.COMPLETED);
        }
    }

    private List<BaseTestCaseExecution> getTestCaseExecutions() {
        if (entityExecution instanceof BaseTestCaseExecution testCaseExecution) {
            return List.of(testCaseExecution);
        }
        if (entityExecution instanceof TestSuiteExecutionAttempt attempt) {
            return attempt.getTestCaseExecutions();
        }
        // For any other root no test case can be matched, and every START is logged as unplanned.
        return List.of();
    }

    private BaseTestCaseExecution findPendingTestCaseExecution(String id) {
        for (BaseTestCaseExecution candidate : getTestCaseExecutions()) {
            // Matches by entity id among test cases not yet final, so repeated STARTs of one id go
            // to the first unfinished execution with that id.
            if (id.equals(candidate.getEntityId()) && !candidate.getExecutionJobStatus().isFinal()) {
                return candidate;
            }
        }
        // A single test case launch owns whatever test case its process reports
        if (entityExecution instanceof BaseTestCaseExecution root && !root.getExecutionJobStatus().isFinal()) {
            return root;
        }
        return null;
    }

    private void notifyChanges(List<TestEntityExecutionResult> changes) {
        for (ISingleLaunchJobListener listener : listeners) {
            // onProgressChanged is called even with no changes, so every handled event still
            // reports progress.
            if (!changes.isEmpty()) {
                listener.onEntityResultsReceived(this, changes);
            }
            listener.onProgressChanged(this);
        }
    }

    /** Model changes run on the owner's single update thread; inline once the owner has shut it down. */
    private void runOnUpdater(Runnable task) {
        // Failures inside a task are logged with the entity id instead of escaping into the
        // executor.
        Runnable safeTask = () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                logger.warn("Failed to update the execution of {}", entityExecution.getEntityId(), e);
            }
        };
        try {
            entityUpdateExecutor.execute(safeTask);
        } catch (RejectedExecutionException e) {
            // Running inline on the caller's thread keeps late events, such as the process end,
            // from being lost after the executor has shut down.
            safeTask.run();
        }
    }

    private static ExecutionTestResult toTestResult(String status) {
        // Only the exact strings PASSED and FAILED are looked up by name; anything else, lowercase
        // or null included, gives ERROR.
        return "PASSED".equals(status) || "FAILED".equals(status) ? ExecutionTestResult.valueOf(status)
                : ExecutionTestResult.ERROR;
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // getAsString turns a number or boolean into its text; an object or array throws, and the
        // update task then logs the failure.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private void closeServer() {
        try {
            // Called only when no reader thread owns the socket; otherwise the reader closes it.
            serverSocket.close();
        } catch (IOException e) {
            logger.debug("Failed to close the log server", e);
        }
    }
}
