/*
 * Turns a single test execution request into an ExecutionSettings object holding everything a
 * launched run needs: execution folder, UUIDs, VM arguments, environment variables, per-driver
 * properties, platform settings and a serializable run configuration. The public build method
 * reads the project stores, the feature manager and several global singletons. Private helpers
 * each fill one part, and the finished RunConfigurationProperties is attached to the settings.
 * cloneSettingsForRetry deep-copies an existing result for a test suite rerun and replaces only
 * the per-attempt data. A static helper later writes the execution UUID into the metadata of cloud
 * driver capabilities. build also writes the trace mode and session server address into
 * RunConfiguration's static state as side effects.
 */
package com.belsatro.execution.services.planner;

import com.google.gson.Gson;
import com.belsatro.capability.constant.DriverType;
import com.belsatro.capability.model.ICapabilitySetting;
import com.belsatro.execution.constant.ExecutionDriverType;
import com.belsatro.execution.dto.request.DriverConfiguration;
import com.belsatro.execution.dto.request.ExistingDriverConfiguration;
import com.belsatro.execution.dto.request.KREOverridingConfiguration;
import com.belsatro.execution.dto.request.RemoteDriverConfiguration;
import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.factory.IDriverPropertiesBuilderFactory;
import com.belsatro.execution.model.settings.DriversProperties;
import com.belsatro.execution.model.settings.ExecutionProperties;
import com.belsatro.execution.model.settings.ExecutionSettings;
import com.belsatro.execution.model.settings.GeneralProperties;
import com.belsatro.execution.model.settings.HostProperties;
import com.belsatro.execution.model.settings.PlatformsProperties;
import com.belsatro.execution.model.settings.RunConfigurationProperties;
import com.belsatro.execution.model.settings.SerializableMap;
import com.belsatro.execution.model.settings.TestSuiteRerunSettings;
import com.belsatro.execution.services.settings.IDriverPropertiesBuilder;
import com.kms.katalon.entity.testsuite.TestSuiteCollectionEntity;
import com.kms.katalon.application.utils.VersionInfo;
import com.kms.katalon.application.utils.VersionUtil;
import com.kms.katalon.configuration.core.interfaces.IHostConfiguration;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.controller.ReportController;
import com.kms.katalon.core.configuration.RunConfiguration;
import com.kms.katalon.core.model.internal.MobilePlatformExecutionSettings;
import com.kms.katalon.core.model.internal.WebUIPlatformExecutionSettings;
import com.kms.katalon.core.network.ProxyInformation;
import com.kms.katalon.core.setting.PropertySettingStoreUtil;
import com.kms.katalon.core.testobject.SelectorMethod;
import com.kms.katalon.custom.improvement.factory.NewPluginTestListenerFactory;
import com.kms.katalon.dal.exception.DALException;
import com.kms.katalon.entity.IExecutableEntity;
import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.entity.file.SystemFileEntity;
import com.kms.katalon.entity.global.ExecutionProfileEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.testcase.RecordPlaybackTestCaseEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;
import com.kms.katalon.entity.testsuite.TestSuiteEntity;
import com.kms.katalon.execution.collector.ExecutionPropertiesCollector;
import com.kms.katalon.execution.configuration.impl.LocalHostConfiguration;
import com.kms.katalon.execution.entity.DefaultRerunSetting;
import com.kms.katalon.execution.preferences.ProxyPreferences;
import com.kms.katalon.execution.session.ExecutionSessionSocketServer;
import com.kms.katalon.execution.setting.ExecutionDefaultSettingStore;
import com.kms.katalon.execution.setting.ExecutionSettingStore;
import com.kms.katalon.execution.setting.MobileSettingStore;
import com.kms.katalon.execution.setting.ReportSettingStore;
import com.kms.katalon.execution.setting.TestCaseSettingStore;
import com.kms.katalon.execution.setting.WebUiExecutionSettingStore;
import com.kms.katalon.execution.setting.WindowsExecutionSettingStore;
import com.kms.katalon.logging.LogConfigurator;
import com.kms.katalon.session.core.model.ProductFeature;
import com.kms.katalon.session.core.model.UserInfo;
import com.kms.katalon.session.core.services.IFeatureManager;
import com.kms.katalon.session.core.services.ISessionManager;
import com.kms.katalon.util.CryptoUtil;
import com.kms.katalon.util.collections.Pair;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-build state beyond its three collaborators, so one instance can serve several build
 * and retry calls.
 */
public class ExecutionSettingsBuilder {
    private static final Logger logger = LoggerFactory.getLogger(ExecutionSettingsBuilder.class);

    /**
     * Supplies the signed-in user's info; a null user leads to an empty full name rather than a
     * failure.
     */
    private ISessionManager sessionManager;

    /**
     * Gates licensed behaviour such as smart locator, self-healing, hidden hostname and console
     * log customization; each check is made at build time, so results reflect the features
     * available at that moment.
     */
    private IFeatureManager featureManager;

    /**
     * Picks the per-driver-type builder that produces preferences, system properties, display
     * names and additional info for a capability.
     */
    private IDriverPropertiesBuilderFactory driverPropertiesBuilderFactory;

    public ExecutionSettingsBuilder(final ISessionManager sessionManager, final IFeatureManager featureManager,
            final IDriverPropertiesBuilderFactory driverPropertiesBuilderFactory) {
        this.sessionManager = sessionManager;
        this.featureManager = featureManager;
        this.driverPropertiesBuilderFactory = driverPropertiesBuilderFactory;
    }

