/*
 * Turns a test execution request into a plan of executions and reporting steps, and later launches
 * the planned executions. plan() rejects a missing entity, deletes leftover temporary scripts from
 * the project's keyword library folder, and then dispatches on the entity's type. The single-run
 * paths build settings, write them to disk as JSON, plan the executions, and generate a temporary
 * Groovy script whose workspace file is stored back into the settings. execute() reads that script
 * and those settings to start a launch. Test suites keep a list of attempts, and
 * updateTestSuiteExecutionWithNewRetry appends one attempt per retry, planned from the previous
 * attempt.
 */
package com.belsatro.execution.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belsatro.capability.constant.DriverType;
import com.belsatro.capability.exception.UnsupportedDriverTypeException;
import com.belsatro.capability.manager.ICapabilityManager;
import com.belsatro.capability.manager.ICustomCapabilityManager;
import com.belsatro.capability.model.CapabilitySetting;
import com.belsatro.capability.model.CustomCapabilitySetting;
import com.belsatro.capability.model.ICapabilitySetting;
import com.belsatro.execution.dto.request.DriverConfiguration;
import com.belsatro.execution.dto.request.ExecutionEventConfiguration;
import com.belsatro.execution.dto.request.KREOverridingConfiguration;
import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.factory.IDriverPropertiesBuilderFactory;
import com.belsatro.execution.factory.IReportIntegrationProviderFactory;
import com.belsatro.execution.model.ResolvedDriverSetting;
import com.belsatro.execution.model.settings.ExecutionProperties;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.settings.GeneralProperties;
import com.belsatro.execution.model.settings.RunConfigurationProperties;
import com.belsatro.execution.model.settings.TSCExecutionSettings;
import com.belsatro.execution.model.settings.TestSuiteRerunSettings;
import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.model.steps.TestExecutionPlan;
import com.belsatro.execution.model.steps.TestReportingPhase;
import com.belsatro.execution.model.steps.testcase.BaseTestCaseExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseBindingExecution;
import com.belsatro.execution.model.steps.testcase.TestCaseExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteCollectionExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecutionAttempt;
import com.belsatro.execution.services.launch.LaunchShortcut;
import com.belsatro.execution.services.planner.ExecutionSettingsBuilder;
import com.belsatro.execution.services.planner.LegacyDriverConfigurationConverter;
import com.belsatro.execution.services.planner.TestCaseExecutionPlanner;
import com.belsatro.execution.services.planner.TestSuiteCollectionExecutionPlanner;
import com.belsatro.execution.services.planner.TestSuiteCollectionReportPlanner;
import com.belsatro.execution.services.planner.TestSuiteExecutionPlanner;
import com.belsatro.execution.services.planner.TestSuiteReportPlanner;
import com.kms.katalon.configuration.core.interfaces.IRunConfiguration;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.controller.TestCaseController;
import com.kms.katalon.core.model.RunningMode;
import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.entity.file.SystemFileEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.testcase.RecordPlaybackTestCaseEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;
import com.kms.katalon.entity.testsuite.TestSuiteCollectionEntity;
import com.kms.katalon.entity.testsuite.TestSuiteEntity;
import com.kms.katalon.execution.collector.RunConfigurationCollector;
import com.kms.katalon.execution.configuration.contributor.CustomRunConfigurationContributor;
import com.kms.katalon.execution.configuration.contributor.IRunConfigurationContributor;
import com.kms.katalon.groovy.helper.ClasspathHelper;
import com.kms.katalon.groovy.util.GroovyUtil;
import com.kms.katalon.session.core.services.IFeatureManager;
import com.kms.katalon.session.core.services.ISessionManager;

