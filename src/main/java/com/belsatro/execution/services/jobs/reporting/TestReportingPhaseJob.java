/*
 * Runs the reporting phase that follows a test suite or test suite collection execution. For each
 * finished attempt, it parses the suite log from the attempt's execution folder and wraps it in a
 * report data source. It then runs the reporting steps aimed at that suite, one after another.
 * Each step becomes its own reporting job, and all jobs are linked into one CompletableFuture
 * chain, so a step starts only after the previous one has settled. For a collection, the parsed
 * suite records are also merged into a collection record saved in the collection's report folder,
 * and the collection-level steps run last.
 */
package com.belsatro.execution.services.jobs.reporting;

import com.belsatro.execution.dto.result.JobDTO;
import com.belsatro.execution.event.JobUpdatedEvent;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.report.LegacyTestSuiteCollectionReportDataSource;
import com.belsatro.execution.model.report.LegacyTestSuiteReportDataSource;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.model.steps.TestExecutionStep;
import com.belsatro.execution.model.steps.TestReportingPhase;
import com.belsatro.execution.model.steps.reporting.TestReportCopy;
import com.belsatro.execution.model.steps.reporting.TestReportEmailSending;
import com.belsatro.execution.model.steps.reporting.TestReportGeneration;
import com.belsatro.execution.model.steps.reporting.TestReportIntegration;
import com.belsatro.execution.model.steps.reporting.TestReportIntegrationGeneration;
import com.belsatro.execution.model.steps.reporting.TestReporting;
import com.belsatro.execution.model.steps.testsuite.TestSuiteCollectionExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecutionAttempt;
import com.belsatro.execution.services.IExecutionManager;
import com.belsatro.execution.services.events.ExecutionEventsPublisher;
import com.belsatro.execution.services.jobs.ExecutionJob;
import com.kms.katalon.controller.ReportController;
import com.kms.katalon.core.logging.model.TestSuiteCollectionLogRecord;
import com.kms.katalon.core.logging.model.TestSuiteLogRecord;
import com.kms.katalon.core.reporting.ReportUtil;
import com.kms.katalon.core.reporting.ReportWriterUtil;
import com.kms.katalon.dal.exception.DALException;
import com.kms.katalon.entity.report.ReportCollectionEntity;
import com.kms.katalon.entity.testsuite.TestSuiteCollectionEntity;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Stopping takes effect only between steps, through the isStopRequested check made just before
 * each step starts.
 */
public class TestReportingPhaseJob extends ExecutionJob {

    /**
     * Holds the reporting steps as children, which are filtered by target execution. Its status is
     * kept in step with this job's status by updateJobStatus.
     */
    private final TestReportingPhase reportingPhase;

    /**
     * Reporting in start happens only when this is a TestSuiteExecution or a
     * TestSuiteCollectionExecution. Its session ID tags the events posted by this job.
     */
    private final EntityExecution entityExecution;

    /**
     * Handed to integration jobs, and told once per data source when that source's steps have all
     * settled, whether they passed or failed.
     */
    private final ExecutionEventsPublisher eventsPublisher;

    /**
     * Only stores its inputs; no reporting work is queued until start is called.
     */
    public TestReportingPhaseJob(IExecutionManager manager, IEventBroker eventBroker,
                                 ExecutionEventsPublisher eventsPublisher,
                                 TestReportingPhase reportingPhase, EntityExecution entityExecution) {
        super(manager, eventBroker);
        this.reportingPhase = reportingPhase;
        this.entityExecution = entityExecution;
        this.eventsPublisher = eventsPublisher;
    }
    
    @Override
    public boolean isPausible() {
        // Returning false marks this job as not pausable; a stop request is still honoured, but
        // only between steps.
        return false;
    }
    