    /**
     * Returns null rather than throwing when the entity is a test suite collection, so callers
     * must check for null; every other failure in folder creation or property building surfaces as
     * an ExecutionException.
     */
    public ExecutionSettings build(final TestExecutionRequest request) throws ExecutionException {
        if (request.getEntity() instanceof TestSuiteCollectionEntity) {
            logger.warn("ExecutionSettingsBuilder does not support TestSuiteCollectionEntity.");
            return null;
        }

        ExecutionSettings settings = new ExecutionSettings();
        settings.setExecutionSessionId(request.getExecutionSessionId());

        ExecutionDefaultSettingStore store = ExecutionDefaultSettingStore.getStore();
        // The folder is created before anything else is filled in because the settings file path
        // and the report folder are both derived from it; an unsupported entity type throws here
        // and no settings are returned.
        Path executionDirPath = generateExecutionFolder(request.getEntity(), settings.getExecutionSessionId());

        settings.setExecutableEntity(request.getEntity());
        settings.setCapabilitySetting(request.getCapability());

        settings.setLaunchMode(request.getLaunchMode());
        settings.setExecutionDirPath(executionDirPath);
        settings.setSettingsFilePath(executionDirPath.resolve(ReportController.EXECUTION_SETTING_FILE_NAME));
        settings.setEventConfiguration(request.getEventConfiguration());
        settings.setOverridingExecutionUUID(request.getKreOverridingConfiguration() != null
                ? request.getKreOverridingConfiguration().getExecutionUUID()
                : Optional.empty());
        // An overriding UUID from the request wins; otherwise a fresh random UUID is used, so two
        // builds of the same request without an override get different IDs.
        settings.setExecutionUUID(settings.getOverridingExecutionUUID().orElse(UUID.randomUUID().toString()));

        ExecutionVMArgsBuilder vmArgsBuilder = new ExecutionVMArgsBuilder(featureManager);
        settings.setVmArgs(vmArgsBuilder.build(request));

        ExecutionProperties executionProperties = new ExecutionProperties();
        // Any failure while building general, driver or platform properties, including unchecked
        // ones, is rewrapped as one ExecutionException with the cause message prefixed.
        try {
            executionProperties.setGeneral(this.buildGeneralProperties(request, store, executionDirPath));

            executionProperties.setDrivers(this.buildDriverProperties(request));

            executionProperties.setPlatforms(this.buildPlatformsProperties(request));

            executionProperties.setGlobalSmartWaitEnabled(store.getDefaultSmartWaitMode());
            executionProperties.setEnhancedWaitingEnabled(store.getEnhancedWaitingEnabled());
            executionProperties.setSmartLocatorEnabled(featureManager.canUse(ProductFeature.SMART_LOCATOR));
            executionProperties.setSmartLocatorSettingDefaultEnabled(store.getDefaultSmartLocatorEnabled());
            // Determine log steps: if feature not available, use default (true)
            boolean doLogTestStep = featureManager.canUse(ProductFeature.CONSOLE_LOG_CUSTOMIZATION)
                    ? store.getLogTestSteps().booleanValue()
                    : true;
            executionProperties.setLogTestSteps(doLogTestStep);
            // Determine hide hostname: if feature not available, don't hide the hostname
            boolean isHideHostname = featureManager.canUse(ProductFeature.HIDE_HOSTNAME) ? store.getHideHostName()
                    .booleanValue() : false;
            executionProperties.setHideHostname(isHideHostname);
            // The resolved mode is both stored in the properties for the child run and written
            // back into RunConfiguration's static state, so code in this process sees the same
            // mode.
            RunConfiguration.TraceMode effectiveTraceMode = resolveTraceMode();
            String traceModeString = effectiveTraceMode.toCliValue();
            executionProperties.setTraceMode(traceModeString);
            RunConfiguration.setTraceMode(traceModeString);

            // Queried only after the mode has been stored globally, so the flag is computed with
            // the just-resolved mode in place.
            executionProperties.setTraceAllEnabled(RunConfiguration.isTraceAllEnabled());
        } catch (Exception e) {
            throw new ExecutionException("Failed to initialize execution settings: " + e.getMessage(), e);
        }

        // Always use the local host configuration
        IHostConfiguration localHostConfig = new LocalHostConfiguration();
        RunConfigurationProperties runConfig = new RunConfigurationProperties();
        // Without a capability the capability name is an empty string and no additional info is
        // set.
        if (request.getCapability() != null) {
            // The first supported driver type alone picks the builder for the display name and
            // additional info, so the capability must list at least one driver type or next()
            // throws.
            DriverType firstDriverType = request.getCapability().getSupportedDriverTypes().iterator().next();
            runConfig.setCapabilityName(driverPropertiesBuilderFactory.getBuilder(firstDriverType).buildDetailedDriverName(
                    request));
            settings.setAdditionalInfo(driverPropertiesBuilderFactory.getBuilder(firstDriverType)
                    .buildAdditionalInfo(request));
        } else {
            runConfig.setCapabilityName("");
        }
        
        // Built after the capability handling but independently of it; it uses the same builder
        // factory to derive variables from the request.
        ExecutionEnvironmentVariablesBuilder envVarsBuilder = new ExecutionEnvironmentVariablesBuilder(driverPropertiesBuilderFactory);
        settings.setEnvironmentVariables(envVarsBuilder.build(request));
        
        // Each populate helper writes a separate group of fields on runConfig, so their order does
        // not matter among themselves.
        populateUserProjectAppMetadata(runConfig);
        populateExecutableEntityMetadata(runConfig, request.getEntity());
        populateFeatureEnabledFlags(request, runConfig);
        KREOverridingConfiguration kreOverridingConfiguration = request.getKreOverridingConfiguration();
        // Only an overriding configuration can set the failure limit; without one the value falls
        // back to -1.
        Optional<Integer> maxFailedTests = kreOverridingConfiguration != null ? kreOverridingConfiguration.getMaxFailedTests()
                : Optional.empty();

        runConfig.setMaxFailedTests(maxFailedTests.orElse(-1));
        runConfig.setAppiumDirectory(RunConfiguration.getInstance().getAppiumDirectoryDefinedWithArgument());
        runConfig.setRunningMode(request.getRunningMode());
        runConfig.setIsDebugLaunchMode(request.getLaunchMode().isDebugLauchMode());
        runConfig.setHost(HostProperties.fromLegacyModel(localHostConfig));
        runConfig.setExecution(executionProperties);
        runConfig.setLogbackConfigFileLocation(getLogbackConfigFileLocation());
        // Copies the currently registered plugin listeners into a list at build time; listeners
        // registered later are not included.
        runConfig.setPluginTestListeners(NewPluginTestListenerFactory.getInstance().getListeners().stream().toList());

        // Session server info
        ExecutionSessionSocketServer sessionServer = ExecutionSessionSocketServer.getInstance();
        // The child run reads host and port from the run configuration to reach the session socket
        // server owned by this process.
        runConfig.setSessionServerHost(sessionServer.getServerHost());
        runConfig.setSessionServerPort(sessionServer.getServerPort());

        // Also update RunConfiguration's ExecutionSetting map
        RunConfiguration.setExecutionSetting(Map.of("sessionServer.host", sessionServer.getServerHost(),
                "sessionServer.port", sessionServer.getServerPort()));

        // Collect TestOps execution properties to be serialized into the run configuration
        try {
            // Only the first contributor whose key is exactly "testops" is used; with none, an
            // empty map is taken.
            Map<String, Object> testOpsExecutionProperties = ExecutionPropertiesCollector.getInstance()
                    .getPropertiesContributors()
                    .stream()
                    .filter(c -> "testops".equals(c.getKey()))
                    .findFirst()
                    .map(c -> c.getExecutionProperties())
                    .orElse(Map.of());
            // Drop entries with null values
            testOpsExecutionProperties.entrySet().removeIf(e -> e.getValue() == null);
            // Any exception while collecting or filtering is logged and leaves the testops field
            // unset, so a broken contributor never stops the build.
            runConfig.setTestops(new SerializableMap(testOpsExecutionProperties));
        } catch (Exception e) {
            logger.warn("Failed to collect TestOps execution properties", e);
        }

        // Get HTTPS protocol from katalon.ini
        try {
            // The .ini file is looked up in the installation directory of the running platform,
            // not in the project folder.
            URL installUrl = Platform.getInstallLocation().getURL();
            File installDir = new File(installUrl.getPath());
            
            // Determine which .ini file to use based on running mode
            // console mode uses katalonc.ini, desktop mode uses katalon.ini
            String katalonIniFileName = "katalon.ini";
            // Console runs read the console .ini variant and desktop runs the default one, so the
            // same property can differ between the two modes.
            if (request.getRunningMode().isConsole()) {
                katalonIniFileName = "katalonc.ini";
            }
            File iniFile = new File(installDir, katalonIniFileName);
            
            logger.info("Loading settings from {}", iniFile.getAbsolutePath());
            // Only an explicit "-https.protocol" entry sets the field; when it is absent the run
            // configuration keeps its default.
            String protocol = PropertySettingStoreUtil.getSettings(iniFile.getAbsolutePath()).getProperty("-https.protocol");
            if (protocol != null) {
                runConfig.setHttpsProtocol(protocol);
            }
        } catch (MalformedURLException e) {
            logger.warn("Failed to get katalon.ini location: " + e.getMessage());
        } catch (Exception e) {
            logger.warn("Failed to get https protocol from katalon.ini", e);
        }

        // Get console log capture setting from ReportSettingStore
        ReportSettingStore reportSettingStore = ReportSettingStore.getStore();
        try {
            settings.setShouldCaptureOutputToFile(reportSettingStore.useGenerateConsoleLog());
        } catch (Exception e) {
            logger.warn("Failed to get console log capture setting, default to true", e);
            settings.setShouldCaptureOutputToFile(true);
        }

        // Propagate Test Recorder captured object path for playback moment of execution
        if (request.getRecordPlaybackCapturedTestObjectsFilePath() != null) {
            String capturedFilePath = request.getRecordPlaybackCapturedTestObjectsFilePath();
            runConfig.setRecordPlaybackCapturedTestObjectsFilePath(capturedFilePath);
            if (StringUtils.isNotEmpty(capturedFilePath)) {
                runConfig.setRecordPlaybackEnabled(true);
            }
        }

        // Attached before rerun settings are built; the rerun step reads only the request, so this
        // order carries no data dependency.
        settings.setRunConfiguration(runConfig);

        // Build Test Suite rerun settings for TestSuiteEntity
        settings.setTestSuiteRerunSettings(this.buildTestSuiteRerunSettings(request));

        return settings;
    }

