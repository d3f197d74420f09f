/*
 * Runs the reporting phase after a suite or collection run and checks its outputs: JUnit files,
 * copies to a configured report location, uploads through a registered report integration, summary
 * e-mails to a GreenMail SMTP server, and collection log totals. Each test builds a project with
 * test cases P, F and E under tmp/p, runs the plan, calls report and then inspects the reporting
 * step's children, whose statuses show which sub-step failed. Upload and mail sub-steps can fail
 * while the phase still completes, while a failing report generation fails the whole phase.
 */
package com.belsatro.execution.services.jobs.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsatro.execution.TestProject;
import com.belsatro.execution.dto.request.KREOverridingConfiguration;
import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.steps.TestExecutionPlan;
import com.belsatro.execution.model.steps.TestExecutionStep;
import com.belsatro.execution.model.steps.reporting.TestReportGeneration;
import com.belsatro.execution.model.steps.testsuite.TestSuiteCollectionExecution;
import com.belsatro.execution.model.steps.testsuite.TestSuiteExecution;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.kms.katalon.core.logging.model.TestSuiteCollectionLogRecord;
import com.kms.katalon.core.logging.model.TestSuiteLogRecord;
import com.kms.katalon.entity.testsuite.TestSuiteEntity;
import com.kms.katalon.execution.entity.ReportLocationSetting;
import com.kms.katalon.execution.integration.ReportIntegrationContribution;
import com.kms.katalon.execution.integration.ReportIntegrationFactory;
import com.kms.katalon.session.core.model.ProductFeature;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class TestReportingPhaseJobTest {
    private static final String JUNIT = "JUnit_Report.xml";

    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(
            ServerSetupTest.SMTP.createCopy("127.0.0.1").dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("engine", "secret"));

    @TempDir
    Path tmp;

    /**
     * Records each upload in call order, the log record followed by its info map, so the first
     * test reads them back by index.
     */
    final List<Object> uploads = new CopyOnWriteArrayList<>();

    @AfterEach
    void unregister() {
        // The integration is registered under "T" in a shared factory, so it is removed after each
        // test to keep it out of the next one.
        ReportIntegrationFactory.getInstance().getIntegrationContributorMap().remove("T");
    }

    @Test
    void suiteReportingWritesJUnitCopiesUploadsAndMails() throws Exception {
        TestProject p = project(mail.getSmtp().getPort());
        integrate(false);
        KREOverridingConfiguration kre = new KREOverridingConfiguration();
        Path out = tmp.resolve("out");
        // MATCH_ORIGINAL_FOLDER copies reports under out at the same relative path they have under
        // the project's Reports folder.
        kre.setReportLocationSetting(new ReportLocationSetting(out.toString(),
                ReportLocationSetting.ReportFolderStructureType.MATCH_ORIGINAL_FOLDER));
        // This info map must come back as the second argument of the upload.
        kre.setAdditionalInfo(Map.of("k", "v"));
        TestExecutionPlan plan = p.manager.plan(p.request(suite(p)).kreOverridingConfiguration(kre).build());
        p.run(plan);

        assertEquals(ExecutionJobStatus.COMPLETED, p.report(plan));
        Path dir = dir((TestSuiteExecution) plan.getExecution());
        String junit = Files.readString(dir.resolve(JUNIT));
        // P passes, F fails and E errs, so three tests with one failure and one error.
        assertTrue(junit.contains("tests=\"3\" failures=\"1\" errors=\"1\""), junit);
        // The copy sits under out at the suite folder's path relative to Reports, with identical
        // content.
        assertEquals(junit, Files.readString(out.resolve(p.dir.resolve("Reports").relativize(dir)).resolve(JUNIT)));
        TestSuiteLogRecord r = (TestSuiteLogRecord) uploads.get(0);
        // The upload carries suite id, total 3, one passed, one failed, one error, and the
        // additional info map.
        assertEquals(List.of("Test Suites/S", 3, 1, 1, 1, Map.of("k", "v")), List.of(r.getId(), r.getTotalTestCases(),
                r.getTotalPassedTestCases(), r.getTotalFailedTestCases(), r.getTotalErrorTestCases(), uploads.get(1)));
        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(1, received.length);
        assertTrue(received[0].getSubject().contains("total 3, passed 1, failed 1, error 1"), received[0].getSubject());
        // Body part 1, the second part, must be the attached JUnit file.
        assertEquals(JUNIT, ((MimeMultipart) received[0].getContent()).getBodyPart(1).getFileName());
        // With integration and mail both set up, all five reporting children complete.
        assertEquals(Collections.nCopies(5, ExecutionJobStatus.COMPLETED), statuses(plan));
    }

    @Test
    void collectionReportingSumsSuitesAndReportsEachSuite() throws Exception {
        TestProject p = project(0);
        p.features.grantForTest(ProductFeature.EXPORT_JUNIT_REPORT);
        p.suite("S1", "testCases=Test Cases/P,Test Cases/F");
        p.suite("S2", "testCases=Test Cases/P,Test Cases/E");
        // Web Service rows, run one after the other.
        TestExecutionPlan plan = p.plan(p.collection("C", "testSuites=Test Suites/S1|Web Service|default;"
                + "Test Suites/S2|Web Service|default", "executionMode=SEQUENTIAL"));
        p.run(plan);

        assertEquals(ExecutionJobStatus.COMPLETED, p.report(plan));
        TestSuiteCollectionExecution tsc = (TestSuiteCollectionExecution) plan.getExecution();
        // The collection's report folder is Reports/<session id>/C.
        Path folder = p.dir.resolve("Reports").resolve(tsc.getExecutionSessionId()).resolve("C");
        // S1 holds P and F, S2 holds P and E: four test cases, two passed, one failed, one error,
        // in two suite records.
        assertEquals(List.of("4", "2", "1", "1", 2), totals(folder));
        assertEquals("Test Suites/C", Files.readString(folder.resolve("tsc_id.txt")));
        assertTrue(Files.readString(folder.resolve(JUNIT)).contains("tests=\"4\" failures=\"1\" errors=\"1\""));
        for (TestSuiteExecution ts : tsc.getTestSuiteExecutions()) {
            String junit = Files.readString(dir(ts).resolve(JUNIT));
            // Each suite still gets its own JUnit file with its two tests and its id.
            assertTrue(junit.contains("tests=\"2\"") && junit.contains(ts.getTestSuiteId()), junit);
        }
    }

    @Test
    void collectionTotalsCountEachTestCaseOnceWithItsLastResult() throws Exception {
        TestProject p = project(0);
        // F now depends on a marker file: the first run creates it and fails, and a later run
        // finds it and passes.
        p.testCase("F", "def f = new File('retried'); if (!f.exists()) { f.text = ''; assert false }");
        p.suite("S", "testCases=Test Cases/P,Test Cases/F,Test Cases/E", "numberOfRerun=1",
                "rerunFailedTestCasesOnly=true");
        TestExecutionPlan plan = p.plan(p.collection("C", "testSuites=Test Suites/S|Web Service|default"));
        p.run(plan);

        assertEquals(ExecutionJobStatus.COMPLETED, p.report(plan));
        String session = ((TestSuiteCollectionExecution) plan.getExecution()).getExecutionSessionId();
        // F fails on the first run only and E errs on both: three test cases, the second run's results for F and E
        assertEquals(List.of("3", "2", "0", "1", 2), totals(p.dir.resolve("Reports").resolve(session).resolve("C")));
    }

    @Test
    void mailIsNotSentWithAWrongPassword() throws Exception {
        TestProject p = project(mail.getSmtp().getPort());
        Path settings = p.dir.resolve("settings/email.properties");
        // Replaces the configured password so SMTP authentication fails.
        Files.writeString(settings, Files.readString(settings).replace("secret", "wrong"));
        TestExecutionPlan plan = p.plan(suite(p));
        p.run(plan);

        assertEquals(ExecutionJobStatus.COMPLETED, p.report(plan));
        // Only the third child fails; the phase itself completes and no message arrives.
        assertEquals(ExecutionJobStatus.FAILED, statuses(plan).get(2));
        assertEquals(0, mail.getReceivedMessages().length);
    }

    @Test
    void failingIntegrationAndMailLeavePhaseCompleted() throws Exception {
        int closedPort;
        // Binds an ephemeral port and closes it at once, so later connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        TestProject p = project(closedPort);
        // With refuse set, the integration throws on each suite upload.
        integrate(true);
        TestExecutionPlan plan = p.plan(suite(p));
        p.run(plan);

        assertEquals(ExecutionJobStatus.COMPLETED, p.report(plan));
        // JUnit, HTML, then the refused upload and the undelivered e-mail
        assertEquals(List.of(ExecutionJobStatus.COMPLETED, ExecutionJobStatus.COMPLETED, ExecutionJobStatus.FAILED,
                ExecutionJobStatus.FAILED), statuses(plan));
    }

    @Test
    void failingReportGenerationFailsPhase() throws Exception {
        TestProject p = project(0);
        TestExecutionPlan plan = p.plan(suite(p));
        p.run(plan);
        // A folder where the JUnit file belongs makes writing that report fail.
        Files.createDirectories(dir((TestSuiteExecution) plan.getExecution()).resolve(JUNIT));

        // The failed phase completes the future exceptionally, so report throws.
        assertThrows(Exception.class, () -> p.report(plan));
        assertEquals(ExecutionJobStatus.FAILED, plan.getReporting().getExecutionJobStatus());
        // The first reporting child is the JUnit generation, and it is the one marked FAILED.
        assertEquals(TestReportGeneration.ReportFormat.JUNIT,
                ((TestReportGeneration) plan.getReporting().getChildren().get(0)).getFormat());
        assertEquals(ExecutionJobStatus.FAILED, statuses(plan).get(0));
    }

    private static TestSuiteEntity suite(TestProject p) {
        return p.suite("S", "testCases=Test Cases/P,Test Cases/F,Test Cases/E");
    }

    private static Path dir(TestSuiteExecution ts) {
        // The report folder is taken from the suite's first attempt.
        return ts.getFirstAttempt().getExecutionSettings().getExecutionDirPath();
    }

    /** Test cases, passed, failed, errors and suite records of the collection's log record. */
    private static List<Object> totals(Path folder) throws IOException {
        // Counts are read as strings and the suite records as an array size, so expected lists mix
        // strings with an int, as in ("4", "2", "1", "1", 2).
        JsonObject record = JsonParser.parseString(Files.readString(folder.resolve("collection_log_record.json")))
                .getAsJsonObject();
        return List.of(record.get("totalTestCases").getAsString(), record.get("totalPassedTestCases").getAsString(),
                record.get("totalFailedTestCases").getAsString(), record.get("totalErrorTestCases").getAsString(),
                record.getAsJsonArray("testSuiteRecords").size());
    }

    private static List<ExecutionJobStatus> statuses(TestExecutionPlan plan) {
        // Statuses come in the order of the reporting step's children.
        return plan.getReporting().getChildren().stream().map(TestExecutionStep::getExecutionJobStatus).toList();
    }

    /** Test cases P (passes), F (fails), E (errs); e-mail to {@code smtpPort} unless 0. */
    private TestProject project(int smtpPort) throws IOException {
        // The project lives in tmp/p, so tmp/out, used as a report location, lies outside it.
        TestProject p = new TestProject(Files.createDirectories(tmp.resolve("p")));
        p.testCase("P", "assert 1 == 1");
        p.testCase("F", "assert 1 == 2");
        p.testCase("E", "throw new IllegalStateException('boom')");
        // Port 0 writes no e-mail settings, so no mail is configured.
        if (smtpPort != 0) {
            p.write("settings/email.properties", "host=127.0.0.1\nport=" + smtpPort
                    + "\nfrom=engine@example.com\nrecipients=qa@example.com\nsendTestSuiteReport=true\n"
                    + "username=engine\npassword=secret\n");
        }
        return p;
    }

    private void integrate(boolean refuse) {
        // Registers an always-active integration under "T"; with refuse false each suite upload
        // appends the record and then its info map, and collection uploads and report generation
        // do nothing.
        ReportIntegrationFactory.getInstance().addNewReportIntegration("T", new ReportIntegrationContribution() {
            @Override
            public boolean isIntegrationActive() {
                return true;
            }

            @Override
            public void uploadTestSuiteResult(TestSuiteLogRecord record, Map<String, String> info) {
                if (refuse) {
                    throw new IllegalStateException("upload refused");
                }
                uploads.add(record);
                uploads.add(info);
            }

            @Override
            public void uploadTestSuiteCollectionResult(TestSuiteCollectionLogRecord record, Map<String, String> info) {
            }

            @Override
            public void generateTestSuiteReport(TestSuiteLogRecord record) {
            }
        });
    }
}