    @Override
    public void start() throws ExecutionException {
        super.start();
        if(entityExecution instanceof TestSuiteExecution tsExecution) {
        // The seed future is already complete, so the first attempt's stage can run as soon as it
        // is composed. Each later attempt is chained onto the one before, which gives strict
        // sequential order.
        CompletableFuture<ExecutionJobStatus> future = CompletableFuture.completedFuture(null);
            for (TestSuiteExecutionAttempt attempt : tsExecution.getAttempts()) {
                // Attempts still PENDING or TERMINATED are skipped, as are attempts whose log
                // parse yields null. A parse exception, though, is thrown as ExecutionException
                // straight out of start.
                if (attempt.getExecutionJobStatus() == ExecutionJobStatus.PENDING 
                        || attempt.getExecutionJobStatus() == ExecutionJobStatus.TERMINATED) {
                    continue;
                }
                TestSuiteLogRecord testSuiteLogRecord = buildTestSuiteLogRecord(attempt);
                if (testSuiteLogRecord == null) {
                    continue;
                }
                // One data source per attempt is shared by all of that attempt's steps, so its
                // jobs all read the same parsed record.
                LegacyTestSuiteReportDataSource reportDataSource = new LegacyTestSuiteReportDataSource(testSuiteLogRecord,
                        attempt);
                // Steps are matched by the attempt's parent suite, so every attempt of the same
                // suite is given the same step objects.
                List<TestReporting> steps = filterStepsForTestSuiteExecutionAttempt(attempt);
                // The attempt's own execution folder is the report folder for its generation and
                // copy jobs.
                File reportFolder = attempt.getExecutionSettings().getExecutionDirPath().toFile();
                // The UUID file is written synchronously here, before any queued reporting step
                // runs; a write failure is only logged.
                if (attempt.getExecutionUUID() != null) {
                    writeExecutionUUID(reportFolder, attempt.getExecutionUUID());
                }
                // The try/catch is needed because a checked ExecutionException cannot leave a
                // Function lambda. Turning it into a failed future lets it reach the completion
                // handler below. If an earlier attempt's chain failed, this lambda is skipped and
                // the failure passes through.
                future = future.thenCompose(v -> {
                    try {
                        return startReportingForTestSuiteAsync(reportDataSource, reportFolder, steps);
                    } catch (ExecutionException e) {
                        return CompletableFuture.failedFuture(e);
                    }
                });
            }
            // Runs once when the whole chain settles. The completion event is posted first in both
            // outcomes, then the job moves to FAILED with the cause or to COMPLETED.
            future.whenComplete((status, throwable) -> {
                eventBroker.post("EXECUTION_V2/COMPLETE_REPORT_GENERATION_JOB",
                        entityExecution.extractSessionId());
                if (throwable != null) {
                    updateJobStatus(ExecutionJobStatus.FAILED, throwable);
                    return;
                } else {
                    updateJobStatus(ExecutionJobStatus.COMPLETED);
                }
            });
        } else if (entityExecution instanceof TestSuiteCollectionExecution tscExecution) {
            CompletableFuture<ExecutionJobStatus> future = CompletableFuture.completedFuture(null);
            // Collects the record of every attempt that is reported, in loop order, for the
            // collection record built afterwards. A suite with two reported attempts contributes
            // two records.
            List<TestSuiteLogRecord> testSuiteLogRecords = new ArrayList<>();
            for (TestSuiteExecution tsExecution : tscExecution.getTestSuiteExecutions()) {
                for (TestSuiteExecutionAttempt attempt : tsExecution.getAttempts()) {
                    if (attempt.getExecutionJobStatus() == ExecutionJobStatus.PENDING
                            || attempt.getExecutionJobStatus() == ExecutionJobStatus.TERMINATED) {
                        continue;
                    }
                    TestSuiteLogRecord testSuiteLogRecord = buildTestSuiteLogRecord(attempt);
                    if (testSuiteLogRecord == null) {
                        continue;
                    }
                    LegacyTestSuiteReportDataSource reportDataSource = new LegacyTestSuiteReportDataSource(
                            testSuiteLogRecord, attempt);
                    List<TestReporting> steps = filterStepsForTestSuiteExecutionAttempt(attempt);
                    File reportFolder = attempt.getExecutionSettings().getExecutionDirPath().toFile();
                    if (attempt.getExecutionUUID() != null) {
                        writeExecutionUUID(reportFolder, attempt.getExecutionUUID());
                    }
                    // The list is filled while futures are only being linked; it is read by the
                    // collection stage, which runs after all suite stages have finished.
                    testSuiteLogRecords.add(testSuiteLogRecord);
                    future = future.thenCompose(v -> {
                        try {
                            return startReportingForTestSuiteAsync(reportDataSource, reportFolder, steps);
                        } catch (ExecutionException e) {
                            return CompletableFuture.failedFuture(e);
                        }
                    });
                }
            }

            // The collection stage is linked last, so it runs only after every suite-level chain
            // has completed normally; a fatal suite failure skips it.
            future = future.thenCompose(v -> {
                try {
                    return startReportingForTestSuiteCollectionAsync(tscExecution, testSuiteLogRecords);
                } catch (ExecutionException e) {
                    return CompletableFuture.failedFuture(e);
                }
            });

            // Same ending as for a single suite: completion event first, then FAILED with the
            // cause or COMPLETED.
            future.whenComplete((status, throwable) -> {
                eventBroker.post("EXECUTION_V2/COMPLETE_REPORT_GENERATION_JOB",
                        entityExecution.extractSessionId());
                if (throwable != null) {
                    updateJobStatus(ExecutionJobStatus.FAILED, throwable);
                    return;
                } else {
                    updateJobStatus(ExecutionJobStatus.COMPLETED);
                }
            });
        }
    }

