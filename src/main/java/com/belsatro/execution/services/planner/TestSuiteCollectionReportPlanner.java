package com.belsatro.execution.services.planner;

import com.belsatro.execution.dto.request.KREOverridingConfiguration;
import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.factory.IReportIntegrationProviderFactory;
import com.belsatro.execution.model.steps.TestExecutionStep;
import com.belsatro.execution.model.steps.TestReportingPhase;
import com.belsatro.execution.model.steps.reporting.ReportIntegrationProviderType;
import com.belsatro.execution.model.steps.reporting.TestReportCopy;
import com.belsatro.execution.model.steps.reporting.TestReportEmailSending;
import com.belsatro.execution.model.steps.reporting.TestReportGeneration;
import com.belsatro.execution.model.steps.reporting.TestReportIntegration;
import com.belsatro.execution.model.steps.reporting.TestReportIntegrationGeneration;
import com.belsatro.execution.model.steps.testsuite.TestSuiteCollectionExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;
import com.belsatro.execution.services.IReportIntegrationProvider;
import com.kms.katalon.core.setting.ReportSettings;
import com.kms.katalon.execution.entity.EmailConfig;
import com.kms.katalon.execution.entity.ReportLocationSetting;
import com.kms.katalon.execution.integration.ReportIntegrationContribution;
import com.kms.katalon.execution.integration.ReportIntegrationFactory;
import com.kms.katalon.execution.setting.ReportSettingStore;
import com.kms.katalon.session.core.model.ProductFeature;
import com.kms.katalon.session.core.services.IFeatureManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the reporting phase for a test suite collection. Each suite's own reporting steps come
 * first, followed by collection-level report generation, integration and email steps.
 */
public class TestSuiteCollectionReportPlanner {
    private static final Logger logger = LoggerFactory.getLogger(TestSuiteCollectionReportPlanner.class);
    
    private final IFeatureManager featureManager;
    private final IReportIntegrationProviderFactory reportIntegrationProviderFactory;

    private final TestExecutionRequest testExecutionRequest;
    private final TestSuiteCollectionExecution tscExecution;

    public TestSuiteCollectionReportPlanner(TestExecutionRequest testExecutionRequest,
            IFeatureManager featureManager,
            IReportIntegrationProviderFactory reportIntegrationProviderFactory,
            TestSuiteCollectionExecution tscExecution) {
        this.testExecutionRequest = testExecutionRequest;
        this.featureManager = featureManager;
        this.reportIntegrationProviderFactory = reportIntegrationProviderFactory;
        this.tscExecution = tscExecution;
    }

    /**
     * A collection with no suites still gets the collection-level steps. Each suite's steps are
     * flattened into this phase rather than nested.
     */
    public TestReportingPhase createPlan() throws ExecutionException {
        TestReportingPhase reportingPhase = new TestReportingPhase();

        for (TestSuiteExecution tsExecution : tscExecution.getTestSuiteExecutions()) {
            TestSuiteReportPlanner tsReportPlanner = new TestSuiteReportPlanner(
                    testExecutionRequest,
                    reportIntegrationProviderFactory,
                    tsExecution);
            TestReportingPhase tsReportingPhase = tsReportPlanner.createPlan();
            for (TestExecutionStep child : tsReportingPhase.getChildren()) {
                reportingPhase.addChild(child);
            }
        }

        planReportGenerationSteps(reportingPhase);
        planReportIntegrationSteps(reportingPhase);
        planEmailSendingStep(reportingPhase);

        return reportingPhase;

    }

