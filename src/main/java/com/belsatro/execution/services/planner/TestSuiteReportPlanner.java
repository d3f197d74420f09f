package com.belsatro.execution.services.planner;

import com.belsatro.execution.dto.request.KREOverridingConfiguration;
import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.factory.IReportIntegrationProviderFactory;
import com.belsatro.execution.model.steps.TestReportingPhase;
import com.belsatro.execution.model.steps.reporting.ReportIntegrationProviderType;
import com.belsatro.execution.model.steps.reporting.TestReportCopy;
import com.belsatro.execution.model.steps.reporting.TestReportEmailSending;
import com.belsatro.execution.model.steps.reporting.TestReportGeneration;
import com.belsatro.execution.model.steps.reporting.TestReportIntegration;
import com.belsatro.execution.model.steps.reporting.TestReportIntegrationGeneration;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;
import com.belsatro.execution.services.IReportIntegrationProvider;
import com.kms.katalon.core.setting.ReportSettings;
import com.kms.katalon.execution.entity.EmailConfig;
import com.kms.katalon.execution.entity.ReportLocationSetting;
import com.kms.katalon.execution.integration.ReportIntegrationContribution;
import com.kms.katalon.execution.integration.ReportIntegrationFactory;
import com.kms.katalon.execution.setting.ReportSettingStore;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestSuiteReportPlanner {
    private static final Logger logger = LoggerFactory.getLogger(TestSuiteReportPlanner.class);

    private final TestExecutionRequest testExecutionRequest;
    private final IReportIntegrationProviderFactory reportIntegrationProviderFactory;
    private final TestSuiteExecution tsExecution;

    public TestSuiteReportPlanner(TestExecutionRequest testExecutionRequest,
            IReportIntegrationProviderFactory reportIntegrationProviderFactory,
            TestSuiteExecution tsExecution) {
        this.testExecutionRequest = testExecutionRequest;
        this.reportIntegrationProviderFactory = reportIntegrationProviderFactory;
        this.tsExecution = tsExecution;
    }

    /**
     * Steps are added in this order: report generation, integrations, then e-mail.
     */
    public TestReportingPhase createPlan() throws ExecutionException {
        TestReportingPhase reportingPhase = new TestReportingPhase();
        planReportGenerationSteps(reportingPhase);
        planReportIntegrationSteps(reportingPhase);
        planEmailSendingStep(reportingPhase);
        return reportingPhase;
    }

    /**
     * Failing to load the settings aborts planning. The JUnit report is always planned.
     */
    private void planReportGenerationSteps(TestReportingPhase reportingPhase) throws ExecutionException {
        ReportSettingStore reportSettingStore = ReportSettingStore.getStore();
        ReportSettings reportSettings;
        try {
            reportSettings = reportSettingStore.getSettings();
        } catch (Exception e) {
            throw new ExecutionException("Failed to load report settings", e);
        }

        reportingPhase.addChild(new TestReportGeneration(tsExecution, TestReportGeneration.ReportFormat.JUNIT,
                reportSettings));
        boolean generateHtml;
        try {
            // A null result or an error means no HTML report; the error is only logged.
            generateHtml = Boolean.TRUE.equals(reportSettingStore.useGenerateHTML());
        } catch (Exception e) {
            logger.error("Error when checking report format enabled", e);
            generateHtml = false;
        }
        if (generateHtml) {
            reportingPhase.addChild(new TestReportGeneration(tsExecution, TestReportGeneration.ReportFormat.HTML,
                    reportSettings));
        }

        KREOverridingConfiguration kreOverridingConfiguration = testExecutionRequest.getKreOverridingConfiguration();
        ReportLocationSetting reportLocationSetting = kreOverridingConfiguration != null
                ? kreOverridingConfiguration.getReportLocationSetting()
                : null;
        // A copy step is planned only when an override sets a report folder and the structure type
        // is MATCH_ORIGINAL_FOLDER.
        if (reportLocationSetting != null && reportLocationSetting.isReportFolderPathSet()
                && reportLocationSetting.getReportFolderStructureType()
                        == ReportLocationSetting.ReportFolderStructureType.MATCH_ORIGINAL_FOLDER) {
            reportingPhase.addChild(new TestReportCopy(tsExecution, reportLocationSetting));
        }
    }

    private void planReportIntegrationSteps(TestReportingPhase reportingPhase) {
        KREOverridingConfiguration kreOverridingConfiguration = testExecutionRequest.getKreOverridingConfiguration();
        // Without an override configuration, integrations receive null additional info.
        Map<String, String> additionalInfo = kreOverridingConfiguration != null
                ? kreOverridingConfiguration.getAdditionalInfo()
                : null;

        for (Map.Entry<String, ReportIntegrationContribution> integrationEntry : ReportIntegrationFactory
                .getInstance()
                .getIntegrationContributorMap()
                .entrySet()) {
            IReportIntegrationProvider provider = reportIntegrationProviderFactory.getProvider(
                    integrationEntry.getKey(),
                    integrationEntry.getValue());
            // Remote settings are fetched before the provider is asked whether to schedule.
            provider.fetchRemoteSettings();
            IReportIntegrationProvider.Result scheduleResult = provider.shouldScheduleForTestSuite(tsExecution);
            if (scheduleResult.willDo()) {
                // The qTest provider also gets a generation step, added before its integration
                // step.
                if (ReportIntegrationProviderType.QTEST.getContributionName().equals(provider.getName())) {
                    reportingPhase.addChild(new TestReportIntegrationGeneration(tsExecution, provider));
                }
                reportingPhase.addChild(new TestReportIntegration(tsExecution, provider, additionalInfo));
            }
        }
    }

    private void planEmailSendingStep(TestReportingPhase reportingPhase) throws ExecutionException {
        EmailConfig emailConfig = new EmailConfigBuilder().buildForTestSuite(testExecutionRequest, tsExecution);
        // E-mail is planned only when the project has e-mail settings and suite report sending is
        // enabled.
        if (emailConfig != null && emailConfig.isSendTestSuiteReportEnabled()) {
            reportingPhase.addChild(new TestReportEmailSending.TestSuiteReportEmailSending(tsExecution, emailConfig));
        }
    }
}