    /**
     * An explicitly configured mode always wins; only when none was set is the project store
     * consulted, and a null or blank stored value keeps the configured default.
     */
    private RunConfiguration.TraceMode resolveTraceMode() {
        RunConfiguration.TraceMode effectiveMode = RunConfiguration.getConfiguredTraceMode();

        try {
            if (!RunConfiguration.isTraceModeExplicitlyConfigured()) {
                ExecutionSettingStore projectStore = ExecutionSettingStore.getStore();
                if (projectStore != null) {
                    String configuredTraceMode = projectStore.getTraceMode();
                    if (configuredTraceMode != null && !configuredTraceMode.isBlank()) {
                        effectiveMode = RunConfiguration.TraceMode.fromString(configuredTraceMode);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Failed to resolve trace.mode from execution settings", e);
        }

        return effectiveMode;
    }

    /**
     * Creates a new ExecutionSettings for retry by copying from the original settings.
     * The new execution UUID and suiteRerunIndex will be different from the original.
     *
     * @param original       the original execution settings
     * @param suiteRerunIndex the suite rerun index for this retry
     * @return a copy of ExecutionSettings with a new executionUUID and suiteRerunIndex
     */
    public ExecutionSettings cloneSettingsForRetry(ExecutionSettings original, int suiteRerunIndex) throws ExecutionException {
        // Create base copy from original ExecutionSettings
        ExecutionSettings settings = ExecutionSettings.copyFrom(original);

        // REFRESHING ESSENTIAL DATA FOR RETRY EXECUTION

        // Refresh executionUUID for unique identification
        settings.setExecutionUUID(UUID.randomUUID().toString());

        // Refresh execution folder path for retry
        IExecutableEntity executableEntity = original.getExecutableEntity();
        // The execution session ID is carried over from the copy, so a test suite retry gets a
        // report folder in the same session as the original run.
        Path newExecutionDirPath = generateExecutionFolder(executableEntity, settings.getExecutionSessionId());
        settings.setExecutionDirPath(newExecutionDirPath);
        settings.setSettingsFilePath(newExecutionDirPath.resolve(ReportController.EXECUTION_SETTING_FILE_NAME));

        // Clone the original RunConfigurationProperties to retain all settings
        RunConfigurationProperties newRunConfiguration = SerializationUtils.clone(original.getRunConfiguration());

        // Set host to local for retry executions
        newRunConfiguration.setHost(HostProperties.fromLegacyModel(new LocalHostConfiguration()));

        // Update only the retry-specific fields
        newRunConfiguration.setSuiteRerunIndex(suiteRerunIndex);

        // Update reportFolder to point to the new execution directory
        this.updateReportFolderForRetry(newRunConfiguration, newExecutionDirPath);

        // Assumes the cloned configuration has execution and driver properties; only the desktop
        // entry is rebuilt, other driver entries keep their cloned values.
        DriversProperties.DriverPreferencesPropertiesMap driversPrefPropsMap = newRunConfiguration.getExecution().getDrivers().getPreferencesProps();
        var originalWindowsDriverProps = driversPrefPropsMap.get(ExecutionDriverType.DESKTOP);
        if (originalWindowsDriverProps != null) {
            IDriverPropertiesBuilder propsBuilder = driverPropertiesBuilderFactory.getBuilder(DriverType.WINDOWS_DRIVER);
            // The throwaway request carries only the capability, so the desktop builder sees no
            // entity, profile or driver configuration when it rebuilds preferences.
            TestExecutionRequest retryRequest = new TestExecutionRequest();
            retryRequest.setCapability(settings.getCapabilitySetting());
            DriversProperties.DriverPreferencesProperties newWindowsDriverProps = propsBuilder.buildPreferencesProperties(retryRequest);
            driversPrefPropsMap.put(ExecutionDriverType.DESKTOP, newWindowsDriverProps);
        }

        settings.setRunConfiguration(newRunConfiguration);
        return settings;
    }

    /**
     * Updates the reportFolder in GeneralProperties.Report for retry executions
     * to point to the new execution directory instead of the original one.
     *
     * @param runConfiguration the RunConfigurationProperties containing GeneralProperties.Report
     * @param executionDirPath the new execution directory path for this retry
     */
    private void updateReportFolderForRetry(final RunConfigurationProperties runConfiguration,
            final Path executionDirPath) {
        // Each level of the chain is checked and the method silently does nothing when any part is
        // missing, leaving the cloned report folder as it was.
        if (runConfiguration == null || executionDirPath == null) {
            return;
        }
        var execution = runConfiguration.getExecution();
        if (execution == null) {
            return;
        }
        var general = execution.getGeneral();
        if (general == null) {
            return;
        }
        GeneralProperties.Report report = general.getReport();
        if (report == null) {
            return;
        }
        // Stores the directory as a string; for example a retry folder path becomes the report
        // folder value verbatim.
        report.setReportFolder(executionDirPath.toString());
    }

    private Path generateExecutionFolder(final IExecutableEntity executableEntity, final String executionSessionId) throws ExecutionException {
        // Test cases and system files get a temporary execution folder, while test suites get a
        // report folder named with the session ID so that reruns group together.
        if (executableEntity instanceof TestCaseEntity testCaseEntity) {
            try {
                String executionFolderStr = ReportController.getInstance().generateTemporaryExecutionFolder(testCaseEntity);
                return Path.of(executionFolderStr);
            } catch (DALException | InterruptedException e) {
                throw new ExecutionException("Failed to create execution folder path", e);
            }
        } else if (executableEntity instanceof SystemFileEntity system) {
            try {
                String executionFolderStr = ReportController.getInstance().generateTemporaryExecutionFolder(system);
                return Path.of(executionFolderStr);
            } catch (DALException | InterruptedException e) {
                throw new ExecutionException("Failed to create execution folder path", e);
            }
        } else if (executableEntity instanceof TestSuiteEntity testSuiteEntity) {
            try {
                String executionFolderStr = ReportController.getInstance().generateReportFolder(testSuiteEntity, executionSessionId);
                return Path.of(executionFolderStr);
            } catch (Exception e) {
                throw new ExecutionException("Failed to create execution folder path", e);
            }
        } else {
            throw new ExecutionException(
                    "Unsupported executable entity type for execution folder generation: " + executableEntity.getClass().getName());
        }
    }

    private void populateUserProjectAppMetadata(RunConfigurationProperties runConfig) {
        UserInfo userInfo = sessionManager.getUserInfo();
        // An absent user yields an empty full name rather than null.
        runConfig.setUserFullName(userInfo != null ? userInfo.getFullName() : "");

        // Requires an open current project; its folder separators are converted so, on Windows, a
        // location like C:\work\proj becomes C:/work/proj.
        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        runConfig.setProjectName(project.getName());
        runConfig.setProjectDir(project.getFolderLocation().replace(File.separator, "/"));
        VersionInfo currentKsVersion = VersionUtil.getCurrentVersion();
        runConfig.setKatalonVersionNumber(currentKsVersion.getVersion());
        // The build number is stored as a string form of whatever the version info returns.
        runConfig.setKatalonBuildNumber(String.valueOf(currentKsVersion.getBuildNumber()));
    }

    private void populateExecutableEntityMetadata(RunConfigurationProperties runConfig, IExecutableEntity executableEntity) {
        // Any entity that is not a TestCaseEntity, including a system file, is labelled
        // "TestSuite".
        if (executableEntity instanceof TestCaseEntity) {
            runConfig.setExecutedEntity("TestCase");
        } else {
            runConfig.setExecutedEntity("TestSuite");
        }
        // The cast requires every executable entity passed here to be a FileEntity; the
        // identifying fields are all read from it.
        FileEntity fileEntity = (FileEntity) executableEntity;
        runConfig.setEntityId(fileEntity.getIdForDisplay());
        runConfig.setEntityName(fileEntity.getName());
        runConfig.setEntityDescription(fileEntity.getDescription());
        runConfig.setEntitySource(fileEntity.getLocation());
    }

    private void populateFeatureEnabledFlags(TestExecutionRequest request, RunConfigurationProperties runConfig) {
        // Record-playback test cases never allow self-healing, regardless of feature availability;
        // all other entities follow the feature manager.
        if (request.getEntity() instanceof RecordPlaybackTestCaseEntity) {
            runConfig.setAllowUsingSelfHealing(false);
        } else {
            runConfig.setAllowUsingSelfHealing(featureManager.canUse(ProductFeature.SELF_HEALING));
        }
        // Time capsule is always allowed and is not gated by a feature check.
        runConfig.setAllowUsingTimeCapsule(true);
        runConfig.setAllowMobileImageBasedTesting(featureManager.canUse(ProductFeature.MOBILE_IMAGE_BASED_TESTING));
        runConfig.setAllowCustomizeRequestTimeout(featureManager.canUse(ProductFeature.CUSTOM_WEB_SERVICE_REQUEST_TIMEOUT));
        runConfig.setAllowCustomizeRequestResponseSizeLimit(featureManager.canUse(ProductFeature.CUSTOM_WEB_SERVICE_RESPONSE_SIZE_LIMIT));
    }

    private DriversProperties buildDriverProperties(final TestExecutionRequest request) throws ExecutionException {
        ICapabilitySetting capabilitySetting = request.getCapability();
        // With no capability an empty DriversProperties is returned, so both preference and system
        // property maps are left at their defaults.
        if (capabilitySetting == null) {
            return new DriversProperties();
        }
        DriverConfiguration driverConfiguration = request.getDriverConfiguration();

        DriversProperties.DriverPreferencesPropertiesMap driverPreferencesPropertiesMap = new DriversProperties.DriverPreferencesPropertiesMap();
        DriversProperties.DriverSystemPropertiesMap driverSystemPropertiesMap = new DriversProperties.DriverSystemPropertiesMap();
        // Keys are execution driver categories, not driver types, so types that share a category
        // overwrite each other; for example with a remote driver configuration every type maps to
        // REMOTE and only the last builder's properties remain.
        for (DriverType driverType : capabilitySetting.getSupportedDriverTypes()) {
            ExecutionDriverType executionDriverType = this.resolveExecutionDriverType(driverType, driverConfiguration);
            // The builder is chosen from both the driver type and the driver configuration, so the
            // same type can produce different properties for existing or remote drivers.
            IDriverPropertiesBuilder propsBuilder = driverPropertiesBuilderFactory.getBuilder(driverType, driverConfiguration);

            DriversProperties.DriverPreferencesProperties driverPreferencesProperties = propsBuilder.buildPreferencesProperties(request);
            driverPreferencesPropertiesMap.put(executionDriverType, driverPreferencesProperties);
            driverSystemPropertiesMap.put(executionDriverType, propsBuilder.buildSystemProperties(request));
        }

        DriversProperties driverProperties = new DriversProperties();
        driverProperties.setPreferencesProps(driverPreferencesPropertiesMap);
        driverProperties.setSystemProps(driverSystemPropertiesMap);
        return driverProperties;
    }

    /**
     * Inject TestOps execution ID into katalon:options metadata for TestCloud capabilities.
     */
    public static void injectTestOpsExecutionIdIntoTestCloudCapabilities(final ExecutionSettings executionSettings) {
        // Each missing layer, from the settings down to the driver properties, ends the call
        // quietly; nothing is created.
        if (executionSettings == null) {
            return;
        }

        RunConfigurationProperties runConfig = executionSettings.getRunConfiguration();
        if (runConfig == null) {
            return;
        }

        DriversProperties drivers = runConfig.getExecution() != null
                ? runConfig.getExecution().getDrivers()
                : null;
        if (drivers == null) {
            return;
        }

        injectTestOpsExecutionIdIntoTestCloudCapabilities(
                executionSettings.getExecutionUUID(),
                drivers.getPreferencesProps());
    }

    /**
     * Inject TestOps execution ID into katalon:options metadata for TestCloud capabilities.
     */
    private static void injectTestOpsExecutionIdIntoTestCloudCapabilities(final String executionUUID,
            final DriversProperties.DriverPreferencesPropertiesMap prefsMap) {
        // Without an execution UUID or preferences there is nothing to inject, so the map is left
        // untouched.
        if (executionUUID == null || executionUUID.isEmpty() || prefsMap == null) {
            return;
        }

        for (DriversProperties.DriverPreferencesProperties entry : prefsMap.values()) {
            SerializableMap katalonOptions = null;
            // Only cloud desktop browser and cloud mobile device preferences carry these options;
            // all other entry types are skipped.
            if (entry instanceof DriversProperties.TestCloudDesktopBrowserPreferencesProperties tcDesktop) {
                katalonOptions = tcDesktop.getKatalonOptions();
            } else if (entry instanceof DriversProperties.TestCloudMobileDevicePreferencesProperties tcMobile) {
                katalonOptions = tcMobile.getKatalonOptions();
            }

            if (katalonOptions == null) {
                continue;
            }

            Object metadataObj = katalonOptions.get("metadata");
            // The ID is written into the existing metadata map in place; a missing or non-map
            // metadata value is skipped rather than created.
            if (metadataObj instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> metadata = (Map<String, Object>) metadataObj;
                metadata.put("testOpsExecutionId", executionUUID);
            }
        }
    }

    private ExecutionDriverType resolveExecutionDriverType(final DriverType driverType, final DriverConfiguration driverConfiguration) {
        // The driver configuration takes priority over the driver type: existing and remote
        // configurations fix the category whatever the type.
        if (driverConfiguration instanceof ExistingDriverConfiguration) {
            return ExecutionDriverType.EXISTING;
        } else if (driverConfiguration instanceof RemoteDriverConfiguration) {
            return ExecutionDriverType.REMOTE;
        }
        // Driver types not listed in the switch fall through to WEB, the same as the browser
        // drivers.
        ExecutionDriverType executionDriverType = ExecutionDriverType.WEB;
        switch (driverType) {
            case CHROME_DRIVER:
            case FIREFOX_DRIVER:
            case EDGE_CHROMIUM_DRIVER:
            case SAFARI_DRIVER:
            case HEADLESS_DRIVER:
            case FIREFOX_HEADLESS_DRIVER:
                executionDriverType = ExecutionDriverType.WEB;
                break;
            case REMOTE_WEB_DRIVER:
            case KOBITON_WEB_DRIVER:
            case TESTCLOUD_DRIVER:
                executionDriverType = ExecutionDriverType.REMOTE;
                break;
            case ANDROID_DRIVER:
            case IOS_DRIVER:
                executionDriverType = ExecutionDriverType.MOBILE;
                break;
            case WINDOWS_DRIVER:
                executionDriverType = ExecutionDriverType.DESKTOP;
                break;
            default:
                break;
        }
        return executionDriverType;
    }

    /**
     * Each platform section is read from its own setting store at build time.
     */
    private PlatformsProperties buildPlatformsProperties(final TestExecutionRequest request) throws IOException {
        PlatformsProperties platformsProperties = new PlatformsProperties();
        platformsProperties.setWeb(WebUiExecutionSettingStore.getStore().getExecutionSettings());
        platformsProperties.setMobile(MobileSettingStore.getStore().getExecutionSettings());
        platformsProperties.setWindows(WindowsExecutionSettingStore.getStore().getExecutionSettings());
        
        // For record-playback test cases both the AI and classic self-healing switches are turned
        // off on the web and mobile settings that will be sent to the run.
        if (request.getEntity() instanceof RecordPlaybackTestCaseEntity) {
            WebUIPlatformExecutionSettings webSettings = platformsProperties.getWeb();
            webSettings.setAiSelfHealingEnabled(false);
            webSettings.setEnableSelfHealing(false);
            
            MobilePlatformExecutionSettings mobileSettings = platformsProperties.getMobile();
            mobileSettings.setAiSelfHealingEnabled(false);
            mobileSettings.setEnableSelfHealing(false);
        }

        return platformsProperties;
    }

    private GeneralProperties buildGeneralProperties(final TestExecutionRequest request,
            final ExecutionDefaultSettingStore store, final Path executionDirPath) throws ExecutionException {
        GeneralProperties generalProperties = new GeneralProperties();
        ExecutionProfileEntity executionProfile = request.getExecutionProfile();
        // A request without a profile runs under the profile named "default".
        if (executionProfile != null) {
            generalProperties.setExecutionProfile(executionProfile.getName());
        } else {
            generalProperties.setExecutionProfile("default");
        }

        // The proxy is passed as a JSON string with its password encoded first.
        generalProperties.setProxy(getJsonProxyInformationWithEncryptedPassword());

        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        // The failure handling setting is read from a store opened on the current project's
        // folder.
        TestCaseSettingStore testCaseSettingStore = new TestCaseSettingStore(project.getFolderLocation());
        generalProperties.setDefaultFailureHandling(testCaseSettingStore.getDefaultFailureHandling());
        generalProperties.setAutoApplyNeighborXpaths(store.isAutoApplyNeighborXpathsEnabled());
        generalProperties.setTerminateDriverAfterTestCase(store.isPostTestCaseExecQuitDriver());
        generalProperties.setTerminateDriverAfterTestSuite(store.isPostTestSuiteExecQuitDriver());
        generalProperties.setTestDataInfo(new SerializableMap()); // Placeholder for test data info
        // Report failures escape here directly as ExecutionException, outside the try block below.
        generalProperties.setReport(this.buildReportProperties(executionDirPath));

        // Every web UI store read is wrapped, so any failure, checked or not, becomes one
        // ExecutionException.
        try {
            WebUiExecutionSettingStore webUiSettingStore = WebUiExecutionSettingStore.getStore();
            generalProperties.setXpathsPriority(this
                    .buildXpathsPriority(webUiSettingStore.getCapturedTestObjectXpathLocators()));
            generalProperties.setActionDelay(webUiSettingStore.getActionDelay());
            generalProperties.setUseActionDelayInSecond(webUiSettingStore.getUseDelayActionTimeUnit().toString());
            generalProperties.setTimeCapsuleEnabled(webUiSettingStore.getTimeCapsuleEnabled());
            generalProperties.setEnablePageLoadTimeout(webUiSettingStore.getEnablePageLoadTimeout());
            generalProperties.setTimeout(webUiSettingStore.getElementTimeout());
            generalProperties.setIgnorePageLoadTimeoutException(webUiSettingStore.getIgnorePageLoadTimeout());
            
            // Record-playback test cases always disable self-healing; other entities get the store
            // value, which is given the feature availability as input.
            if (request.getEntity() instanceof RecordPlaybackTestCaseEntity) {
                generalProperties.setSelfHealingEnabled(false);
            } else {
                generalProperties.setSelfHealingEnabled(webUiSettingStore.getSelfHealingEnabled(featureManager.canUse(ProductFeature.SELF_HEALING)));
            }
            generalProperties.setCanvasTextExtractionEnabled(webUiSettingStore.isEnableCanvasTextExtraction());
            generalProperties.setClosedShadowDOMEnabled(webUiSettingStore.isEnableClosedShadowDOMTesting());
            generalProperties.setFlutterAppTestingEnabled(webUiSettingStore.isEnableFlutterAppTesting());
            generalProperties.setDefaultPageLoadTimeout(webUiSettingStore.getPageLoadTimeout());

            List<Pair<SelectorMethod, Boolean>> methodsPriorityOrder = webUiSettingStore.getMethodsPriorityOrder();
            // When the store has no method order the field is left unset rather than set to an
            // empty list.
            if (methodsPriorityOrder != null) {
                generalProperties.setMethodsPriorityOrder(this.buildMethodsPriority(methodsPriorityOrder));
            }
        } catch (Exception e) {
            throw new ExecutionException("Failed to build general properties", e);
        }

        return generalProperties;
    }

    /**
     * Xpath locator pairs and selector method pairs are converted by the same helper; these
     * wrappers only fix the input type.
     */
    private List<GeneralProperties.PriorityItem> buildXpathsPriority(List<Pair<String, Boolean>> capturedTestObjectXpathLocators) {
        return this.buildPriorityItems(capturedTestObjectXpathLocators);
    }

    private <T> List<GeneralProperties.PriorityItem> buildMethodsPriority(List<Pair<T, Boolean>> methodsPriorityOrder) {
        return this.buildPriorityItems(methodsPriorityOrder);
    }

    private <T> List<GeneralProperties.PriorityItem> buildPriorityItems(List<Pair<T, Boolean>> pairs) {
        // A null list gives an empty immutable list; the result of toList is also immutable.
        if (pairs == null) {
            return List.of();
        }

        return pairs.stream()
                .map(pair -> {
                    GeneralProperties.PriorityItem priorityItem = new GeneralProperties.PriorityItem();
                    T left = pair.getLeft();
                    // The left side is stored as its string form with null turned into ""; for
                    // example a pair of a selector method and true becomes that method's string
                    // form with right value true.
                    priorityItem.setLeft(left != null ? left.toString() : "");
                    priorityItem.setRight(pair.getRight());
                    return priorityItem;
                })
                .toList();
    }

    private GeneralProperties.Report buildReportProperties(final Path executionDirPath) throws ExecutionException {
        GeneralProperties.Report reportProps = new GeneralProperties.Report();

        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        try {
            // A new store is opened on the current project each time, so report settings reflect
            // the project at build time; an IOException is rewrapped.
            ExecutionSettingStore store = new ExecutionSettingStore(project);
            
            reportProps.setReportFolder(executionDirPath.toString());
            reportProps.setTakeScreenshotSettings(store.getTakeScreenSettings());
            reportProps.setVideoRecorderSettings(store.getVideoRecorderSettings());
            reportProps.setScreenCaptureOption(store.getScreenCaptureOption());
            
            return reportProps;
        } catch (IOException e) {
            throw new ExecutionException("Failed to build report properties", e);
        }
    }

    /**
     * Returns the absolute path of the execution logback file, or null when it is missing or
     * cannot be resolved; an IOException is logged without its cause.
     */
    private String getLogbackConfigFileLocation() {
        String logbackConfigFileLocation = null;
        try {
            File logbackConfigFile = LogConfigurator.getConfigFile("logback-execution.xml");
            if (logbackConfigFile != null && logbackConfigFile.exists()) {
                logbackConfigFileLocation = logbackConfigFile.getAbsolutePath();
            }
        } catch (IOException e) {
            logger.error("Failed to get logback config file for execution");
        }
        return logbackConfigFileLocation;
    }

    private String getJsonProxyInformationWithEncryptedPassword() {
        ProxyInformation proxyInfo = ProxyPreferences.getSystemProxyInformation();
        String password = proxyInfo.getPassword();
        // An empty or null password skips encoding; otherwise it is replaced by its encoded form
        // before serialization.
        if (!StringUtils.isEmpty(password)) {
            try {
                CryptoUtil.CrytoInfo cryptoInfo = CryptoUtil.getDefault(password);
                proxyInfo.setPassword(CryptoUtil.encode(cryptoInfo));
            } catch (GeneralSecurityException | IOException ex) {
                logger.error("Failed to get proxy password", ex);
            }
        }
        // Gson serializes the whole proxy object, so every field it holds ends up in the JSON
        // string.
        return new Gson().toJson(proxyInfo);
    }

    /**
     * Builds TestSuiteRerunSettings for TestSuiteEntity.
     * Handles rerun settings overridden by the request's overriding configuration.
     *
     * @param request the test execution request
     * @return TestSuiteRerunSettings for TestSuiteEntity, null for other entities
     */
    private TestSuiteRerunSettings buildTestSuiteRerunSettings(final TestExecutionRequest request) throws ExecutionException {
        IExecutableEntity entity = request.getEntity();
        
        // Only create for TestSuiteEntity
        if (!(entity instanceof TestSuiteEntity testSuiteEntity)) {
            return null;
        }
        
        KREOverridingConfiguration kreOverridingConfiguration = request.getKreOverridingConfiguration();
        DefaultRerunSetting overridingRerunSetting = kreOverridingConfiguration != null 
            ? kreOverridingConfiguration.getRerunSetting() 
            : null;
        
        // Determine max retry count: overriding takes priority if set, otherwise use TestSuiteEntity
        int maxRetryCount = 0;
        // The remaining rerun count from the overriding setting is used only when its override
        // flag is on; for example a suite configured for 3 reruns with an override of 1 and the
        // flag on yields 1.
        if (overridingRerunSetting != null && overridingRerunSetting.isOverrideRemainingRerunTimes()) {
            maxRetryCount = overridingRerunSetting.getRemainingRerunTimes();
        } else {
            maxRetryCount = testSuiteEntity.getNumberOfRerun(); // Fallback to TestSuiteEntity setting
        }
        
        // Determine retry strategy: overriding takes priority if set, otherwise use TestSuiteEntity
        TestSuiteRerunSettings.RetryStrategy retryStrategy = null;
        // The strategy is overridden only when the override's rerun-immediately toggle is on;
        // otherwise the suite's own flags decide, even when an override object is present.
        if (overridingRerunSetting != null) {
            // Check if overriding rerun immediately setting is enabled
            boolean shouldUseOverridingStrategy = overridingRerunSetting.isOverrideRerunImmediately();
            if (shouldUseOverridingStrategy) {
                retryStrategy = determineRetryStrategy(overridingRerunSetting);
            } else {
                retryStrategy = determineRetryStrategy(testSuiteEntity);
            }
        } else {
            retryStrategy = determineRetryStrategy(testSuiteEntity);
        }
        
        if (retryStrategy == null){
            throw new ExecutionException("Failed to determine retry strategy for test suite rerun settings.");
        }
        
        // Combines the independently resolved strategy and count, so an override can change one
        // without the other.
        return new TestSuiteRerunSettings(retryStrategy, maxRetryCount);
    }
    
    /**
     * Determines the retry strategy from TestSuiteEntity rerun settings.
     *
     * @param testSuiteEntity the test suite entity to read rerun settings from
     * @return the retry strategy (IMMEDIATELY, ALL_EXECUTIONS, or FAILED_EXECUTIONS)
     */
    private TestSuiteRerunSettings.RetryStrategy determineRetryStrategy(final TestSuiteEntity testSuiteEntity) {
        // Checks run in order, so rerun immediately outranks failed-only; a suite with both flags
        // set gets IMMEDIATELY, and no flags gives ALL_EXECUTIONS.
        if (testSuiteEntity.isRerunImmediately()) {
            return TestSuiteRerunSettings.RetryStrategy.IMMEDIATELY;
        } else if (testSuiteEntity.isRerunFailedTestCasesOnly() || testSuiteEntity.isRerunFailedTestCasesAndTestDataOnly()) {
            return TestSuiteRerunSettings.RetryStrategy.FAILED_EXECUTIONS;
        } else {
            return TestSuiteRerunSettings.RetryStrategy.ALL_EXECUTIONS;
        }
    }
    
    /**
     * Determines the retry strategy from overriding DefaultRerunSetting.
     *
     * @param rerunSetting the overriding rerun setting
     * @return the retry strategy (IMMEDIATELY, ALL_EXECUTIONS, or FAILED_EXECUTIONS)
     */
    private TestSuiteRerunSettings.RetryStrategy determineRetryStrategy(final DefaultRerunSetting rerunSetting) {
        // Use only the retry strategy toggle flags, NOT the overrideRemainingRerunTimes flag
        // overrideRemainingRerunTimes controls whether to override max retry count, not the strategy
        if (rerunSetting.isRerunImmediately()) {
            // Same precedence as the suite-based overload, applied to the overriding setting's
            // flags.
            return TestSuiteRerunSettings.RetryStrategy.IMMEDIATELY;
        } else if (rerunSetting.isRerunFailedTestCasesOnly() || rerunSetting.isRerunFailedTestCasesAndTestDataOnly()) {
            return TestSuiteRerunSettings.RetryStrategy.FAILED_EXECUTIONS;
        } else {
            return TestSuiteRerunSettings.RetryStrategy.ALL_EXECUTIONS;
        }
    }

}