    /**
     * Builds one reporting job per step and links them into a chain that runs them in list order
     * against the same data source and folder. All jobs are created before any of them runs, so an
     * unsupported step type throws ExecutionException up front and none of this attempt's steps
     * start. The returned future fails only when a fatal step fails or a stop is requested.
     */
    private CompletableFuture<ExecutionJobStatus> startReportingForTestSuiteAsync(
            LegacyTestSuiteReportDataSource reportDataSource,
            File reportFolder, List<TestReporting> steps) throws ExecutionException {
        CompletableFuture<ExecutionJobStatus> future = CompletableFuture.completedFuture(null);
        for (TestReporting step : steps) {
            // The holder is needed because job is reassigned below and so cannot be captured by
            // the lambda; the reference gives the lambda a final handle on the chosen job.
            AtomicReference<TestReportingJob> jobRef = new AtomicReference<>(null);
            TestReportingJob job = null;
            if (step instanceof TestReportGeneration testReportGeneration) {
                job = new TestReportGeneratingJob(manager, eventBroker, testReportGeneration, reportDataSource,
                        reportFolder);
            } else if (step instanceof TestReportCopy testReportCopy) {
                job = new TestReportCopyJob(manager, eventBroker, testReportCopy, reportDataSource, reportFolder);
            } else if (step instanceof TestReportIntegration testReportIntegration) {
                job = new TestReportIntegrationJob(manager, eventBroker, eventsPublisher, testReportIntegration,
                        reportDataSource);
            } else if (step instanceof TestReportIntegrationGeneration reportIntegrationGeneration) {
                job = new TestReportIntegrationGenerationJob(manager, eventBroker, reportIntegrationGeneration,
                        reportDataSource);
            } else if (step instanceof TestReportEmailSending.TestSuiteReportEmailSending testSuiteReportEmailSending) {
                job = new TestSuiteReportEmailSendingJob(manager, eventBroker, testSuiteReportEmailSending,
                        reportDataSource);
            }
            if (job == null) {
                throw new ExecutionException("Unsupported reporting step: " + step.getClass().getSimpleName());
            }
            jobRef.set(job);
            // Integration, integration generation and suite e-mail steps are non-fatal: their
            // failure is logged and the chain goes on. A report generation or copy failure stops
            // the remaining steps.
            boolean isNonFatalStep = step instanceof TestReportIntegration
                    || step instanceof TestReportIntegrationGeneration
                    || step instanceof TestReportEmailSending.TestSuiteReportEmailSending;
            future = future.thenCompose(v -> {
                // The stop flag is read when the step is about to start, not when it is linked. A
                // stop request marks this step TERMINATED and fails the chain, and the later steps
                // never run.
                if (isStopRequested) {
                    step.updateJobStatus(ExecutionJobStatus.TERMINATED);
                    notifyProgressChanged();
                    return CompletableFuture.failedFuture(new ExecutionException("Job terminated by user"));
                }
                step.updateJobStatus(ExecutionJobStatus.RUNNING);
                notifyProgressChanged();
                // whenComplete records the step's own outcome, including failures of non-fatal
                // steps, before handle decides whether that failure ends the chain.
                return jobRef.get().startAsync().whenComplete((status, throwable) -> {
                    if (throwable != null) {
                        step.updateJobStatus(ExecutionJobStatus.FAILED, throwable.getMessage());
                    } else {
                        step.updateJobStatus(status);
                    }
                    notifyProgressChanged();
                }).handle((status, throwable) -> {
                    // Returning null turns a non-fatal failure into normal completion. Wrapping a
                    // fatal one in RuntimeException keeps the future exceptional, so every later
                    // thenCompose stage is skipped.
                    if (throwable != null) {
                        if (isNonFatalStep) {
                            // Log and continue for non-fatal steps
                            logger.warn("Non-fatal reporting step failed, continuing: " + throwable.getMessage());
                            return null;
                        }
                        throw new RuntimeException(throwable);
                    }
                    return null;
                });
            });
        }
        // Fires on success and failure alike, so listeners learn that this data source is done
        // even when a step ended the chain.
        return future.whenComplete(
                (status, throwable) -> eventsPublisher.onReportGenerationCompleted(reportDataSource));
    }

