/*
 * Runs one test case, test case binding, test suite or test suite collection execution as a job by
 * starting SingleLaunchJob children and mapping their outcome onto this job's status. Each child
 * is kept in singleLaunchJobs while it runs and reports back through the listener callbacks, which
 * forward results and progress to the event broker when UI events are enabled. Entity mutations
 * and status changes are queued on one daemon thread, and the same executor is handed to every
 * child. Collections run their suites on a fixed pool with staggered start delays, optional suite
 * retries and a failed-test threshold that can end the whole job early. stop() halts the children,
 * marks unfinished executions terminated, shuts the executors down on a separate thread and
 * deletes temporary classpath files under the project directory.
 */
package com.belsatro.execution.services.jobs;

import com.belsatro.execution.dto.result.JobDTO;
import com.belsatro.execution.dto.result.Statistics;
import com.belsatro.execution.dto.result.TestEntityExecutionResult;
import com.belsatro.execution.event.ExecutionResultUpdatedEvent;
import com.belsatro.execution.event.JobUpdatedEvent;
import com.belsatro.execution.event.RearrangeParentChildRequestedEvent;
import com.belsatro.execution.event.StatisticsUpdatedEvent;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.logrecord.LogRecord;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.settings.TestSuiteRerunSettings;
import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.model.steps.testcase.BaseTestCaseExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseBindingExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseExecutionAttempt;
import com.belsatro.execution.model.steps.testsuite.BaseTestSuiteExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteCollectionExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecutionAttempt;
import com.belsatro.execution.services.IExecutionManager;
import com.belsatro.execution.services.events.ExecutionEventsPublisher;
import com.belsatro.execution.services.kre.KRELogPrinter;
import com.belsatro.execution.util.EntityExecutionTraverser;
import com.kms.katalon.entity.testsuite.TestSuiteCollectionEntity;
import com.kms.katalon.util.ExecutorUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Acts as the listener of every child launch it starts and as the OSGi handler for test case end
 * events, which it subscribes to only for suites and collections.
 */
