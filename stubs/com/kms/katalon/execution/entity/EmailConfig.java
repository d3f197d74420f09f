// Stand-in for the host's e-mail report settings.
package com.kms.katalon.execution.entity;

import java.util.List;

public class EmailConfig {
    private final String host;
    private final int port;
    private final String from;
    private final List<String> recipients;
    private final boolean sendTestSuiteReport;
    private final boolean sendTestSuiteCollectionReport;

    public EmailConfig(String host, int port, String from, List<String> recipients, boolean sendTestSuiteReport,
            boolean sendTestSuiteCollectionReport) {
        this.host = host;
        this.port = port;
        this.from = from;
        this.recipients = recipients;
        this.sendTestSuiteReport = sendTestSuiteReport;
        this.sendTestSuiteCollectionReport = sendTestSuiteCollectionReport;
    }

    public String getHost() { return host; }

    public int getPort() { return port; }

    public String getFrom() { return from; }

    public List<String> getRecipients() { return recipients; }

    public boolean isSendTestSuiteReportEnabled() { return sendTestSuiteReport; }

    public boolean isSendTestSuiteCollectionReportEnabled() { return sendTestSuiteCollectionReport; }
}