import jakarta.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutionManager implements IExecutionManager {

    /**
     * Used only by the temp-script cleanup to report files or folders it could not handle.
     */
    private static final Logger logger = LoggerFactory.getLogger(ExecutionManager.class);

    /**
     * Shared, static mapper used only to serialize run configurations; one instance serves every
     * call of writeExecutionSettingsToFile.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Session and feature services are handed to each new ExecutionSettingsBuilder; featureManager
     * also goes to the collection report planner.
     */
    @Inject
    private ISessionManager sessionManager;

    @Inject
    private IFeatureManager featureManager;

    /**
     * Looked up only on the standard-driver path of resolveDriverSetting.
     */
    @Inject
    private ICapabilityManager capabilityManager;

    /**
     * May be absent; findCustomCapability then reports no match instead of failing.
     */
    @Inject
    private ICustomCapabilityManager customCapabilityManager;

    /**
     * Builder factory passed to every ExecutionSettingsBuilder this class creates.
     */
    @Inject
    private IDriverPropertiesBuilderFactory driverPropertiesBuilderFactory;

    /**
     * Supplies report integrations to both the test suite and the collection report planners.
     */
    @Inject
    private IReportIntegrationProviderFactory reportIntegrationProviderFactory;

    /**
     * Each call uses a new builder, so no settings state carries over between requests. A
     * collection gets null here because each of its suites is planned separately; the planning
     * paths in this class that dereference the result are never reached for a collection.
     */
    public ExecutionSettings initializeSettings(TestExecutionRequest request) throws ExecutionException {
        // No settings are built for a test suite collection
        if (request.getEntity() instanceof TestSuiteCollectionEntity) {
            return null;
        }

        ExecutionSettingsBuilder builder = new ExecutionSettingsBuilder(sessionManager, featureManager,
                driverPropertiesBuilderFactory);
        return builder.build(request);
    }

    /**
     * Delegates to a new builder, which derives retry settings from the original; suiteRerunIndex
     * is passed through unchanged.
     */
    @Override
    public ExecutionSettings cloneSettingsForRetry(ExecutionSettings original, int suiteRerunIndex)
            throws ExecutionException {
        ExecutionSettingsBuilder builder = new ExecutionSettingsBuilder(sessionManager, featureManager,
                driverPropertiesBuilderFactory);
        return builder.cloneSettingsForRetry(original, suiteRerunIndex);
    }

    @Override
    public TestExecutionPlan plan(TestExecutionRequest request) throws ExecutionException {
        // Both the request and its entity are checked here, so the per-type planners below can
        // dereference them without checks.
        if (request == null || request.getEntity() == null) {
            throw new ExecutionException("TestExecutionRequest and entity cannot be null");
        }
        ProjectEntity currentProject = ProjectController.getInstance().getCurrentProject();
        // Runs before any new script is generated, so only leftovers from earlier runs can be
        // deleted; failures are logged and never stop planning.
        safelyCleanupTempGroovyScripts(currentProject);

        // The record-playback check comes first, so such an entity takes its own path even if it
        // also matches TestCaseEntity. A SystemFileEntity is planned as a Cucumber feature file,
        // and any other entity type is rejected.
        if (request.getEntity() instanceof RecordPlaybackTestCaseEntity testCaseEntity) {
            return planRecordPlayback(request, testCaseEntity);
        } else if (request.getEntity() instanceof TestCaseEntity testCaseEntity) {
            return planTestCase(request, testCaseEntity);
        } else if (request.getEntity() instanceof TestSuiteEntity) {
            return planTestSuite(request);
        } else if (request.getEntity() instanceof TestSuiteCollectionEntity tscEntity) {
            return planTestSuiteCollection(request, tscEntity);
        } else if (request.getEntity() instanceof SystemFileEntity cucumberFeatureFileEntity) {
            return planCucumberFeatureFile(request, cucumberFeatureFileEntity);
        } else {
            throw new ExecutionException(
                    "Unsupported executable entity type: " + request.getEntity().getClass().getName());
        }
    }

    /**
     * Order matters here: the settings file is written before planning, and the script file is set
     * only after planning has completed.
     */
    private TestExecutionPlan planTestCase(TestExecutionRequest request, TestCaseEntity testCaseEntity)
            throws ExecutionException {
        // Initialize execution setting
        ExecutionSettings executionSettings = initializeSettings(request);
        // Written before the script exists; only the run configuration is serialized, so the
        // script file set later is not part of the JSON.
        writeExecutionSettingsToFile(executionSettings);

        // Planner
        TestExecutionPlan plan = new TestExecutionPlan();

        // Execution
        BaseTestCaseExecution execution;
        // A test case that uses data binding gets a binding execution; every other test case gets
        // a plain execution over the same settings.
        if (isDataBindingEnabled(testCaseEntity)) {
            execution = new TestCaseBindingExecution(testCaseEntity, executionSettings);
        } else {
            execution = new TestCaseExecution(testCaseEntity, executionSettings);
        }
        plan.setExecution(execution);

        TestCaseExecutionPlanner testCasePlanner = new TestCaseExecutionPlanner(request, execution);
        testCasePlanner.planTestCaseExecutions();
        // Notifies the execution that its plan has been filled in, before the script is generated
        // from that plan.
        execution.onPlanChanged();

        // Generate the temporary script file & set it in the execution settings
        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        // The temporary script is written into the Libs folder, which is the same folder the next
        // plan() call cleans up.
        IFolder scriptFolder = GroovyUtil.getCustomKeywordLibFolder(project);
        try {
            File scriptFile = testCasePlanner.generateTestCaseScriptFile(scriptFolder);
            IFile iScriptFile = GroovyUtil.getTempScriptIFile(scriptFile, project);
            executionSettings.setScriptFile(iScriptFile);
            return plan;
        } catch (Exception e) {
            throw new ExecutionException("Failed to generate script file for test case execution", e);
        }
    }

    private TestExecutionPlan planRecordPlayback(TestExecutionRequest request,
            RecordPlaybackTestCaseEntity testCaseEntity) throws ExecutionException {
        // Initialize execution setting
        ExecutionSettings executionSettings = initializeSettings(request);
        // Screen capture is turned off for record-playback runs before the settings file is
        // written, so the file reflects it. If any link in the chain is null, the step is skipped
        // without error.
        Optional.ofNullable(executionSettings.getRunConfiguration())
                .map(RunConfigurationProperties::getExecution)
                .map(ExecutionProperties::getGeneral)
                .map(GeneralProperties::getReport)
                .ifPresent(report -> report.setScreenCaptureOption(false));
        writeExecutionSettingsToFile(executionSettings);

        // Planner
        TestExecutionPlan plan = new TestExecutionPlan();

        // Execution
        BaseTestCaseExecution baseTestCaseExecution = new TestCaseExecution(testCaseEntity, executionSettings);
        plan.setExecution(baseTestCaseExecution);

        TestCaseExecutionPlanner testCasePlanner = new TestCaseExecutionPlanner(request, baseTestCaseExecution);
        testCasePlanner.planTestCaseExecutions();
        baseTestCaseExecution.onPlanChanged();

        // Generate the temporary script file & set it in the execution settings
        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        IFolder scriptFolder = GroovyUtil.getCustomKeywordLibFolder(project);
        try {
            // The generator also receives the entity itself, unlike the plain test case path.
            File scriptFile = testCasePlanner.generateRecordPlaybackScriptFile(scriptFolder, testCaseEntity);
            IFile iScriptFile = GroovyUtil.getTempScriptIFile(scriptFile, project);
            executionSettings.setScriptFile(iScriptFile);
            return plan;
        } catch (Exception e) {
            throw new ExecutionException("Failed to generate script file for test case execution", e);
        }
    }

    private TestExecutionPlan planTestSuite(TestExecutionRequest request) throws ExecutionException {
        // Initialize execution setting
        ExecutionSettings executionSettings = initializeSettings(request);
        // Settings are written once for the first attempt; retries write their own settings
        // through other callers.
        writeExecutionSettingsToFile(executionSettings);

        TestExecutionPlan plan = new TestExecutionPlan();

        // A stand-alone suite has no parent execution, hence the empty Optional.
        TestSuiteExecution testSuiteExecution = new TestSuiteExecution(executionSettings, Optional.empty());
        plan.setExecution(testSuiteExecution);
        // This throws if the suite yields no test cases, so an empty suite never produces a plan.
        createAndPlanTestSuiteExecutionAttempt(testSuiteExecution, executionSettings, request);

        // Report steps
        TestSuiteReportPlanner reportingPhasePlanner = new TestSuiteReportPlanner(request,
                reportIntegrationProviderFactory, testSuiteExecution);
        // Reporting is planned after the first attempt exists, so the planner sees a populated
        // suite execution.
        TestReportingPhase reportingPhase = reportingPhasePlanner.createPlan();
        plan.setReporting(reportingPhase);

        return plan;
    }

    private TestExecutionPlan planTestSuiteCollection(TestExecutionRequest testExecutionRequest,
            TestSuiteCollectionEntity tscEntity)
            throws ExecutionException {
        // Get overridden configurations if any
        KREOverridingConfiguration kreOverridingConfiguration = testExecutionRequest != null
                ? testExecutionRequest.getKreOverridingConfiguration()
                : null;
        // An override value wins when present; otherwise the entity's own delay is used. For
        // example, an override of 5 and an entity value of 10 give 5, while an empty override
        // gives 10.
        int delayBetweenInstances = kreOverridingConfiguration != null
                && kreOverridingConfiguration.getDelayBetweenInstances().isPresent()
                        ? kreOverridingConfiguration.getDelayBetweenInstances().get()
                        : tscEntity.getDelayBetweenInstances();
        // The failure cap and the execution UUID come only from the override; without it they stay
        // empty, and the UUID then reaches the execution as null.
        Optional<Integer> maxFailedTests = kreOverridingConfiguration != null
                ? kreOverridingConfiguration.getMaxFailedTests()
                : Optional.empty();
        Optional<String> executionUUID = kreOverridingConfiguration != null
                ? kreOverridingConfiguration.getExecutionUUID()
                : Optional.empty();

        TestExecutionPlan plan = new TestExecutionPlan();

        // A collection gets these lightweight settings instead of ExecutionSettings, and no
        // settings file or script is written at this level.
        TSCExecutionSettings tscExecutionSettings = new TSCExecutionSettings();
        tscExecutionSettings.setExecutionSessionId(testExecutionRequest.getExecutionSessionId());
        tscExecutionSettings.setDelayBetweenInstances(delayBetweenInstances);
        tscExecutionSettings.setMaxFailedTests(maxFailedTests);

        // Execution steps
        TestSuiteCollectionExecution tscExecution = new TestSuiteCollectionExecution(tscEntity, tscExecutionSettings,
                executionUUID.orElse(null));
        plan.setExecution(tscExecution);
        // This manager is handed to the planner, which plans each member suite.
        TestSuiteCollectionExecutionPlanner tscPlanner = new TestSuiteCollectionExecutionPlanner(this, tscExecution,
                testExecutionRequest);
        tscPlanner.planTestSuiteExecutions();

        // Report steps
        TestSuiteCollectionReportPlanner reportingPhasePlanner = new TestSuiteCollectionReportPlanner(
                testExecutionRequest, featureManager, reportIntegrationProviderFactory, tscExecution);
        TestReportingPhase reportingPhase = reportingPhasePlanner.createPlan();
        plan.setReporting(reportingPhase);

        return plan;
    }

    private TestExecutionPlan planCucumberFeatureFile(TestExecutionRequest request,
            SystemFileEntity cucumberFeatureFileEntity)
            throws ExecutionException {
        // Initialize execution setting
        ExecutionSettings executionSettings = initializeSettings(request);
        writeExecutionSettingsToFile(executionSettings);

        // Planner
        TestExecutionPlan plan = new TestExecutionPlan();

        // Execution
        BaseTestCaseExecution baseTestCaseExecution = new TestCaseExecution(cucumberFeatureFileEntity,
                executionSettings);
        plan.setExecution(baseTestCaseExecution);

        TestCaseExecutionPlanner testCasePlanner = new TestCaseExecutionPlanner(request, baseTestCaseExecution);
        testCasePlanner.planTestCaseExecutions();
        baseTestCaseExecution.onPlanChanged();

        // Generate the temporary script file & set it in the execution settings
        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        IFolder scriptFolder = GroovyUtil.getCustomKeywordLibFolder(project);
        try {
            File scriptFile = testCasePlanner.generateCucumberScriptFile(scriptFolder);
            IFile iScriptFile = GroovyUtil.getTempScriptIFile(scriptFile, project);
            executionSettings.setScriptFile(iScriptFile);
            return plan;
        } catch (Exception e) {
            throw new ExecutionException("Failed to generate script file for feature file execution", e);
        }
    }

    /**
     * A null test case counts as not using data binding.
     */
    private boolean isDataBindingEnabled(TestCaseEntity testCaseEntity) {
        if (testCaseEntity == null) {
            return false;
        }
        // The controller answers the negated question, so its result is flipped here.
        return !TestCaseController.getInstance().isNotUsingDataBinding(testCaseEntity);
    }

    @Override
    public void updateTestSuiteExecutionWithNewRetry(TestSuiteExecution testSuiteExecution,
            ExecutionSettings executionSettingsForRetry) throws ExecutionException {
        TestSuiteExecutionAttempt lastAttempt = testSuiteExecution.getLastAttempt();
        // A retry is always planned from an existing attempt; a suite with no attempts cannot be
        // retried.
        if (lastAttempt == null) {
            throw new ExecutionException(
                    "Cannot find the last attempt of test suite execution: " + testSuiteExecution.getId());
        }

        TestSuiteRerunSettings.RetryStrategy retryStrategy = executionSettingsForRetry.getTestSuiteRerunSettings()
                .getRetryStrategy();

        // By default every previous test case execution is retried; FAILED_EXECUTIONS narrows this
        // to those that ended in error or failure.
        Predicate<BaseTestCaseExecution> shouldRetryPredicate = execution -> true;
        if (retryStrategy == TestSuiteRerunSettings.RetryStrategy.FAILED_EXECUTIONS) {
            shouldRetryPredicate = execution -> execution.isErrorOrFailed();
        }

        createAndPlanTestSuiteExecutionAttemptForRetry(testSuiteExecution, executionSettingsForRetry, lastAttempt,
                shouldRetryPredicate);
        // A suite inside a collection also notifies its parent, so the parent can take the added
        // attempt into account.
        if (testSuiteExecution.getParentEntityExecution() != null) {
            testSuiteExecution.getParentEntityExecution().onPlanChanged();
        }
    }

    private TestSuiteExecutionAttempt createAndPlanTestSuiteExecutionAttempt(TestSuiteExecution testSuiteExecution,
            ExecutionSettings executionSettings, TestExecutionRequest testExecutionRequest) throws ExecutionException {
        // Execution
        TestSuiteExecutionAttempt newAttempt = new TestSuiteExecutionAttempt(executionSettings,
                executionSettings.getExecutionUUID());

        TestSuiteExecutionPlanner testSuitePlanner = new TestSuiteExecutionPlanner(newAttempt, testExecutionRequest);
        testSuitePlanner.planTestCaseExecutions();
        // The attempt is notified of its plan before the emptiness check and before it is attached
        // to the suite.
        newAttempt.onPlanChanged();

        // Checked before adding, so a suite is never given an empty first attempt.
        if (newAttempt.getTestCaseExecutions().isEmpty()) {
            throw new ExecutionException("Found no test case to execute in the test suite.");
        }
        testSuiteExecution.addNewAttempt(newAttempt);
        testSuiteExecution.onPlanChanged();
        // The script is generated last, from the finished plan, and stored in this attempt's own
        // settings.
        prepareScriptFile(testSuitePlanner, executionSettings);

        return newAttempt;
    }

    private TestSuiteExecutionAttempt createAndPlanTestSuiteExecutionAttemptForRetry(
            TestSuiteExecution testSuiteExecution,
            ExecutionSettings executionSettings, TestSuiteExecutionAttempt previousAttempt,
            Predicate<BaseTestCaseExecution> shouldRetry) throws ExecutionException {
        // Execution
        TestSuiteExecutionAttempt newAttempt = new TestSuiteExecutionAttempt(executionSettings,
                executionSettings.getExecutionUUID());

        // Planner
        TestSuiteExecutionPlanner testSuitePlanner = new TestSuiteExecutionPlanner(newAttempt);
        // The retry plan is derived from the previous attempt's executions filtered by the
        // predicate, not from the request. Unlike the first attempt, there is no emptiness check
        // before the attempt is added.
        testSuitePlanner.planTestCaseExecutionsForRetry(previousAttempt, shouldRetry);
        newAttempt.onPlanChanged();

        testSuiteExecution.addNewAttempt(newAttempt);
        testSuiteExecution.onPlanChanged();
        prepareScriptFile(testSuitePlanner, executionSettings);

        return newAttempt;
    }

    /**
     * Shared by first attempts and retries; it overwrites the script file on the settings it is
     * given, and any failure is wrapped.
     */
    private void prepareScriptFile(TestSuiteExecutionPlanner testSuitePlanner, ExecutionSettings executionSettings)
            throws ExecutionException {
        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        IFolder scriptFolder = GroovyUtil.getCustomKeywordLibFolder(project);
        try {
            File scriptFile = testSuitePlanner.generateScriptFile(scriptFolder);
            IFile iScriptFile = GroovyUtil.getTempScriptIFile(scriptFile, project);
            executionSettings.setScriptFile(iScriptFile);
        } catch (Exception e) {
            throw new ExecutionException("Failed to generate script file for test suite execution", e);
        }
    }

    @Override
    public void writeExecutionSettingsToFile(ExecutionSettings executionSettings) throws ExecutionException {
        try {
            // The execution ID is added before serializing so it appears in the written JSON.
            ExecutionSettingsBuilder.injectTestOpsExecutionIdIntoTestCloudCapabilities(executionSettings);
            // Create execution directory if it doesn't exist
            Files.createDirectories(executionSettings.getExecutionDirPath());

            // Write settings to JSON file
            String jsonContent = OBJECT_MAPPER.writerWithDefaultPrettyPrinter()
                    .writeValueAsString(executionSettings.getRunConfiguration());
            // With default options an existing file is truncated and replaced. Jackson's
            // serialization errors are IOExceptions too, so they are wrapped by the same catch.
            Files.write(executionSettings.getSettingsFilePath(), jsonContent.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ExecutionException("Failed to write execution settings file", e);
        }
    }

    @Override
    public ILaunch execute(EntityExecution entityExecution) throws ExecutionException {
        // Only these three execution types can be launched, and each uses the settings it carries.
        // Any other type throws.
        if (entityExecution instanceof TestCaseExecution testCaseExecution) {
            return execute(testCaseExecution.getExecutionSettings());
        } else if (entityExecution instanceof TestCaseBindingExecution testCaseBindingExecution) {
            return execute(testCaseBindingExecution.getExecutionSettings());
        } else if (entityExecution instanceof TestSuiteExecutionAttempt testSuiteExecutionAttempt) {
            return execute(testSuiteExecutionAttempt.getExecutionSettings());
        } else {
            throw new ExecutionException(
                    "Unsupported entity execution type for execution: " + entityExecution.getClass().getName());
        }
    }

    private ILaunch execute(ExecutionSettings executionSettings) throws ExecutionException {
        List<String> vmArgs = executionSettings.getVmArgs();
        Map<String, String> environmentVariables = executionSettings.getEnvironmentVariables();
        // The default runtime classpath is always passed, alongside the settings' own VM arguments
        // and environment variables.
        final String[] defaultClassPaths = ClasspathHelper.getDefaultRuntimeClasspath();

        RunningMode runningMode = executionSettings.getRunConfiguration().getRunningMode();
        LaunchShortcut launchShortcut = new LaunchShortcut(runningMode);
        ExecutionEventConfiguration eventConfig = executionSettings.getEventConfiguration();
        // Console suppression is applied only when an event configuration exists and asks for it;
        // otherwise the shortcut's default is kept.
        if (eventConfig != null && eventConfig.isSuppressIDEConsole()) {
            launchShortcut.setSuppressConsole(true);
        }

        String friendlyProcessName = null;
        // Only file-backed entities get a display name for the process; any other entity launches
        // with a null name.
        if (executionSettings.getExecutableEntity() instanceof FileEntity fileEntity) {
            friendlyProcessName = fileEntity.getIdForDisplay();
        }

        try {
            // The script file set during planning is launched here, so planning must have
            // completed for these settings first.
            return launchShortcut.launch(executionSettings.getScriptFile(),
                    executionSettings.getLaunchMode(),
                    friendlyProcessName, environmentVariables, vmArgs, defaultClassPaths);
        } catch (CoreException e) {
            throw new ExecutionException("Failed to initialize ILaunch", e);
        }

    }

    /**
     * Thin bridge that lets callers turn an old-style run configuration into the request-level
     * driver configuration.
     */
    public DriverConfiguration createDriverConfigurationFromLegacyConfig(IRunConfiguration legacyFlowConfig) {
        return LegacyDriverConfigurationConverter.fromLegacyConfig(legacyFlowConfig);
    }

    /**
     * Resolution order is fixed: the web-service name, then an explicit override, then a custom
     * contributor, then a standard driver type. For example, "web service" in any letter case
     * returns the web-service setting even when an override is given.
     */
    public ResolvedDriverSetting resolveDriverSetting(String displayDriverName, ICapabilitySetting overridingCapability)
            throws UnsupportedDriverTypeException {
        if ("Web Service".equalsIgnoreCase(displayDriverName)) {
            return ResolvedDriverSetting.webService();
        }

        if (overridingCapability != null) {
            // The flag records whether the override is a custom capability, so callers can treat
            // both kinds through one result.
            return ResolvedDriverSetting.overriding(overridingCapability,
                    overridingCapability instanceof CustomCapabilitySetting);
        }

        // Check if it's a custom capability/runner through the run contributor system.
        IRunConfigurationContributor runConfigContributor = RunConfigurationCollector.getInstance()
                .getRunContributor(displayDriverName);
        // A name registered to a custom contributor must also have a stored custom capability; if
        // none matches, resolution fails instead of falling through to the standard types.
        if (runConfigContributor instanceof CustomRunConfigurationContributor) {
            CustomCapabilitySetting customCapabilitySetting = findCustomCapability(displayDriverName);
            if (customCapabilitySetting == null) {
                throw new UnsupportedDriverTypeException("Cannot find custom capability with name: " + displayDriverName);
            }
            return ResolvedDriverSetting.custom(customCapabilitySetting);
        }

        // Standard capability
        DriverType driverType = DriverType.fromDisplayName(displayDriverName);
        CapabilitySetting capabilitySetting = capabilityManager.getCapability(driverType);
        return ResolvedDriverSetting.standard(capabilitySetting);
    }

    /**
     * Find custom capability by display name.
     *
     * @param capabilityName The display name of the custom capability
     * @return The custom capability setting, or null if not found
     */
    private CustomCapabilitySetting findCustomCapability(String capabilityName) {
        if (customCapabilityManager == null) {
            return null;
        }

        List<CustomCapabilitySetting> allCustomCapabilities = customCapabilityManager.getAllCustomCapabilities();

        // Names must match exactly, with letter case counted; if several capabilities share a
        // name, the first one in the list wins.
        return allCustomCapabilities.stream()
                .filter(cap -> cap.getName().equals(capabilityName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Cleans up temp Groovy scripts in the {@code Libs} folder of the current
     * project.
     * 
     * <p>
     * The cleanup process targets the first level of the {@code Libs} folder.
     * Only files that {@link SessionIdGenerator#isLikelyTempScript(String)}
     * recognizes as temporary scripts are deleted.
     * 
     * <p>
     * Only failures to delete these files are logged individually. Any other
     * failure is logged once and otherwise ignored.
     */
    private void safelyCleanupTempGroovyScripts(ProjectEntity project) {
        try {
            // Cleanup Libs folder
            IFolder libFolder = GroovyUtil.getCustomKeywordLibFolder(project);
            if (libFolder.exists()) {
                // The folder is refreshed first so that script files created outside the workspace
                // are visible to members().
                libFolder.refreshLocal(IResource.DEPTH_ONE, null);
                // Only direct children are examined, and folders are skipped even when their names
                // match.
                for (IResource resource : libFolder.members()) {
                    if (resource instanceof IFile && SessionIdGenerator.isLikelyTempScript(resource.getName())) {
                        // A failure on one file is logged and the loop goes on with the rest.
                        try {
                            resource.delete(true, null);
                        } catch (Throwable e) {
                            logger.warn("Failed to delete temporary script file: " + resource.getFullPath(), e);
                        }
                    }
                }
                // A second refresh brings the workspace in line with the deletions just made.
                libFolder.refreshLocal(IResource.DEPTH_ONE, null);
            }
        } catch (Throwable e) {
            logger.warn("Failed to clean up temporary Groovy scripts in Libs folder", e);
        }
    }
}
