/*
 * Expands one test suite collection run into planned per-suite executions attached to the given
 * collection execution. planTestSuiteExecutions reads optional overrides (suite query, profile,
 * capability) from the request and keeps the enabled run configurations that match the query and,
 * in console mode, pass the license check. For each kept configuration it builds a single-suite
 * request, has the manager turn it into ExecutionSettings, records a report item and writes the
 * settings to file. It then gives each settings object a TestSuiteExecution with one planned first
 * attempt and a generated script. It removes the session's report folder and fails when no suite
 * or an empty suite results.
 */
package com.belsatro.execution.services.planner;

import com.belsatro.capability.exception.UnsupportedDriverTypeException;
import com.belsatro.capability.model.ICapabilitySetting;
import com.belsatro.execution.dto.request.DriverConfiguration;
import com.belsatro.execution.dto.request.ExecutionEventConfiguration;
import com.belsatro.execution.dto.request.KREOverridingConfiguration;
import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.ResolvedDriverSetting;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.steps.testsuite.TestSuiteCollectionExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecutionAttempt;
import com.belsatro.execution.services.ExecutionManager;
import com.belsatro.execution.services.kre.KRELogPrinter;
import com.kms.katalon.configuration.core.interfaces.IRunConfiguration;
import com.kms.katalon.controller.FilterController;
import com.kms.katalon.controller.GlobalVariableController;
import com.kms.katalon.controller.ReportController;
import com.kms.katalon.controller.exception.ControllerException;
import com.kms.katalon.dal.exception.DALException;
import com.kms.katalon.dal.fileservice.FileServiceConstant;
import com.kms.katalon.entity.global.ExecutionProfileEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.report.ReportCollectionEntity;
import com.kms.katalon.entity.report.ReportItemDescription;
import com.kms.katalon.entity.testsuite.TestSuiteCollectionEntity;
import com.kms.katalon.entity.testsuite.TestSuiteEntity;
import com.kms.katalon.entity.testsuite.TestSuiteRunConfiguration;
import com.kms.katalon.execution.collector.RunConfigurationCollector;
import com.kms.katalon.execution.configuration.contributor.IRunConfigurationContributor;
import com.kms.katalon.groovy.util.GroovyUtil;
import com.kms.katalon.license.ConsoleLicenseService;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless apart from its three constructor arguments; the collection execution passed in is
 * filled in place by planTestSuiteExecutions, so one instance is meant for a single planning call.
 */
public class TestSuiteCollectionExecutionPlanner {
    private static final Logger logger = LoggerFactory.getLogger(TestSuiteCollectionExecutionPlanner.class);

    /**
     * Supplies settings initialization, driver resolution, legacy config conversion and settings
     * persistence.
     */
    private final ExecutionManager manager;
    private final TestSuiteCollectionExecution tscExecution;
    /**
     * Source of running mode, launch mode and the optional overriding configuration copied into
     * every per-suite request.
     */
    private final TestExecutionRequest testExecutionRequest;

    public TestSuiteCollectionExecutionPlanner(
            ExecutionManager manager,
            TestSuiteCollectionExecution tscExecution,
            TestExecutionRequest testExecutionRequest) {
        this.manager = manager;
        this.tscExecution = tscExecution;
        this.testExecutionRequest = testExecutionRequest;
    }