    /**
     * Runs the collection-level steps after every suite chain has completed. It first resolves the
     * report folder, writes the collection ID and builds and saves the merged record, all
     * synchronously, so a failure there becomes a failed future through the caller's catch. Steps
     * are then chained as for a suite.
     */
    private CompletableFuture<ExecutionJobStatus> startReportingForTestSuiteCollectionAsync(
            TestSuiteCollectionExecution tscExecution,
            List<TestSuiteLogRecord> testSuiteLogRecords) throws ExecutionException {
        CompletableFuture<ExecutionJobStatus> future = CompletableFuture.completedFuture(null);
        File reportFolder = findReportFolder(tscExecution);
        // The collection ID file is written before the record is built, so it is already in place
        // if saving the record fails afterwards.
        try {
            ReportWriterUtil.writeTestSuiteCollectionIdToFile(tscExecution.getTestSuiteCollectionId(), reportFolder);
        } catch (IOException e) {
            throw new ExecutionException("Failed to write test suite collection ID to report folder.", e);
        }
        TestSuiteCollectionLogRecord testSuiteCollectionLogRecord = buildTestSuiteCollectionLogRecord(tscExecution,
                testSuiteLogRecords, reportFolder);
        LegacyTestSuiteCollectionReportDataSource source = new LegacyTestSuiteCollectionReportDataSource(
                testSuiteCollectionLogRecord, tscExecution);
        // Only steps aimed at the collection itself are taken; steps aimed at its suites already
        // ran per attempt.
        List<TestExecutionStep> appliedSteps = reportingPhase.getChildren().stream()
                .filter(step -> step instanceof TestReporting reportStep
                        && reportStep.getTargetExecution().equals(tscExecution))
                .toList();
        for (TestExecutionStep step : appliedSteps) {
            AtomicReference<TestReportingJob> jobRef = new AtomicReference<>(null);
            TestReportingJob job = null;
            if (step instanceof TestReportGeneration testReportGeneration) {
                job = new TestReportGeneratingJob(manager, eventBroker, testReportGeneration, source, reportFolder);
            } else if (step instanceof TestReportCopy testReportCopy) {
                job = new TestReportCopyJob(manager, eventBroker, testReportCopy, source, reportFolder);
            } else if (step instanceof TestReportIntegration testReportIntegration) {
                job = new TestReportIntegrationJob(manager, eventBroker, eventsPublisher, testReportIntegration, source);
            } else if (step instanceof TestReportEmailSending.TestSuiteCollectionReportEmailSending tscReportEmailSending) {
                job = new TestSuiteCollectionReportEmailSendingJob(manager, eventBroker, tscReportEmailSending, source);
            }
            // Unlike the suite path, a step with no matching job here is skipped with a warning,
            // and the remaining steps still run.
            if (job == null) {
                logger.warn("Unsupported reporting step: " + step.getClass().getSimpleName());
                continue;
            }
            jobRef.set(job);
            // Only integration and collection e-mail steps are non-fatal here; a generation or
            // copy failure ends the chain and the phase fails.
            boolean isNonFatalStep = step instanceof TestReportIntegration
                    || step instanceof TestReportEmailSending.TestSuiteCollectionReportEmailSending;
            future = future.thenCompose(v -> {
                if (isStopRequested) {
                    step.updateJobStatus(ExecutionJobStatus.TERMINATED);
                    notifyProgressChanged();
                    return CompletableFuture.failedFuture(new ExecutionException("Job terminated by user"));
                }
                step.updateJobStatus(ExecutionJobStatus.RUNNING);
                notifyProgressChanged();
                return jobRef.get().startAsync().whenComplete((status, throwable) -> {
                    if (throwable != null) {
                        step.updateJobStatus(ExecutionJobStatus.FAILED, throwable.getMessage());
                    } else {
                        step.updateJobStatus(status);
                    }
                    notifyProgressChanged();
                }).handle((status, throwable) -> {
                    if (throwable != null) {
                        if (isNonFatalStep) {
                            // Log and continue for non-fatal steps
                            logger.warn("Non-fatal reporting step failed, continuing: " + throwable.getMessage());
                            return null;
                        }
                        throw new RuntimeException(throwable);
                    }
                    return null;
                });
            });
        }
        return future.whenComplete((status, throwable) -> eventsPublisher.onReportGenerationCompleted(source));
    }

