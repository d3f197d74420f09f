/*
 * A command-line driver that wires the execution services through Guice, turns two arguments into
 * a run request and drives it through planning, the execution job and an optional reporting job.
 * Progress reaches stdout only through broker subscriptions made before the jobs start, and a
 * final sentinel post drains them before the exit code is chosen. The exit code is 2 for bad
 * arguments or an unknown entity, 0 for a completed job whose entity result is PASSED, and 1
 * otherwise.
 */
package com.belsatro.example;

import com.belsatro.capability.manager.CapabilityManager;
import com.belsatro.capability.manager.CustomCapabilityManager;
import com.belsatro.capability.manager.ICapabilityManager;
import com.belsatro.capability.manager.ICustomCapabilityManager;
import com.belsatro.execution.dto.request.ExecutionEventConfiguration;
import com.belsatro.execution.dto.request.LaunchMode;
import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.factory.DriverPropertiesBuilderFactory;
import com.belsatro.execution.factory.IDriverPropertiesBuilderFactory;
import com.belsatro.execution.factory.IReportIntegrationProviderFactory;
import com.belsatro.execution.factory.ReportIntegrationProviderFactory;
import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.execution.model.steps.TestExecutionPlan;
import com.belsatro.execution.services.ExecutionManager;
import com.belsatro.execution.services.events.ExecutionEventsPublisher;
import com.belsatro.execution.services.jobs.EntityExecutionJob;
import com.belsatro.execution.services.jobs.reporting.TestReportingPhaseJob;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Singleton;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.controller.SystemFileController;
import com.kms.katalon.controller.TestCaseController;
import com.kms.katalon.controller.TestSuiteCollectionController;
import com.kms.katalon.controller.TestSuiteController;
import com.kms.katalon.core.event.SimpleEventBroker;
import com.kms.katalon.core.model.RunningMode;
import com.kms.katalon.entity.IExecutableEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.session.core.services.ConsoleFeatureManager;
import com.kms.katalon.session.core.services.ConsoleSessionManager;
import com.kms.katalon.session.core.services.IFeatureManager;
import com.kms.katalon.session.core.services.ISessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

/**
 * The host's part of one run, as the IDE does it: binds the injected services, opens a project, looks up the
 * entity, plans, runs the execution and then the reporting phase, and prints what the broker publishes.
 * Usage: ExecutionExample <project folder> <Test Cases/..|Test Suites/..|path of a .feature file>
 */
public class ExecutionExample {

    /**
     * Binds each injected interface to its local implementation as a singleton, so every object
     * this injector builds shares one instance per interface.
     */
    public static class HostModule extends AbstractModule {
        @Override
        protected void configure() {
            bind(ISessionManager.class).to(ConsoleSessionManager.class).in(Singleton.class);
            bind(IFeatureManager.class).to(ConsoleFeatureManager.class).in(Singleton.class);
            bind(ICapabilityManager.class).to(CapabilityManager.class).in(Singleton.class);
            bind(ICustomCapabilityManager.class).to(CustomCapabilityManager.class).in(Singleton.class);
            bind(IDriverPropertiesBuilderFactory.class).to(DriverPropertiesBuilderFactory.class).in(Singleton.class);
            bind(IReportIntegrationProviderFactory.class).to(ReportIntegrationProviderFactory.class)
                    .in(Singleton.class);
        }
    }

