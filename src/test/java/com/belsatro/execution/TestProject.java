/*
 * Builds a throwaway project on disk and wires the execution engine against it through the host's
 * Guice module, so engine tests run as the host would run them. A test writes scripts and .tc, .ts
 * or .tsc files through the helpers and gets entities back from the controllers. It then turns an
 * entity into a plan with request or plan, runs the plan's execution step with run and its
 * reporting step with report, and each call blocks up to 90 seconds. All jobs started from one
 * instance share its broker and publisher, so a subscriber on broker sees their events. Session
 * ids come from a counter shared by every instance.
 */
package com.belsatro.execution;

import com.belsatro.example.ExecutionExample;
import com.belsatro.execution.dto.request.ExecutionEventConfiguration;
import com.belsatro.execution.dto.request.LaunchMode;
import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.steps.TestExecutionPlan;
import com.belsatro.execution.services.ExecutionManager;
import com.belsatro.execution.services.events.ExecutionEventsPublisher;
import com.belsatro.execution.services.jobs.EntityExecutionJob;
import com.belsatro.execution.services.jobs.reporting.TestReportingPhaseJob;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.controller.TestCaseController;
import com.kms.katalon.controller.TestSuiteCollectionController;
import com.kms.katalon.controller.TestSuiteController;
import com.kms.katalon.core.event.SimpleEventBroker;
import com.kms.katalon.core.model.RunningMode;
import com.kms.katalon.entity.IExecutableEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;
import com.kms.katalon.entity.testsuite.TestSuiteCollectionEntity;
import com.kms.katalon.entity.testsuite.TestSuiteEntity;
import com.kms.katalon.session.core.services.ConsoleFeatureManager;
import com.kms.katalon.session.core.services.IFeatureManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A project folder made by a test, with the engine wired as the host wires it. */
public class TestProject {
    /**
     * Shared by all instances, so each request in one JVM gets a distinct id: the first is
     * "session1", the next "session2", and so on.
     */
    private static final AtomicInteger SESSIONS = new AtomicInteger();

    public final Path dir;
    public final ProjectEntity project;
    public final ExecutionManager manager;
    public final ConsoleFeatureManager features;
    /**
     * Handed to every job this instance starts, and the publisher below wraps it, so tests
     * subscribe here to see the engine's events.
     */
    public final SimpleEventBroker broker = new SimpleEventBroker();
    public final ExecutionEventsPublisher publisher = new ExecutionEventsPublisher(broker);

    public TestProject(Path dir) {
        this.dir = dir;
        // Opens the project at dir through the controller singleton, so the folder must exist
        // before construction.
        project = ProjectController.getInstance().openProject(dir.toString());
        Injector injector = Guice.createInjector(new ExecutionExample.HostModule());
        manager = injector.getInstance(ExecutionManager.class);
        // The cast ties this class to a module that binds IFeatureManager to
        // ConsoleFeatureManager; tests use it to grant features.
        features = (ConsoleFeatureManager) injector.getInstance(IFeatureManager.class);
    }

    /**
     * Resolves path against dir and creates any missing parent folders, so a path like "Data
     * Files/x.csv" works in a new project; returns this so writes can be chained.
     */
    public TestProject write(String path, String content) {
        try {
            Path file = dir.resolve(path);
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
            return this;
        } catch (IOException e) {
            // Wrapped unchecked so write can be chained in expressions and field setups without a
            // throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /** Test case {@code Test Cases/<name>} running {@code script}, with the given .tc lines. */
    public TestCaseEntity testCase(String name, String script, String... tcLines) {
        // Files are written before the entity is fetched by its display id; the script goes to
        // Scripts/<name>/Script1.groovy.
        write("Scripts/" + name + "/Script1.groovy", script);
        // Lines are joined with newlines plus a final newline: ("variables=x", "x.value=1") gives
        // "variables=x\nx.value=1\n", and no lines gives a file holding just "\n".
        write("Test Cases/" + name + ".tc", String.join("\n", tcLines) + "\n");
        return TestCaseController.getInstance().getTestCaseByDisplayId("Test Cases/" + name);
    }

    public TestSuiteEntity suite(String name, String... tsLines) {
        write("Test Suites/" + name + ".ts", String.join("\n", tsLines) + "\n");
        return TestSuiteController.getInstance().getTestSuiteByDisplayId("Test Suites/" + name, project);
    }

    public TestSuiteCollectionEntity collection(String name, String... tscLines) {
        write("Test Suites/" + name + ".tsc", String.join("\n", tscLines) + "\n");
        return TestSuiteCollectionController.getInstance()
                .getTestSuiteCollectionByDisplayId("Test Suites/" + name, project);
    }

    /**
     * Returns the builder unbuilt so callers can add settings such as a KRE overriding
     * configuration before building.
     */
    public TestExecutionRequest.Builder request(IExecutableEntity entity) {
        return TestExecutionRequest.builder()
                .entity(entity)
                .launchMode(LaunchMode.RUN)
                .runningMode(RunningMode.GUI)
                .executionSessionId("session" + SESSIONS.incrementAndGet())
                .eventConfiguration(new ExecutionEventConfiguration(true, true));
    }

    public TestExecutionPlan plan(IExecutableEntity entity) throws ExecutionException {
        return manager.plan(request(entity).build());
    }

    /**
     * Starts a job on the plan's execution step and blocks for its final status.
     */
    public ExecutionJobStatus run(TestExecutionPlan plan) throws Exception {
        return await(new EntityExecutionJob(manager, broker, publisher, plan.getExecution()).startAsync());
    }

    /**
     * The reporting job gets both the reporting step and the execution step; tests here call it
     * after run on the same plan.
     */
    public ExecutionJobStatus report(TestExecutionPlan plan) throws Exception {
        return await(new TestReportingPhaseJob(manager, broker, publisher, plan.getReporting(), plan.getExecution())
                .startAsync());
    }

    public static ExecutionJobStatus await(CompletableFuture<ExecutionJobStatus> future) throws Exception {
        // Throws TimeoutException after 90 seconds, and java.util.concurrent.ExecutionException if
        // the job's future completed exceptionally, which tests use to detect a failed job.
        return future.get(90, TimeUnit.SECONDS);
    }
}