    /**
     * Runs in two passes: the first builds and persists all settings and report items, the second
     * plans test cases and scripts per settings. Any ExecutionException or DALException clears the
     * collected settings and surfaces as an ExecutionException.
     */
    public void planTestSuiteExecutions() throws ExecutionException {
        KREOverridingConfiguration kreOverridingConfiguration = testExecutionRequest != null
                ? testExecutionRequest.getKreOverridingConfiguration()
                : null;

        // An empty query makes filterByQuery keep every enabled run configuration.
        String testSuiteColQuery = kreOverridingConfiguration != null
                ? kreOverridingConfiguration.getTestSuiteColQuery()
                : "";

        // A null profile or capability means each suite uses the profile and driver from its own
        // run configuration.
        ExecutionProfileEntity overridingProfile = kreOverridingConfiguration != null
                ? kreOverridingConfiguration.getExecutionProfile()
                : null;
        ICapabilitySetting overridingCapability = kreOverridingConfiguration != null
                ? kreOverridingConfiguration.getCapability()
                : null;

        String executionUUID = tscExecution.getExecutionUUID();
        TestSuiteCollectionEntity tscEntity = tscExecution.getTestSuiteCollection();
        String executionSessionId = tscExecution.getExecutionSessionId();

        ProjectEntity project = tscEntity.getProject();
        Path projectFolderPath = Path.of(project.getFolderLocation());
        ReportController reportController = ReportController.getInstance();

        // Prepare an ExecutionSettings list and new report collection entity
        List<ExecutionSettings> executionSettingsList = new ArrayList<>();

        try {
            // The report collection is created before any filtering so every planned suite can be
            // added as an item; the session id is passed for both of its last two arguments.
            ReportCollectionEntity reportCollection = reportController.newReportCollection(project, tscEntity,
                    executionSessionId, executionSessionId);

            List<TestSuiteRunConfiguration> filteredByQueryTsRunConfigs = filterByQuery(
                    tscEntity.getTestSuiteRunConfigurations(), testSuiteColQuery);
            List<TestSuiteRunConfiguration> filteredByQueryAndLicenseTsRunConfigs = filterByKREValidLicense(
                    filteredByQueryTsRunConfigs, overridingCapability);

            // Holds configurations dropped only by the license filter; equality via contains
            // decides membership. Outside console mode the license filter returns its input, so
            // this list is empty.
            List<TestSuiteRunConfiguration> tsRunConfigsWithInvalidLicense = filteredByQueryTsRunConfigs.stream()
                    .filter(ts -> !filteredByQueryAndLicenseTsRunConfigs.contains(ts))
                    .collect(Collectors.toList());

            if (testExecutionRequest.getRunningMode().isConsole() && !tsRunConfigsWithInvalidLicense.isEmpty()) {
                KRELogPrinter.printTestSuiteConfigsWithInvalidLicense(
                        tscEntity.getName(), tsRunConfigsWithInvalidLicense, overridingCapability);
            }

            logger.info("Planning {} test suite executions for test suite collection: {}",
                    filteredByQueryAndLicenseTsRunConfigs.size(), tscEntity.getName());
            for (TestSuiteRunConfiguration tsRunConfig : filteredByQueryAndLicenseTsRunConfigs) {
                // Build the necessary ExecutionRequest for the TS.
                TestExecutionRequest executionRequestForSingleTestSuite = buildTestExecutionRequestForSingleTestSuite(
                        project,
                        executionSessionId,
                        tsRunConfig,
                        overridingProfile,
                        overridingCapability,
                        kreOverridingConfiguration);

                // All suites get the collection's execution UUID, overwriting whatever
                // initializeSettings assigned, so they report under one run.
                ExecutionSettings tsExecutionSettings = manager.initializeSettings(executionRequestForSingleTestSuite);
                tsExecutionSettings.setExecutionUUID(executionUUID);

                // The settings list order matches the filtered configuration order and later
                // becomes each suite's index.
                executionSettingsList.add(tsExecutionSettings);

                // Create new entity for reporting purpose
                String reportEntityId = projectFolderPath.relativize(tsExecutionSettings.getExecutionDirPath())
                        .toString()
                        .replace(File.separator, "/");
                // The item id is the suite's execution directory relative to the project folder
                // with separators forced to '/', e.g. project C:\p and directory C:\p\Reports\s1
                // give "Reports/s1".
                reportCollection.getReportItemDescriptions()
                        .add(ReportItemDescription.from(reportEntityId, tsRunConfig.getConfiguration()));

                // Settings are written before the script file is set in the second pass.
                manager.writeExecutionSettingsToFile(tsExecutionSettings);
            }
            // Persist the updated report collection
            try {
                // A failed update is only logged, so planning still continues without the
                // persisted report items.
                ReportController.getInstance().updateReportCollection(reportCollection);
            } catch (Exception e) {
                logger.error("Failed to update report collection with new report item", e);
            }

            {
                // Create and add TestSuiteExecutions to the plan
                int index = 0;

                // The index starts at 0 and follows list order, giving the first suite index 0,
                // the second 1, and so on.
                for (ExecutionSettings executionSettings : executionSettingsList) {
                    TestSuiteExecution testSuiteExecution = new TestSuiteExecution(executionSettings, Optional.of(index));

                    TestSuiteExecutionAttempt firstAttempt = new TestSuiteExecutionAttempt(executionSettings,
                            executionUUID);

                    TestSuiteExecutionPlanner testSuitePlanner = new TestSuiteExecutionPlanner(firstAttempt);
                    // Test cases must be planned on the attempt before it is added and before the
                    // script is generated from this planner.
                    testSuitePlanner.planTestCaseExecutions();

                    // Notifications run from innermost to outermost: attempt, then suite, then,
                    // after the loop, the collection.
                    firstAttempt.onPlanChanged();
                    testSuiteExecution.addNewAttempt(firstAttempt);
                    testSuiteExecution.onPlanChanged();

                    // Generate script file for the test suite
                    IFolder scriptFolder = GroovyUtil.getCustomKeywordLibFolder(project);
                    try {
                        // The script is written into the project's custom keyword library folder
                        // and wrapped as a workspace file for the settings.
                        File scriptFile = testSuitePlanner.generateScriptFile(scriptFolder);
                        IFile iScriptFile = GroovyUtil.getTempScriptIFile(scriptFile, project);
                        executionSettings.setScriptFile(iScriptFile);
                    } catch (Exception e) {
                        // This ExecutionException passes through the outer catch unchanged after
                        // being logged.
                        throw new ExecutionException("Failed to generate script file for test suite execution", e);
                    }

                    tscExecution.addTestSuiteExecution(testSuiteExecution);

                    index++;
                }

                tscExecution.onPlanChanged();
            }

            if (testExecutionRequest.getRunningMode().isConsole()) {
                KRELogPrinter.printRetrySettings(tscExecution);
            }

            // Empty when the query, the enabled flags or the license check removed every
            // configuration.
            if (tscExecution.getTestSuiteExecutions().isEmpty()) {
                safelyDeleteReportCollection(reportCollection, executionSessionId);
                throw new ExecutionException("Found no test suite to execute in the test suite collection.");
            }

            // Only the first suite whose first attempt has no test cases is named; the whole plan
            // is still rejected.
            TestSuiteExecution emptyTestSuiteExecution = tscExecution.getTestSuiteExecutions()
                    .stream()
                    .filter(tsExecution -> tsExecution.getFirstAttempt().getTestCaseExecutions().isEmpty())
                    .findFirst()
                    .orElse(null);
            if (emptyTestSuiteExecution != null) {
                safelyDeleteReportCollection(reportCollection, executionSessionId);
                throw new ExecutionException("Found no test case to execute in the test suite: "
                        + emptyTestSuiteExecution.getTestSuiteId());
            }
        } catch (ExecutionException | DALException e) {
            // Clearing the list discards partially built settings; ExecutionException is rethrown
            // as is, while DALException from report creation is wrapped.
            logger.error("Failed to plan test suite collection execution", e);
            executionSettingsList.clear();
            if (e instanceof ExecutionException ee) {
                throw ee;
            }
            throw new ExecutionException("Failed to plan test suite collection execution", e);
        }
    }

