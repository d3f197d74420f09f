/*
 * Contract that turns a named report integration contribution into a report integration provider.
 */
package com.belsatro.execution.factory;

import com.belsatro.execution.services.IReportIntegrationProvider;
import com.kms.katalon.execution.integration.ReportIntegrationContribution;

public interface IReportIntegrationProviderFactory {

    IReportIntegrationProvider getProvider(String integrationName, ReportIntegrationContribution contribution);
}