    public static void main(String[] args) throws Exception {
        // Fewer than two arguments ends the process with status 2 before any project is opened.
        if (args.length < 2) {
            System.err.println("Usage: ExecutionExample <project folder> <entity id>");
            System.exit(2);
        }
        ProjectEntity project = ProjectController.getInstance().openProject(args[0]);
        // The second argument is resolved by its form; see findEntity for the order of lookups.
        IExecutableEntity entity = findEntity(project, args[1]);
        if (entity == null) {
            System.err.println("Not found: " + args[1]);
            System.exit(2);
        }

        // Subscribing before any job starts means no job or statistics event is missed; topics
        // other than these two are not printed.
        SimpleEventBroker broker = new SimpleEventBroker();
        broker.subscribe("EXECUTION_V2/ON_JOB_UPDATED",
                event -> System.out.println("[job] " + event.getProperty(SimpleEventBroker.DATA)));
        broker.subscribe("EXECUTION_V2/ON_TEST_STATISTICS_UPDATED",
                event -> System.out.println("[statistics] " + event.getProperty(SimpleEventBroker.DATA)));
        ExecutionEventsPublisher publisher = new ExecutionEventsPublisher(broker);
        // The manager comes from the injector, so its dependencies are the ones HostModule binds.
        ExecutionManager manager = Guice.createInjector(new HostModule()).getInstance(ExecutionManager.class);

        // Capability, execution profile, driver configuration and overrides stay null here. The
        // session id follows the yyyyMMdd_HHmmss pattern, so two runs started in the same second
        // get the same id. The event configuration publishes UI events and leaves the IDE console
        // on.
        TestExecutionRequest request = TestExecutionRequest.builder()
                .entity(entity)
                .launchMode(LaunchMode.RUN)
                .runningMode(RunningMode.GUI)
                .executionSessionId(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()))
                .eventConfiguration(new ExecutionEventConfiguration(true, false))
                .build();
        // Planning must come first: the plan supplies the execution tree for the job and,
        // optionally, the reporting phase.
        TestExecutionPlan plan = manager.plan(request);

        EntityExecutionJob job = new EntityExecutionJob(manager, broker, publisher, plan.getExecution());
        // Blocks until the execution job finishes; await turns a failed future into FAILED instead
        // of throwing.
        ExecutionJobStatus status = await(job.startAsync());
        // The reporting phase runs only after the execution job and only if the plan has one; its
        // status does not affect the exit code.
        if (plan.getReporting() != null) {
            await(new TestReportingPhaseJob(manager, broker, publisher, plan.getReporting(), plan.getExecution())
                    .startAsync());
        }

        // The broker delivers posts in order on one thread: once this one arrives, all earlier ones were printed
        CountDownLatch delivered = new CountDownLatch(1);
        // The listener is registered before the post so that the sentinel has someone to count
        // down the latch.
        broker.subscribe("EXAMPLE/DONE", event -> delivered.countDown());
        broker.post("EXAMPLE/DONE", null);
        delivered.await();

        // A missing entity result becomes null, which prints as "null" and forces exit code 1.
        ExecutionTestResult result = job.getEntityTestResult().orElse(null);
        System.out.println("Final status: " + status + ", result: " + result);
        // Both conditions are needed: COMPLETED with a FAILED result, or any non-COMPLETED status,
        // exits with 1.
        System.exit(status == ExecutionJobStatus.COMPLETED && result == ExecutionTestResult.PASSED ? 0 : 1);
    }

    /**
     * join rethrows a failed future as an unchecked CompletionException or CancellationException;
     * catching it and mapping it to FAILED lets main go on to reporting and the exit code.
     */
    private static ExecutionJobStatus await(CompletableFuture<ExecutionJobStatus> future) {
        try {
            return future.join();
        } catch (Exception e) {
            System.out.println("Job failed: " + e.getMessage());
            return ExecutionJobStatus.FAILED;
        }
    }

    /**
     * The order of checks decides the lookup: a .feature suffix wins first, then a "Test Suites/"
     * prefix, and anything else is looked up as a test case id. For example, "Test
     * Suites/a.feature" goes to the system-file lookup.
     */
    private static IExecutableEntity findEntity(ProjectEntity project, String id) {
        if (id.endsWith(".feature")) {
            return SystemFileController.getInstance().getSystemFile(id, project);
        }
        if (id.startsWith("Test Suites/")) {
            // A collection takes precedence over a suite with the same display id; suites are
            // searched only when no collection is found.
            IExecutableEntity collection = TestSuiteCollectionController.getInstance()
                    .getTestSuiteCollectionByDisplayId(id, project);
            return collection != null ? collection
                    : TestSuiteController.getInstance().getTestSuiteByDisplayId(id, project);
        }
        // Unlike the other lookups, this one takes no project argument.
        return TestCaseController.getInstance().getTestCaseByDisplayId(id);
    }
}