    /**
     * Three modes, each keeping only enabled configurations in their original order: a blank query
     * keeps all of them, an index-style query keeps those selected by index, and any other query
     * keeps suites matched against the query text.
     */
    private List<TestSuiteRunConfiguration> filterByQuery(List<TestSuiteRunConfiguration> originalList,
            String testSuiteColQuery) {

        if (StringUtils.isBlank(testSuiteColQuery)) {
            return originalList.stream().filter(ts -> ts.isRunEnabled()).collect(Collectors.toList());
        }

        // Index selection is resolved against the full list, including disabled entries, and then
        // intersected with the enabled ones, so the result follows list order rather than the
        // order of indexes in the query.
        if (FilterController.getInstance().isIndexsFilter(testSuiteColQuery)) {
            List<TestSuiteRunConfiguration> filteredByIndex = FilterController.getInstance()
                    .filterByIndex(originalList, testSuiteColQuery);
            return originalList.stream()
                    .filter(ts -> ts.isRunEnabled())
                    .filter(ts -> filteredByIndex.contains(ts))
                    .collect(Collectors.toList());
        }
        // Matching is done on the test suite entity, not on the run configuration.
        return originalList.stream()
                .filter(ts -> ts.isRunEnabled())
                .filter(ts -> FilterController.getInstance().isMatched(ts.getTestSuiteEntity(), testSuiteColQuery))
                .collect(Collectors.toList());
    }

    /**
     * Only console mode is license-checked; other modes return the input list itself.
     */
    private List<TestSuiteRunConfiguration> filterByKREValidLicense(List<TestSuiteRunConfiguration> originalList,
            ICapabilitySetting overridingCapability) {
        if (!testExecutionRequest.getRunningMode().isConsole()) {
            return originalList;
        }
        ConsoleLicenseService licenseService = ConsoleLicenseService.getInstance();

        return originalList.stream()
                .filter(ts -> {
                    // With an override, every configuration is checked under the same display
                    // name, so either all pass or all fail; the per-suite id is only logged.
                    String runConfigId = overridingCapability != null
                            ? overridingCapability.getDisplayName()
                            : ts.getConfiguration().getRunConfigurationId();

                    if (overridingCapability != null) {
                        logger.info("Overriding browser type for license check: {} -> {}",
                                ts.getConfiguration().getRunConfigurationId(),
                                runConfigId);
                    }

                    return licenseService.isValidRunConfig(runConfigId);
                })
                .collect(Collectors.toList());
    }