public class EntityExecutionJob extends ExecutionJob
        implements SingleLaunchJob.ISingleLaunchJobListener, EventHandler {

    /**
     * Root execution driven by this job; getEntityTestResult returns empty when it is null.
     */
    private final EntityExecution entityExecution;

    /**
     * Stamped onto every result batch and onto the job and statistics events posted by
     * notifyProgressChanged.
     */
    private final String executionSessionId;

    /**
     * Taken from the root execution, or from the first suite attempt for a collection; when null,
     * UI events default to on and temporary file cleanup is skipped.
     */
    private final ExecutionSettings executionSettings;

    /**
     * Holds only children that are still running: each is added just before it starts and removed
     * in its completion callback.
     */
    private final List<SingleLaunchJob> singleLaunchJobs = new CopyOnWriteArrayList<>();

    /**
     * Guards add, remove and the snapshot-then-clear in safelyStopJobs, so a job added during a
     * stop is either stopped or not yet in the list, never lost between copy and clear.
     */
    private final Object jobsLock = new Object();

    /**
     * Created only for collections; its pool size caps how many suites run at once.
     */
    private ExecutorService tscExecutor;

    /**
     * A single thread, so queued status updates and termination marking run one at a time and in
     * submission order; it is a daemon so it does not keep the JVM alive.
     */
    private ExecutorService entityUpdateExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "EntityExecutionUpdateThread");
        thread.setDaemon(true);
        return thread;
    });

    private final ExecutionEventsPublisher eventsPublisher;

    private final boolean isPublishUIEvents;

    public EntityExecutionJob(IExecutionManager manager, IEventBroker eventBroker,
    ExecutionEventsPublisher eventsPublisher, EntityExecution entityExecution) {
        // executionSettings must be assigned before determinePublishUIEvents reads it.
        super(manager, eventBroker);
        this.entityExecution = entityExecution;
        this.eventsPublisher = eventsPublisher;
        this.executionSettings = extractExecutionSettings(entityExecution);
        this.isPublishUIEvents = determinePublishUIEvents(executionSettings);
        this.executionSessionId = entityExecution == null ? null : entityExecution.extractSessionId();
    }

    /**
     * UI events are published unless an event configuration is present and turns them off.
     */
    private boolean determinePublishUIEvents(ExecutionSettings executionSettings) {
        if (executionSettings != null && executionSettings.getEventConfiguration() != null) {
            return executionSettings.getEventConfiguration().isPublishUIEvents();
        }
        return true;
    }

    /**
     * Returns null, after logging a warning, for types other than the three handled, and for a
     * collection whose first suite attempt is missing.
     */
    private ExecutionSettings extractExecutionSettings(EntityExecution entityExecution) {
        if (entityExecution instanceof BaseTestCaseExecution testCaseExec) {
            return testCaseExec.getExecutionSettings();
        }
        if (entityExecution instanceof BaseTestSuiteExecution suiteExec) {
            return suiteExec.getExecutionSettings();
        }
        if (entityExecution instanceof TestSuiteCollectionExecution tscExecution) {
            if (tscExecution.getFirstTestSuiteExecutionAttempt() == null) {
                return null;
            }
            return tscExecution.getFirstTestSuiteExecutionAttempt().getExecutionSettings();
        }
        logger.warn("Unable to extract ExecutionSettings from EntityExecution of type: {}",
                entityExecution.getClass().getSimpleName());
        return null;
    }

    @Override
    protected void start() throws ExecutionException {
        // The base start runs before dispatch; the checks go by the runtime type, and any other
        // type fails the start with an ExecutionException.
        super.start();

        if (entityExecution instanceof TestCaseExecution testCaseExecution) {
            startTestCase(testCaseExecution);
        } else if (entityExecution instanceof TestCaseBindingExecution testCaseBindingExecution) {
            startTestCaseBinding(testCaseBindingExecution);
        } else if (entityExecution instanceof TestSuiteExecution testSuiteExecution) {
            startTestSuite(testSuiteExecution);
        } else if (entityExecution instanceof TestSuiteCollectionExecution tscExecution) {
            startTestSuiteCollection(tscExecution);
        } else {
            throw new ExecutionException(
                    "Unsupported EntityExecution type: " + entityExecution.getClass().getSimpleName());
        }
    }

    private void startTestSuite(TestSuiteExecution testSuiteExecution) {
        // Subscription lets handleEvent pass each finished test case attempt to the events
        // publisher; stop() removes it.
        eventBroker.subscribe("EXECUTION_V2/ON_TEST_CASE_EXECUTION_RESULT_ENDED", this);

        TestSuiteRerunSettings rerunSettings = testSuiteExecution.getExecutionSettings()
                .getTestSuiteRerunSettings();

        // A single suite starts at attempt 0 with no delay, and -1 disables the failed-test
        // threshold.
        CompletableFuture<ExecutionJobStatus> future = startTestSuiteExecutionAsync(testSuiteExecution, 0,
                rerunSettings, new LaunchDelay(0, 0), -1);
        future.whenComplete((subStatus, throwable) -> {
            // Any exceptional completion, including a construction failure of the child job,
            // becomes FAILED with the throwable as the reason.
            ExecutionJobStatus finalStatus = (throwable != null) ? ExecutionJobStatus.FAILED : subStatus;
            updateJobStatus(finalStatus, throwable);
        });
    }

    private void startTestCaseBinding(TestCaseBindingExecution testCaseBindingExecution) {
        // The log server port comes from the host of the run configuration; each of these getters
        // must be non-null here.
        int logServerPort = testCaseBindingExecution.getExecutionSettings()
                .getRunConfiguration()
                .getHost()
                .getHostPort();

        CompletableFuture<ExecutionJobStatus> future = startTestCaseExecutionAsync(testCaseBindingExecution, logServerPort);
        future.whenComplete((subStatus, throwable) -> {
            ExecutionJobStatus finalStatus = (throwable != null) ? ExecutionJobStatus.FAILED : subStatus;
            updateJobStatus(finalStatus, throwable);
        });
    }

    private void startTestCase(TestCaseExecution testCaseExecution) {
        int logServerPort = testCaseExecution.getExecutionSettings()
                .getRunConfiguration()
                .getHost()
                .getHostPort();

        CompletableFuture<ExecutionJobStatus> future = startTestCaseExecutionAsync(testCaseExecution, logServerPort);
        future.whenComplete((subStatus, throwable) -> {
            ExecutionJobStatus finalStatus = (throwable != null) ? ExecutionJobStatus.FAILED : subStatus;
            updateJobStatus(finalStatus, throwable);
        });
    }

    /**
     * Starts every suite of the collection on tscExecutor and, once all of them have completed,
     * derives the collection status from the last attempt of each suite.
     */
    private void startTestSuiteCollection(TestSuiteCollectionExecution tscExecution)
            throws ExecutionException {
        eventBroker.subscribe("EXECUTION_V2/ON_TEST_CASE_EXECUTION_RESULT_ENDED", this);

        int maxConcurrentInstances = 1;
        // Sequential mode forces one instance; otherwise the collection's configured maximum is
        // used as the pool size.
        if (tscExecution.getTestSuiteCollection().getExecutionMode() == TestSuiteCollectionEntity.ExecutionMode.SEQUENTIAL) {
            maxConcurrentInstances = 1;
        } else {
            maxConcurrentInstances = tscExecution.getTestSuiteCollection().getMaxConcurrentInstances();
        }

        // Staggering is used only when suites can overlap; a single-instance run never waits
        // between suites.
        int delayBetweenInstances = ((maxConcurrentInstances <= 1) ? 0 : tscExecution.getTscExecutionSettings().getDelayBetweenInstances());

        // An absent setting becomes -1, and only values above zero enable the threshold check.
        final int maxFailedTests = tscExecution.getTscExecutionSettings().getMaxFailedTests().orElse(-1);

        logger.info("Starting TSC with maxConcurrentInstances = {}, delayBetweenInstances = {}, maxFailedTests = {}",
                maxConcurrentInstances, delayBetweenInstances, maxFailedTests > 0 ? maxFailedTests : "unlimited");

        tscExecutor = Executors.newFixedThreadPool(maxConcurrentInstances);
        List<CompletableFuture<ExecutionJobStatus>> allFutures = new CopyOnWriteArrayList<>();

        try {
            for (int suiteIndex = 0; suiteIndex < tscExecution.getTestSuiteExecutions().size(); suiteIndex++) {
                TestSuiteExecution testSuiteExecution = tscExecution.getTestSuiteExecutions()
                        .get(suiteIndex);
                // Stops queueing suites once the job is final, for example after
                // stopEarlyDueToMaxFailedTests has set FAILED.
                if (status.isFinal()) {
                    logger.info("EntityExecutionJob was already finished. Skip starting new TestSuiteExecution.");
                    break;
                }
                
                boolean isFirstBatch = suiteIndex < maxConcurrentInstances;
                // With 3 instances and a 10 s delay, suites 0, 1 and 2 wait 0, 10 and 20 s, while
                // suite 3 and later wait 10 s once they get a pool thread; retries always wait
                // delayBetweenInstances.
                int delaySeconds = isFirstBatch ? (suiteIndex * delayBetweenInstances) : delayBetweenInstances;

                // join blocks the pool thread until the suite and all its retries finish, so the
                // fixed pool size is what limits concurrent suites.
                CompletableFuture<ExecutionJobStatus> testSuiteFuture = CompletableFuture
                        .supplyAsync(
                                () -> startTestSuiteExecutionAsync(testSuiteExecution, 0,
                                        testSuiteExecution.getExecutionSettings().getTestSuiteRerunSettings(),
                                        new LaunchDelay(delaySeconds, delayBetweenInstances),
                                        maxFailedTests)
                                        .join(),
                                tscExecutor);

                testSuiteFuture.whenComplete((suiteStatus, suiteThrowable) -> {
                    // After every suite, whether it succeeded or not, failures are counted across
                    // the whole collection, not just that suite.
                    if (maxFailedTests > 0) {
                        int failedCount = tscExecution.countFailedAndErrorTestCaseExecutions();
                        if (failedCount >= maxFailedTests) {
                            stopEarlyDueToMaxFailedTests(allFutures);
                        }
                    }
                });

                allFutures.add(testSuiteFuture);
            }

            // allOf completes only after every suite future has completed, cancelled ones
            // included, and this callback runs even when it completes exceptionally.
            CompletableFuture.allOf(allFutures.toArray(new CompletableFuture[0]))
                    .whenComplete((finalStatus, throwable) -> {
                        try {
                            List<TestSuiteExecution> testSuiteExecutions = tscExecution.getTestSuiteExecutions();
                            if (testSuiteExecutions.isEmpty()) {
                                updateJobStatus(ExecutionJobStatus.FAILED, new ExecutionException("No Test Suite Executions were started."));
                                return;
                            }

                            // The starting value is the first suite's status; it is replaced only
                            // by FAILED, taken from the first suite whose last attempt failed.
                            ExecutionJobStatus tscJobStatus = testSuiteExecutions.get(0).getExecutionJobStatus();
                            ExecutionException tscException = null;
                            for (TestSuiteExecution suiteExecution : testSuiteExecutions) {
                                TestSuiteExecutionAttempt lastAttempt = suiteExecution.getLastAttempt();
                                if (lastAttempt.getExecutionJobStatus() == ExecutionJobStatus.FAILED) {
                                    tscJobStatus = ExecutionJobStatus.FAILED;
                                    // Only the failure reason of the first failed test suite execution is kept
                                    if (lastAttempt.getJobFailedReason().isPresent()) {
                                        tscException = new ExecutionException(lastAttempt.getJobFailedReason().get());
                                    }
                                    break;
                                }
                            }

                            updateJobStatus(tscJobStatus, tscException);
                            allFutures.clear();
                        } catch (Exception ex) {
                            logger.warn("Failed to complete TSC execution", ex);
                        } finally {
                            // The pool is shut down whether status derivation succeeded or threw.
                            safelyShutdownExecutorService(tscExecutor);
                        }
                    });
        } catch (Exception e) {
            // A failure while queueing suites shuts down the pool and fails start() with the cause
            // wrapped.
            safelyShutdownExecutorService(tscExecutor);
            throw new ExecutionException("Failed to start TSC execution", e);
        }
    }

    @Override
    protected void updateJobStatus(ExecutionJobStatus newStatus, Throwable lastException) {
        entityUpdateExecutor.submit(() -> {
            // The throwable's message becomes the entity's failed reason; null means no reason.
            String failedReason = (lastException != null) ? lastException.getMessage() : null;
            entityExecution.updateJobStatus(newStatus, failedReason);
            eventsPublisher.onExecutionStatusChanged(entityExecution, newStatus);
            if (isPublishUIEvents) {
                notifyProgressChanged();
            }
            super.updateJobStatus(newStatus, lastException);
        });
    }

    /**
     * Returns a future that mirrors the child's outcome; if the child cannot be constructed, the
     * future fails immediately and nothing is registered.
     */
    private CompletableFuture<ExecutionJobStatus> startTestCaseExecutionAsync(EntityExecution entityExecution,
            int logServerPort) {
        CompletableFuture<ExecutionJobStatus> future = new CompletableFuture<>();
        final SingleLaunchJob singleJob;
        try {
            singleJob = new SingleLaunchJob(manager, eventBroker, entityExecution, logServerPort,
                    entityUpdateExecutor);
        } catch (ExecutionException e) {
            future.completeExceptionally(e);
            return future;
        }
        // Registration comes before the start, so a stop that arrives during startup still finds
        // and stops this child.
        synchronized (jobsLock) {
            singleLaunchJobs.add(singleJob);
        }
        // Registered before startAsync, so this job is already listening when the launch begins.
        singleJob.addListener(this);
        CompletableFuture<ExecutionJobStatus> singleJobFuture = singleJob.startAsync();
        singleJobFuture.whenComplete((subStatus, throwable) -> {
            synchronized (jobsLock) {
                singleLaunchJobs.remove(singleJob);
            }
            propagateResultToParentFuture(future, subStatus, throwable);
        });
        return future;
    }

    /**
     * Runs one attempt of a suite and, while retries are allowed and the failure threshold is not
     * reached, chains the next attempt recursively; parentFuture settles only with the outcome of
     * the last attempt started.
     */
    private CompletableFuture<ExecutionJobStatus> startTestSuiteExecutionAsync(
            TestSuiteExecution testSuiteExecution, int attemptIndex,
            TestSuiteRerunSettings testSuiteRerunSettings, LaunchDelay launchDelay, int maxFailedTest) {
        CompletableFuture<ExecutionJobStatus> parentFuture = new CompletableFuture<>();

        int delay;
        // Attempt 0 uses the staggered first delay and reruns use the retry delay.
        if (attemptIndex == 0) {
            delay = launchDelay.firstDelay;
        } else {
            delay = launchDelay.retryDelay;
        }
        final CompletableFuture<Void> delayFuture;
        if (delay > 0) {
            // Checked only before a real wait; with no delay the check after the wait is enough.
            if (isStopRequested || status.isFinal()) {
                logger.info(
                        "EntityExecutionJob was already stopped or reached final state: {}. Skip starting new TestSuiteExecution.",
                        status);
                return CompletableFuture.completedFuture(status);
            }
            // runAsync and thenRunAsync without an executor run on the common fork-join pool, not
            // on tscExecutor.
            delayFuture = CompletableFuture.runAsync(() -> sleepSeconds(delay));
        } else {
            delayFuture = CompletableFuture.completedFuture(null);
        }

        delayFuture.thenRunAsync(() -> {
            // After finished sleeping but the job has been canceled, we immediately return without submitting new TestSuiteExecution
            if (isStopRequested || status.isFinal()) {
                logger.info(
                        "EntityExecutionJob was stopped or reached final state during delay: {}. Skip starting new TestSuiteExecution.",
                        status);
                parentFuture.complete(status);
                return;
            }

            // attemptIndex must already exist in the attempt list; the retry path appends the
            // attempt before recursing.
            TestSuiteExecutionAttempt attempt = testSuiteExecution.getAttempts()
                    .get(attemptIndex);

            if (attempt.getAttemptIndex() > 0) {
                KRELogPrinter.printReadyToStartTestSuiteRetry(attempt);
            }

            if (testSuiteExecution.isPartOfCollection()) {
                KRELogPrinter.printReadyToStartMessage(attempt, LocalTime.now(), maxFailedTest);
            }

            // If user has set a maxFailedTest value, we check if we have already reached that number
            if (maxFailedTest > 0) {
                int alreadyFailedCount = countFailedAndErrorTestCaseExecutions(attempt);
                int remainingFailedThreshold = maxFailedTest - alreadyFailedCount;

                KRELogPrinter.printMaxFailedTestMessage(attempt, maxFailedTest, remainingFailedThreshold);

                // For example, with max 5 and 5 failures already counted, remaining is 0 and the
                // attempt is not launched; the future fails carrying TERMINATED.
                if (remainingFailedThreshold <= 0) {
                    parentFuture.completeExceptionally(new ExecutionException(
                            "Terminating execution as maximum failed tests threshold reached.",
                            ExecutionJobStatus.TERMINATED));
                    return;
                }
            }
            int logServerPort = attempt.getExecutionSettings().getRunConfiguration().getHost().getHostPort();

            final SingleLaunchJob singleJob;
            try {
                // The child is built for this specific attempt, not for the suite.
                singleJob = new SingleLaunchJob(manager, eventBroker, attempt, logServerPort, entityUpdateExecutor);
            } catch (ExecutionException e) {
                parentFuture.completeExceptionally(e);
                return;
            }
            synchronized (jobsLock) {
                singleLaunchJobs.add(singleJob);
            }
            singleJob.addListener(this);
            CompletableFuture<ExecutionJobStatus> singleJobFuture = singleJob.startAsync();
            singleJobFuture.whenComplete((subStatus, throwable) -> {
                synchronized (jobsLock) {
                    singleLaunchJobs.remove(singleJob);
                }

                // Check max failed tests before deciding on retry
                if (maxFailedTest > 0) {
                    int alreadyFailedCount = countFailedAndErrorTestCaseExecutions(attempt);
                    if (alreadyFailedCount >= maxFailedTest) {
                        propagateResultToParentFuture(parentFuture, subStatus, throwable);
                        return;
                    }
                }

                boolean shouldRetry = testSuiteExecution.shouldRetryTestSuite();
                if (!shouldRetry) {
                    propagateResultToParentFuture(parentFuture, subStatus, throwable);
                    return;
                }

                try {
                    // The rerun index equals the current attempt count, so after one attempt the
                    // clone is made with index 1.
                    int suiteRerunIndex = testSuiteExecution.getAttempts().size();
                    ExecutionSettings retrySettings = manager.cloneSettingsForRetry(
                            testSuiteExecution.getExecutionSettings(), suiteRerunIndex);
                    // Settings are written to file and the new attempt is appended before the
                    // recursive call reads the attempt at size - 1.
                    manager.writeExecutionSettingsToFile(retrySettings);
                    manager.updateTestSuiteExecutionWithNewRetry(testSuiteExecution, retrySettings);
                } catch (Exception rerunException) {
                    logger.warn("Failed to create a new attempt for TestSuiteExecution rerun",
                            rerunException);
                    // A failure to prepare the rerun fails the suite with that exception and no
                    // further attempt is made.
                    parentFuture.completeExceptionally(rerunException);
                    return;
                }
                CompletableFuture<ExecutionJobStatus> retryFuture = startTestSuiteExecutionAsync(
                    testSuiteExecution, testSuiteExecution.getAttempts().size() - 1,
                    testSuiteRerunSettings, launchDelay, maxFailedTest);
                retryFuture.whenComplete((retryStatus, retryThrowable) -> propagateResultToParentFuture(
                    parentFuture, retryStatus, retryThrowable));
            });
        }).exceptionally(ex -> {
            logger.error("Error during test suite execution startup", ex);
            parentFuture.completeExceptionally(ex);
            return null;
        });

        return parentFuture;
    }

    @Override
    protected void stop() {
        // The base stop runs first, then the event subscription is dropped so no more test case
        // end events are forwarded.
        super.stop();

        eventBroker.unsubscribe(this);

        // Children are stopped before termination marking is queued.
        safelyStopJobs();

        // Queued behind any pending status updates, so the terminated marks are applied after
        // them.
        entityUpdateExecutor.submit(() -> {
            List<TestEntityExecutionResult> results = new ArrayList<>();

            entityExecution.onPlanTerminated();
            List<EntityExecution> changedExecutions = EntityExecutionTraverser
                    .collectUnfinishedExecutions(entityExecution);
            // Each unfinished execution produces a status-only update.
            results.addAll(changedExecutions.stream().map(e -> TestEntityExecutionResult.simpleStatusUpdate(e)).toList());

            // Unfinished log records are reported as TERMINATED.
            List<LogRecord> changedLogRecords = EntityExecutionTraverser.collectUnfinishedLogRecords(changedExecutions);
            results.addAll(changedLogRecords.stream()
                    .map(lr -> TestEntityExecutionResult
                            .simpleStatusUpdateForIncompleteRecord(lr, ExecutionJobStatus.TERMINATED))
                    .toList());
            if (isPublishUIEvents) {
                notifyEntityResults(results);
                notifyProgressChanged();
            }
        });

        // The update task is submitted before the shutdown starts; the shutdown runs on its own
        // thread so stop() does not wait for it.
        shutdownExecutorsAsync();

        if (eventsPublisher != null) {
            eventsPublisher.shutdown();
        }

        // Cleanup runs synchronously and logs its own failures.
        safelyCleanupTempClasspathFiles();
    }

    /**
     * Called from a suite completion callback once collection-wide failures reach the threshold;
     * it ends the job as FAILED without waiting for the remaining suites.
     */
    private void stopEarlyDueToMaxFailedTests(List<CompletableFuture<ExecutionJobStatus>> allFutures) {
        // Makes pending delays and not-yet-launched attempts in startTestSuiteExecutionAsync skip
        // their launch.
        isStopRequested = true;
        logger.info("Stopping execution due to exceeding maximum failed tests threshold.");
        safelyStopJobs();
        updateJobStatus(ExecutionJobStatus.FAILED,
                new ExecutionException("Execution stopped due to exceeding maximum failed tests threshold."));
        for (CompletableFuture<ExecutionJobStatus> future : allFutures) {
            if (!future.isDone()) {
                // Cancelling a CompletableFuture completes it with a CancellationException and
                // does not interrupt the thread running its supplier; the running suites end
                // through safelyStopJobs.
                future.cancel(true);
            }
        }

        if (isPublishUIEvents) {
            notifyProgressChanged();
        }

        shutdownExecutorsAsync();
        safelyCleanupTempClasspathFiles();
    }

    /**
     * Stops happen outside the lock so a slow stop cannot block add or remove; a child's later
     * removal from the already-cleared list does nothing.
     */
    private void safelyStopJobs() {
        List<SingleLaunchJob> jobsToStop;
        synchronized (jobsLock) {
            jobsToStop = new ArrayList<>(singleLaunchJobs);
            singleLaunchJobs.clear();
        }

        for (SingleLaunchJob job : jobsToStop) {
            job.safelyStop();
        }
    }

    private void shutdownExecutorsAsync() {
        // Runs on a new thread, so neither caller blocks while the executors drain.
        new Thread(() -> {
            safelyShutdownExecutorService(tscExecutor);
            safelyShutdownExecutorService(entityUpdateExecutor);
        }, "ExecutorShutdownThread").start();
    }

    /**
     * Failures are logged and not rethrown, so callers continue their stop sequence.
     */
    private void safelyShutdownExecutorService(ExecutorService executor) {
        try {
            ExecutorUtils.awaitWithGracefulShutdown(executor);
        } catch (Exception e) {
            logger.warn("Failed to shutdown executor service", e);
        }
    }

    /**
     * Recursively deletes every regular file whose name starts with .temp and ends with .txt
     * anywhere under the project directory.
     */
    private void safelyCleanupTempClasspathFiles() {
        try {
            if (executionSettings == null) {
                logger.warn(
                        "ExecutionSettings is unavailable. Skipping temporary classpath files cleanup.");
                return;
            }
            String projectDir = executionSettings.getRunConfiguration().getProjectDir();
            Path dirPath = Paths.get(projectDir);
            // An atomic counter is used because the forEach lambda cannot reassign a local int.
            AtomicInteger deletedFilesCount = new AtomicInteger();

            try (Stream<Path> paths = Files.walk(dirPath)) {
                paths.filter(Files::isRegularFile)
                        .filter(path -> path.getFileName().toString().startsWith(".temp")
                                && path.getFileName().toString().endsWith(".txt"))
                        .forEach(path -> {
                            // A file that cannot be deleted is logged and the walk moves on to the
                            // next file.
                            try {
                                Files.delete(path);
                                deletedFilesCount.incrementAndGet();
                            } catch (IOException ioException) {
                                logger.warn(
                                        "Failed to delete temporary classpath file: {}", path,
                                        ioException);
                            }
                        });
            } catch (Exception e) {
                logger.warn("Failed to walk through project directory for cleanup", e);
            }

            // Reports how many files were deleted even when the walk stopped early.
            logger.info("Deleted {} temporary classpath files after execution.", deletedFilesCount.get());
        } catch (Exception e) {
            logger.warn("Failed to cleanup temporary classpath files", e);
        }
    }

    @Override
    public boolean isPausible() {
        // This job cannot be paused.
        return false;
    }

    @Override
    public void onEntityResultsReceived(SingleLaunchJob job,
            List<TestEntityExecutionResult> entityResults) {
        // Child results reach the broker only when UI events are enabled.
        if (isPublishUIEvents) {
            notifyEntityResults(entityResults);
        }
    }

    @Override
    public void onProgressChanged(SingleLaunchJob job) {
        if (isPublishUIEvents) {
            notifyProgressChanged();
        }
    }

    /**
     * Reports the child's execution as RUNNING to the events publisher.
     */
    @Override
    public void onStarted(SingleLaunchJob job) {
        EntityExecution startedExecution = job.getEntityExecution();
        eventsPublisher.onExecutionStatusChanged(startedExecution, ExecutionJobStatus.RUNNING);
    }

    @Override
    public void onFinished(SingleLaunchJob job) {
        EntityExecution finishedExecution = job.getEntityExecution();
        eventsPublisher.onExecutionStatusChanged(finishedExecution, ExecutionJobStatus.COMPLETED);
    }

    @Override
    public void handleEvent(Event event) {
        try {
            switch (event.getTopic()) {
            case "EXECUTION_V2/ON_TEST_CASE_EXECUTION_RESULT_ENDED":
                if (event.getProperty(IEventBroker.DATA) instanceof ExecutionResultUpdatedEvent updatedEvent) {
                    if (updatedEvent.getChangedExecution() instanceof TestCaseExecutionAttempt attempt) {
                        eventsPublisher.onTestCaseExecutionEnded(attempt);
                    }
                }
                break;
            default:
                // Do nothing
            }
        } catch (Exception e) {
            logger.warn("Failed to handle event with topic: {}", event != null ? event.getTopic() : "unknown", e);
        }
    }

    /**
     * Keeps the input order while grouping consecutive results of the same type; for FULL, FULL,
     * STATUS_ONLY, FULL it makes three posts of two, one and one results.
     */
    private void notifyEntityResults(List<TestEntityExecutionResult> entityResults) {
        if (entityResults == null || entityResults.isEmpty()) {
            return;
        }
        // Group consecutive results of the same UpdateType and post each group as one event
        Consumer<List<TestEntityExecutionResult>> flushResultBatch = resultBatch -> {
            if (!resultBatch.isEmpty()) {
                for (TestEntityExecutionResult result : resultBatch) {
                    // Mutates each result to carry this job's session id before posting.
                    result.sessionId = this.executionSessionId;
                }
                TestEntityExecutionResult.UpdateType updateType = resultBatch.get(0).updateType;
                switch (updateType) {
                    case FULL:
                        eventBroker.post("EXECUTION_V2/ON_EXECUTION_RECORDS_RECEIVED",
                                resultBatch.toArray(new TestEntityExecutionResult[0]));
                        break;
                    case STATUS_ONLY:
                        eventBroker.post("EXECUTION_V2/ON_EXECUTION_RECORDS_STATUS_UPDATED",
                                resultBatch.toArray(new TestEntityExecutionResult[0]));
                        break;
                    case REARRANGE_PARENT_CHILDREN:
                        // Rearrange requests are posted one event per result, each with its anchor
                        // child id.
                        for (TestEntityExecutionResult rearrangedResult : resultBatch) {
                            eventBroker.post("EXECUTION_V2/ON_REARRANGE_PARENT_CHILDREN_REQUESTED",
                                    new RearrangeParentChildRequestedEvent(rearrangedResult,
                                            rearrangedResult.anchorChildId));
                        }
                        break;
                    // Batches of any other update type are cleared without being posted.
                    default:
                }
                resultBatch.clear();
            }
        };

        List<TestEntityExecutionResult> currentBatch = new ArrayList<>();
        TestEntityExecutionResult.UpdateType currentUpdateType = null;
        for (TestEntityExecutionResult result : entityResults) {
            if (currentUpdateType == null || result.updateType != currentUpdateType) {
                // The first call receives an empty batch and does nothing.
                flushResultBatch.accept(currentBatch);
                currentUpdateType = result.updateType;
            }
            currentBatch.add(result);
        }
        // Flushes the last group, which the loop never flushes itself.
        flushResultBatch.accept(currentBatch);
    }

    private void notifyProgressChanged() {
        // Takes fresh job and statistics snapshots of the whole root execution on every call.
        final JobDTO jobUpdate = JobDTO.fromEntityExecution(entityExecution);
        final Statistics stats = Statistics.fromEntityExecution(entityExecution);
        eventBroker.post("EXECUTION_V2/ON_JOB_UPDATED",
                JobUpdatedEvent.withJob(executionSessionId, jobUpdate));
        eventBroker.post("EXECUTION_V2/ON_TEST_STATISTICS_UPDATED",
                StatisticsUpdatedEvent.of(executionSessionId, stats));
    }

    private void propagateResultToParentFuture(CompletableFuture<ExecutionJobStatus> parentFuture,
            ExecutionJobStatus childStatus, Throwable childThrowable) {
        // A throwable takes precedence: the status is ignored when both are present.
        if (childThrowable != null) {
            parentFuture.completeExceptionally(childThrowable);
        } else {
            parentFuture.complete(childStatus);
        }
    }

    private void sleepSeconds(long seconds) {
        try {
            final long sleepIntervalMs = 500;
            final long totalMs = seconds * 1000L;
            // Sleeps in 500 ms slices so the wait ends soon after the status turns final; 3 s
            // becomes six slices, while isStopRequested alone does not cut the wait short.
            for (long sleptMs = 0; sleptMs < totalMs && !status.isFinal(); sleptMs += sleepIntervalMs) {
                long remainingMs = totalMs - sleptMs;
                long currentSleepMs = Math.min(sleepIntervalMs, remainingMs);
                Thread.sleep(currentSleepMs);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns early without sleeping out the delay.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @return an empty Optional if the underlying {@code entityExecution} is null
     */
    public Optional<ExecutionTestResult> getEntityTestResult() {
        if (entityExecution == null) {
            return Optional.empty();
        }
        return entityExecution.getTestResult();
    }

    /**
     * Counts the standalone suite's own failures, or the whole collection's when the suite belongs
     * to one; any other parent shape yields 0.
     */
    private int countFailedAndErrorTestCaseExecutions(TestSuiteExecutionAttempt testSuiteExecutionAttempt) {
        if (testSuiteExecutionAttempt.getParentEntityExecution() instanceof TestSuiteExecution testSuiteExecution) {
            if (testSuiteExecution.getParentEntityExecution() == null) {
                return testSuiteExecution.countFailedAndErrorTestCaseExecutions();
            }
            if (testSuiteExecution.getParentEntityExecution() instanceof TestSuiteCollectionExecution tscExecution) {
                return tscExecution.countFailedAndErrorTestCaseExecutions();
            }
        }
        return 0;
    }

    /**
     * firstDelay applies to attempt 0 and retryDelay to every rerun, both in seconds.
     */
    private record LaunchDelay(int firstDelay, int retryDelay) {
    }
}