    /**
     * Failing to load report settings aborts planning. JUnit depends only on the feature flag.
     * HTML also needs the setting enabled, and an exception while checking it counts as disabled.
     */
    private void planReportGenerationSteps(TestReportingPhase reportingPhase) throws ExecutionException {
        ReportSettingStore reportSettingStore = ReportSettingStore.getStore();
        ReportSettings reportSettings;
        try {
            reportSettings = reportSettingStore.getSettings();
        } catch (Exception e) {
            throw new ExecutionException("Failed to load report settings", e);
        }

        if (featureManager.canUse(ProductFeature.EXPORT_JUNIT_REPORT)) {
            reportingPhase.addChild(new TestReportGeneration(tscExecution, TestReportGeneration.ReportFormat.JUNIT,
                    reportSettings));
        }
        if (featureManager.canUse(ProductFeature.AUTO_EXPORT_TEST_SUITE_COLLECTION_HTML) 
                && safeCheckReportFormatEnabled(() -> reportSettingStore.useGenerateHTML())) {
            reportingPhase.addChild(new TestReportGeneration(tscExecution, TestReportGeneration.ReportFormat.HTML_TSC,
                    reportSettings));
        }

        KREOverridingConfiguration kreOverridingConfiguration = testExecutionRequest.getKreOverridingConfiguration();
        // A copy step is added only when a report folder path is set and the structure is
        // MATCH_ORIGINAL_FOLDER; any other structure adds nothing here.
        if (kreOverridingConfiguration != null && kreOverridingConfiguration.getReportLocationSetting() != null) {
            ReportLocationSetting reportLocationSetting = kreOverridingConfiguration.getReportLocationSetting();
            if (reportLocationSetting != null && reportLocationSetting.isReportFolderPathSet()) {
                ReportLocationSetting.ReportFolderStructureType structureType = reportLocationSetting
                        .getReportFolderStructureType();
                if (structureType == ReportLocationSetting.ReportFolderStructureType.MATCH_ORIGINAL_FOLDER) {
                    reportingPhase.addChild(new TestReportCopy(tscExecution, reportLocationSetting));
                }
            }
        }
    }

    /**
     * Gets one provider per registered integration contribution. Remote settings are fetched
     * before asking whether to schedule. For qTest, a generation step goes in just ahead of its
     * integration step.
     */
    private void planReportIntegrationSteps(TestReportingPhase reportingPhase) {
        KREOverridingConfiguration kreOverridingConfiguration = testExecutionRequest.getKreOverridingConfiguration();
        Map<String, String> additionalInfo = kreOverridingConfiguration != null
                ? kreOverridingConfiguration.getAdditionalInfo()
                : null;

        Set<Map.Entry<String, ReportIntegrationContribution>> integrationEntrySet = ReportIntegrationFactory
                .getInstance()
                .getIntegrationContributorMap()
                .entrySet();
        for (Map.Entry<String, ReportIntegrationContribution> integrationEntry : integrationEntrySet) {
            IReportIntegrationProvider provider = reportIntegrationProviderFactory.getProvider(
                    integrationEntry.getKey(),
                    integrationEntry.getValue());
            provider.fetchRemoteSettings();
            IReportIntegrationProvider.Result scheduleResult = provider.shouldScheduleForTestSuiteCollection(
                    tscExecution);
            if (scheduleResult.willDo()) {
                if (ReportIntegrationProviderType.QTEST.getContributionName().equals(provider.getName())) {
                    reportingPhase.addChild(new TestReportIntegrationGeneration(tscExecution, provider));
                }
                reportingPhase.addChild(new TestReportIntegration(tscExecution, provider, additionalInfo));
            }
        }
    }

    /**
     * The email step needs a non-null config, the collection email feature and the collection
     * report flag all at once.
     */
    private void planEmailSendingStep(TestReportingPhase reportingPhase) throws ExecutionException {
        EmailConfig emailConfig = new EmailConfigBuilder()
                .buildForTestSuiteCollection(testExecutionRequest, tscExecution);

        if (emailConfig != null
                && featureManager.canUse(ProductFeature.TEST_SUITE_COLLECTION_EXECUTION_EMAIL)
                && emailConfig.isSendTestSuiteCollectionReportEnabled()) {
            reportingPhase.addChild(new TestReportEmailSending.TestSuiteCollectionReportEmailSending(tscExecution,
                    emailConfig));
        }
    }

    /**
     * Logs any exception and returns false, so a broken setting disables that format instead of
     * failing the plan.
     */
    private boolean safeCheckReportFormatEnabled(Callable<Boolean> action) {
        try {
            return action.call();
        } catch (Exception e) {
            logger.error("Error when checking report format enabled", e);
            return false;
        }
    }

    public TestExecutionRequest getTestExecutionRequest() {
        return testExecutionRequest;
    }
}