    /**
     * Parses the suite log in the attempt's execution folder and tags the record with its run
     * profile. When the suite sits in a collection, it also tags the collection ID. A null parse
     * result is returned as is so the caller skips the attempt. Any exception while parsing or
     * tagging is wrapped in ExecutionException.
     */
    private TestSuiteLogRecord buildTestSuiteLogRecord(TestSuiteExecutionAttempt attempt) throws ExecutionException {
        ExecutionSettings executionSettings = attempt.getExecutionSettings();
        Path executionFolder = executionSettings.getExecutionDirPath();
        String executionProfileName = executionSettings.getRunConfiguration().getExecution().getGeneral()
                .getExecutionProfile();
        try {
            TestSuiteLogRecord testSuiteLogRecord = ReportWriterUtil
                    .parseCollectionSuiteLog(executionFolder.toAbsolutePath().toString());
            if (testSuiteLogRecord != null) {
                // A run configuration with no profile set is recorded as "default".
                testSuiteLogRecord.setExecutionProfile(executionProfileName != null ? executionProfileName : "default");
                // The parent chain is attempt, then suite, then collection; a standalone suite
                // leaves the collection ID unset.
                if (attempt.getParentEntityExecution() instanceof TestSuiteExecution tsExecution) {
                    if (tsExecution.getParentEntityExecution() instanceof TestSuiteCollectionExecution tscExecution) {
                        testSuiteLogRecord.setTestSuiteCollectionId(tscExecution.getTestSuiteCollectionId());
                    }
                }
            }
            return testSuiteLogRecord;
        } catch (Exception e) {
            throw new ExecutionException("Failed to parse test suite log for reporting.", e);
        }
    }