    /**
     * Produces a request scoped to one suite that inherits launch and running mode, the parent
     * session id and the overriding configuration from the collection request, and resolves
     * profile, capability and driver configuration per suite.
     */
    private TestExecutionRequest buildTestExecutionRequestForSingleTestSuite(ProjectEntity project,
            String parentExecutionSessionId,
            TestSuiteRunConfiguration tsRunConfig,
            ExecutionProfileEntity overridingProfile,
            ICapabilitySetting overridingCapability,
            KREOverridingConfiguration kreOverridingConfiguration)
            throws ExecutionException {
        TestSuiteEntity testSuiteEntity = tsRunConfig.getTestSuiteEntity();
        // The suite's own driver name, used both for driver resolution and for the first
        // contributor lookup.
        String tsDriverName = tsRunConfig.getConfiguration().getRunConfigurationId();

        ExecutionProfileEntity executionProfile;

        // An overriding profile wins; otherwise the profile is loaded by the name stored in the
        // run configuration.
        if (overridingProfile != null) {
            executionProfile = overridingProfile;
        } else {
            String executionProfileName = tsRunConfig.getConfiguration().getProfileName();
            try {
                executionProfile = GlobalVariableController.getInstance()
                        .getExecutionProfile(executionProfileName, project);
            } catch (ControllerException e) {
                throw new ExecutionException(
                        "Cannot get execution profile: " + executionProfileName
                                + " for project: " + project.getName(), e);
            }
        }

        ResolvedDriverSetting resolvedDriverSetting;
        try {
            // Resolution combines the suite's driver name with the overriding capability; its
            // result decides both the request's capability and the contributor id.
            resolvedDriverSetting = manager.resolveDriverSetting(tsDriverName, overridingCapability);
        } catch (UnsupportedDriverTypeException e) {
            throw new ExecutionException("Cannot resolve driver setting for driver: " + tsDriverName, e);
        }

        DriverConfiguration driverConfig = null;
        // A custom capability keeps the suite's driver name; otherwise the resolved final driver
        // name is used, which may differ when an override applies.
        String contributorId = resolvedDriverSetting.isCustomCapability()
                ? tsDriverName
                : resolvedDriverSetting.finalDriverName();

        // If the driver config registered in TS is custom, use that to create run config
        IRunConfigurationContributor runConfigContributor = RunConfigurationCollector.getInstance()
                .getRunContributor(tsDriverName);
        // The contributor registered under the suite's driver name is kept only if its id equals
        // contributorId; e.g. if the suite names driver A but resolution yields B, the lookup is
        // redone for B.
        if (runConfigContributor == null || !runConfigContributor.getId().equals(contributorId)) {
            runConfigContributor = RunConfigurationCollector.getInstance().getRunContributor(contributorId);
        }

        // When no contributor is found, driverConfig stays null and the request is built without a
        // driver configuration.
        if (runConfigContributor != null) {
            try {
                IRunConfiguration legacyConfig = runConfigContributor.getRunConfiguration(
                        project.getFolderLocation(),
                        tsRunConfig.getConfiguration());
                driverConfig = manager.createDriverConfigurationFromLegacyConfig(legacyConfig);
            } catch (Exception e) {
                throw new ExecutionException("Cannot build run configuration for driver: " + contributorId
                        + " in test suite: " + testSuiteEntity.getName(), e);
            }
        }

        // The event configuration is derived from the running mode alone.
        return TestExecutionRequest.builder()
                .entity(testSuiteEntity)
                .capability(resolvedDriverSetting.capabilitySetting())
                .launchMode(testExecutionRequest.getLaunchMode())
                .runningMode(testExecutionRequest.getRunningMode())
                .executionProfile(executionProfile)
                .driverConfiguration(driverConfig)
                .executionSessionId(parentExecutionSessionId)
                .kreOverridingConfiguration(kreOverridingConfiguration)
                .eventConfiguration(ExecutionEventConfiguration.executionConfig(testExecutionRequest.getRunningMode()))
                .build();
    }

    /**
     * A null collection is ignored and any deletion error is only logged, so callers can invoke
     * this right before throwing their own exception.
     */
    private void safelyDeleteReportCollection(ReportCollectionEntity reportCollection, String executionSessionId) {
        if (reportCollection == null) {
            return;
        }
        try {
            String reportRootFolderPath = FileServiceConstant
                    .getReportRootFolderLocation(reportCollection.getProject().getFolderLocation());
            // The removed folder is the report root joined with the session id, not a path read
            // from the collection entity.
            String folderToDelete = reportRootFolderPath + File.separator + executionSessionId;
            FileUtils.deleteDirectory(new File(folderToDelete));
            logger.info("Deleted folder: " + folderToDelete);
        } catch (Exception e) {
            logger.warn("Failed to delete report collection: " + reportCollection.getId(), e);
        }
    }
}
