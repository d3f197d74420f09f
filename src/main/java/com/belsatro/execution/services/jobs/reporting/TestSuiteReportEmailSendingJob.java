/*
 * E-mails the report of one test suite attempt, with a subject and body built from its log
 * record's counts. The static sendReport is shared with the collection job. It builds an SMTP
 * session from the EmailConfig, addresses the message to every configured recipient, and attaches
 * whichever known report files exist in the folder. It then sends the message in one call, so any
 * configuration or transport error surfaces as an exception that fails the job.
 */
package com.belsatro.execution.services.jobs.reporting;

import com.belsatro.execution.exception.ExecutionException;
import com.belsatro.execution.model.report.LegacyTestSuiteReportDataSource;
import com.belsatro.execution.model.steps.reporting.TestReportEmailSending;
import com.belsatro.execution.services.IExecutionManager;
import com.kms.katalon.core.logging.model.TestSuiteLogRecord;
import com.kms.katalon.execution.entity.EmailConfig;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Sends the report of a test suite attempt by e-mail.
 */
public class TestSuiteReportEmailSendingJob extends TestReportingJob {

    /**
     * Only these two file names are looked for in the report folder; any other file there is never
     * attached.
     */
    private static final String[] ATTACHMENTS = { "JUnit_Report.xml", "report.html" };

    private final TestReportEmailSending.TestSuiteReportEmailSending step;

    private final LegacyTestSuiteReportDataSource source;

    public TestSuiteReportEmailSendingJob(IExecutionManager manager, IEventBroker eventBroker,
            TestReportEmailSending.TestSuiteReportEmailSending step, LegacyTestSuiteReportDataSource source) {
        super(manager, eventBroker);
        this.step = step;
        this.source = source;
    }

    @Override
    protected void runReporting() throws Exception {
        TestSuiteLogRecord record = source.getLogRecord();
        String counts = "total " + record.getTotalTestCases() + ", passed " + record.getTotalPassedTestCases()
                + ", failed " + record.getTotalFailedTestCases() + ", error " + record.getTotalErrorTestCases();
        // For a suite, the attachments are taken from the attempt's execution directory, not from
        // a path stored in the log record.
        sendReport(step.getEmailConfig(), "Test suite " + record.getName() + ": " + counts,
                "Test suite " + record.getName() + " finished (" + counts + ").\nThe reports are attached.",
                source.getAttempt().getExecutionSettings().getExecutionDirPath().toFile());
        logger.info("Report of test suite {} sent by e-mail", record.getName());
    }

    static void sendReport(EmailConfig config, String subject, String text, File reportFolder)
            throws MessagingException, IOException, ExecutionException {
        // A null config, a null list or an empty recipient list fails before any SMTP settings are
        // built.
        if (config == null || config.getRecipients() == null || config.getRecipients().isEmpty()) {
            throw new ExecutionException("No e-mail recipients are configured");
        }
        Properties properties = new Properties();
        properties.put("mail.smtp.host", config.getHost());
        properties.put("mail.smtp.port", String.valueOf(config.getPort()));
        // SMTP authentication is turned on whenever a user name is set, even an empty one.
        properties.put("mail.smtp.auth", String.valueOf(config.getUsername() != null));
        // The protocol string picks the mode without regard to case: "SSL" opens an SSL
        // connection, "TLS" demands STARTTLS, and any other value, or null, gives a plain
        // connection.
        properties.put("mail.smtp.ssl.enable", String.valueOf("SSL".equalsIgnoreCase(config.getSecurityProtocol())));
        boolean startTls = "TLS".equalsIgnoreCase(config.getSecurityProtocol());
        properties.put("mail.smtp.starttls.enable", String.valueOf(startTls));
        // STARTTLS is both enabled and required, so with "TLS" the send fails rather than going on
        // without encryption.
        properties.put("mail.smtp.starttls.required", String.valueOf(startTls));
        // Session.getInstance makes a new session from these properties on each call, so settings
        // from one config do not carry over to the next send.
        MimeMessage message = new MimeMessage(Session.getInstance(properties));
        message.setFrom(new InternetAddress(config.getFrom()));
        for (String recipient : config.getRecipients()) {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient.trim()));
        }
        // The subject and body are encoded as UTF-8, so suite names outside ASCII survive the
        // trip.
        message.setSubject(subject, "UTF-8");
        MimeMultipart content = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText(text, "UTF-8");
        content.addBodyPart(body);
        for (String name : ATTACHMENTS) {
            File file = new File(reportFolder, name);
            // A report file that was not generated is skipped, so the mail can go out with one
            // attachment or with none.
            if (file.isFile()) {
                MimeBodyPart attachment = new MimeBodyPart();
                attachment.attachFile(file);
                content.addBodyPart(attachment);
            }
        }
        message.setContent(content);
        // Logs in when a user name is set
        Transport.send(message, config.getUsername(), config.getPassword());
    }
}