    /**
     * Fills the collection record from the gathered suite records and the execution's dates. It
     * saves the record to the report folder before returning it; a save error becomes
     * ExecutionException.
     */
    private TestSuiteCollectionLogRecord buildTestSuiteCollectionLogRecord(
            TestSuiteCollectionExecution tscExecution, List<TestSuiteLogRecord> testSuiteLogRecords, File reportFolder)
            throws ExecutionException {
        TestSuiteCollectionLogRecord suiteCollectionLogRecord = new TestSuiteCollectionLogRecord();
        suiteCollectionLogRecord.setId(tscExecution.getTestSuiteCollectionId());
        suiteCollectionLogRecord.setName(tscExecution.getTestSuiteCollection().getName());
        suiteCollectionLogRecord.setDescription(tscExecution.getTestSuiteCollection().getDescription());
        suiteCollectionLogRecord.setTestSuiteRecords(testSuiteLogRecords);
        suiteCollectionLogRecord.setStartTime(getTimeEpochMs(tscExecution.getStartDate()));
        suiteCollectionLogRecord.setEndTime(getTimeEpochMs(tscExecution.getEndDate()));
        // These sums count every reported attempt, so a suite with 5 test cases reported in two
        // attempts adds 10. updateTestCaseCountWithoutRetries then replaces all six totals with
        // the execution's own counts.
        int totalTestCases = testSuiteLogRecords.stream().mapToInt(TestSuiteLogRecord::getTotalTestCases).sum();
        int totalPassed = testSuiteLogRecords.stream().mapToInt(TestSuiteLogRecord::getTotalPassedTestCases).sum();
        int totalFailed = testSuiteLogRecords.stream().mapToInt(TestSuiteLogRecord::getTotalFailedTestCases).sum();
        int totalError = testSuiteLogRecords.stream().mapToInt(TestSuiteLogRecord::getTotalErrorTestCases).sum();
        int totalIncomplete = testSuiteLogRecords.stream().mapToInt(TestSuiteLogRecord::getTotalIncompleteTestCases)
                .sum();
        int totalSkipped = testSuiteLogRecords.stream().mapToInt(TestSuiteLogRecord::getTotalSkippedTestCases).sum();
        suiteCollectionLogRecord.setTotalTestCases(String.valueOf(totalTestCases));
        suiteCollectionLogRecord.setTotalPassedTestCases(String.valueOf(totalPassed));
        suiteCollectionLogRecord.setTotalFailedTestCases(String.valueOf(totalFailed));
        suiteCollectionLogRecord.setTotalErrorTestCases(String.valueOf(totalError));
        suiteCollectionLogRecord.setTotalIncompleteTestCases(String.valueOf(totalIncomplete));
        suiteCollectionLogRecord.setTotalSkippedTestCases(String.valueOf(totalSkipped));
        updateTestCaseCountWithoutRetries(suiteCollectionLogRecord, tscExecution);
        suiteCollectionLogRecord.setReportFolder(reportFolder.getAbsolutePath());

        try {
            ReportWriterUtil.saveCollectionLogRecord(suiteCollectionLogRecord, reportFolder);
        } catch (IOException e) {
            throw new ExecutionException("Failed to save test suite collection log record.", e);
        }

        return suiteCollectionLogRecord;
    }

    /**
     * A missing date maps to 0; for example, a collection with no end date gets end time 0 instead
     * of failing.
     */
    private long getTimeEpochMs(Date date) {
        return date != null ? date.getTime() : 0;
    }

