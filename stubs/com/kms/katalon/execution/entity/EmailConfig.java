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
    private final String username;
    private final String password;
    private final String securityProtocol;

    public EmailConfig(String host, int port, String from, List<String> recipients, boolean sendTestSuiteReport,
            boolean sendTestSuiteCollectionReport, String username, String password, String securityProtocol) {
        this.host = host;
        this.port = port;
        this.from = from;
        this.recipients = recipients;
        this.sendTestSuiteReport = sendTestSuiteReport;
        this.sendTestSuiteCollectionReport = sendTestSuiteCollectionReport;
        this.username = username;
        this.password = password;
        this.securityProtocol = securityProtocol;
    }

    public String getHost() { return host; }

    public int getPort() { return port; }

    public String getFrom() { return from; }

    public List<String> getRecipients() { return recipients; }

    public boolean isSendTestSuiteReportEnabled() { return sendTestSuiteReport; }

    public boolean isSendTestSuiteCollectionReportEnabled() { return sendTestSuiteCollectionReport; }

    /** The SMTP login; null when the server takes mail without one. */
    public String getUsername() { return username; }

    public String getPassword() { return password; }

    /** "SSL", "TLS" (STARTTLS) or anything else for none. */
    public String getSecurityProtocol() { return securityProtocol; }
}
