/*
 * Builds a new legacy provider on every call, bound to the given name and contribution; no
 * instance is cached or shared between calls.
 */
package com.belsatro.execution.factory;

import com.belsatro.execution.services.IReportIntegrationProvider;
import com.kms.katalon.execution.integration.ReportIntegrationContribution;

public class ReportIntegrationProviderFactory implements IReportIntegrationProviderFactory {

    @Override
    public IReportIntegrationProvider getProvider(String integrationName, ReportIntegrationContribution contribution) {
        return new LegacyReportIntegrationProvider(integrationName, contribution);
    }
}