    /**
     * Overwrites the summed totals with the collection's test case count and the per-result counts
     * of its descendant test cases. A result absent from the map is written as "0".
     */
    private void updateTestCaseCountWithoutRetries(TestSuiteCollectionLogRecord suiteCollectionLogRecord,
                                                   TestSuiteCollectionExecution tscExecution) {
        suiteCollectionLogRecord.setTotalTestCases(String.valueOf(tscExecution.getTestCaseCount()));
        EnumMap<ExecutionTestResult, Integer> stats = tscExecution.getDescendantTestCaseStats().getTestResultCount();
        suiteCollectionLogRecord
                .setTotalPassedTestCases(String.valueOf(stats.getOrDefault(ExecutionTestResult.PASSED, 0)));
        suiteCollectionLogRecord
                .setTotalFailedTestCases(String.valueOf(stats.getOrDefault(ExecutionTestResult.FAILED, 0)));
        suiteCollectionLogRecord.setTotalErrorTestCases(String.valueOf(stats.getOrDefault(ExecutionTestResult.ERROR, 0)));
        suiteCollectionLogRecord
                .setTotalIncompleteTestCases(String.valueOf(stats.getOrDefault(ExecutionTestResult.INCOMPLETE, 0)));
        suiteCollectionLogRecord
                .setTotalSkippedTestCases(String.valueOf(stats.getOrDefault(ExecutionTestResult.SKIPPED, 0)));
    }

    /**
     * Keeps reporting steps whose target is the attempt's parent suite. The instanceof filter
     * means the later cast to TestReporting cannot fail.
     */
    private List<TestReporting> filterStepsForTestSuiteExecutionAttempt(TestSuiteExecutionAttempt attempt) {
        return reportingPhase.getChildren().stream()
                .filter(step -> step instanceof TestReporting reportStep
                        && reportStep.getTargetExecution().equals(attempt.getParentEntityExecution()))
                .map(TestReporting.class::cast).toList();
    }

    /**
     * Looks up the report collection for this collection through ReportController, passing the
     * session ID for both ID arguments, and returns that collection's parent folder. A data-layer
     * error becomes ExecutionException.
     */
    private File findReportFolder(TestSuiteCollectionExecution tscExecution) throws ExecutionException {
        String executionSessionId = tscExecution.getExecutionSessionId();
        TestSuiteCollectionEntity tscEntity = tscExecution.getTestSuiteCollection();
        ReportCollectionEntity reportCollectionEntity = null;
        try {
            reportCollectionEntity = ReportController.getInstance().getReportCollection(tscEntity.getProject(),
                    tscEntity, executionSessionId, executionSessionId);
        } catch (DALException e) {
            throw new ExecutionException("Failed to get report collection for test suite collection reporting.", e);
        }

        return reportCollectionEntity.getParentFolder().toFile();
    }

    /**
     * Writing the UUID is best effort: an I/O or URI error is logged and reporting continues.
     */
    private void writeExecutionUUID(File reportFolder, String executionUUID) {
        try {
            logger.info("Start writing execution.uuid file to folder: " + reportFolder.getAbsolutePath());
            ReportUtil.writeExecutionUUIDToFile(executionUUID, reportFolder);
        } catch (IOException | URISyntaxException e) {
            logger.error("Failed to write execution uuid");
        }
    }

    /**
     * Updates the reporting phase first and posts its new state, then hands the status and cause
     * to the base class.
     */
    @Override
    protected void updateJobStatus(ExecutionJobStatus newStatus, Throwable lastException) {
        reportingPhase.updateJobStatus(newStatus);
        notifyProgressChanged();
        super.updateJobStatus(newStatus, lastException);
    }
    
    /**
     * Posts a DTO built from the whole reporting phase under the session ID; with no execution
     * set, the session ID is null.
     */
    private void notifyProgressChanged() {
        String sessionId = entityExecution == null ? null : entityExecution.extractSessionId();
        eventBroker.post("EXECUTION_V2/ON_JOB_UPDATED",
                JobUpdatedEvent.withJob(sessionId, JobDTO.fromReportingPhase(reportingPhase)));
    }
}
