// Stand-in for the host's report reader/writers: execution0.log lines in; JUnit XML, HTML and JSON out.
package com.kms.katalon.core.reporting;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kms.katalon.core.logging.model.TestCaseLogRecord;
import com.kms.katalon.core.logging.model.TestSuiteCollectionLogRecord;
import com.kms.katalon.core.logging.model.TestSuiteLogRecord;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReportWriterUtil {
    public static void writeTestSuiteCollectionIdToFile(String id, File folder) throws IOException {
        write(folder, "tsc_id.txt", id);
    }

    public static TestSuiteLogRecord parseCollectionSuiteLog(String folder) throws IOException {
        Path log = Path.of(folder, "execution0.log");
        if (!Files.isRegularFile(log)) {
            return null;
        }
        String id = null;
        String name = null;
        long start = 0;
        long end = 0;
        List<TestCaseLogRecord> records = new ArrayList<>();
        Map<String, TestCaseLogRecord> open = new HashMap<>();
        for (String line : Files.readAllLines(log)) {
            JsonObject o;
            try {
                o = JsonParser.parseString(line).getAsJsonObject();
            } catch (RuntimeException e) {
                continue;
            }
            long time = o.has("time") ? o.get("time").getAsLong() : 0;
            boolean isStart = "START".equals(str(o, "event"));
            if ("SUITE".equals(str(o, "type"))) {
                if (isStart) {
                    id = str(o, "id");
                    name = str(o, "name");
                    start = time;
                }
            } else if (isStart) {
                TestCaseLogRecord record = new TestCaseLogRecord(str(o, "id"), str(o, "name"), time);
                records.add(record);
                open.put(record.getId(), record);
            } else if (open.containsKey(str(o, "id"))) {
                open.remove(str(o, "id")).finish(str(o, "status"), str(o, "message"), time);
            }
            end = Math.max(end, time);
        }
        return new TestSuiteLogRecord(id, name, start, end, folder, records);
    }

    public static void writeJUnitReport(TestSuiteLogRecord record, File folder) throws IOException {
        writeJUnit(record.getName(), List.of(record), folder);
    }

    public static void writeJUnitReport(TestSuiteCollectionLogRecord record, File folder) throws IOException {
        writeJUnit(record.getName(), record.getTestSuiteRecords(), folder);
    }

    public static void writeHtmlReport(TestSuiteLogRecord record, File folder) throws IOException {
        writeHtml(record.getName(), List.of(record), folder);
    }

    public static void writeHtmlReport(TestSuiteCollectionLogRecord record, File folder) throws IOException {
        writeHtml(record.getName(), record.getTestSuiteRecords(), folder);
    }

    public static void saveCollectionLogRecord(TestSuiteCollectionLogRecord record, File folder) throws IOException {
        write(folder, "collection_log_record.json", new GsonBuilder().setPrettyPrinting().create().toJson(record));
    }

    private static void writeJUnit(String name, List<TestSuiteLogRecord> suites, File folder) throws IOException {
        StringBuilder b = new StringBuilder();
        int[] totals = new int[3];
        for (TestSuiteLogRecord s : suites) {
            int[] counts = { s.getTotalTestCases(), s.getTotalFailedTestCases(),
                    s.getTotalErrorTestCases() + s.getTotalIncompleteTestCases() };
            Arrays.setAll(totals, i -> totals[i] + counts[i]);
            b.append("  <testsuite name=\"" + esc(s.getName()) + "\" id=\"" + esc(s.getId()) + "\"" + counts(counts) + ">\n");
            for (TestCaseLogRecord c : s.getTestCaseRecords()) {
                String tag = switch (String.valueOf(c.getStatus())) {
                    case "PASSED" -> null;
                    case "FAILED" -> "failure";
                    case "SKIPPED" -> "skipped";
                    default -> "error";
                };
                b.append(String.format("    <testcase name=\"%s\" classname=\"%s\" status=\"%s\" time=\"%s\"%s\n",
                        esc(c.getId()), esc(s.getId()), esc(c.getStatus()), seconds(c.getStartTime(), c.getEndTime()),
                        tag == null ? "/>" : "><" + tag + " message=\"" + esc(c.getMessage() != null ? c.getMessage()
                                : c.getStatus()) + "\"/></testcase>"));
            }
            b.append("  </testsuite>\n");
        }
        write(folder, "JUnit_Report.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testsuites name=\"" + esc(name)
                + "\"" + counts(totals) + ">\n" + b + "</testsuites>\n");
    }

    private static String counts(int[] c) {
        return String.format(" tests=\"%d\" failures=\"%d\" errors=\"%d\"", c[0], c[1], c[2]);
    }

    private static void writeHtml(String title, List<TestSuiteLogRecord> suites, File folder) throws IOException {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>\n");
        for (TestSuiteLogRecord s : suites) {
            b.append(String.format("<h2>%s</h2><p>Total %d, passed %d, failed %d, error %d, incomplete %d</p>%n<table "
                    + "border=\"1\"><tr><th>Test case</th><th>Status</th><th>Time (s)</th><th>Message</th></tr>%n",
                    esc(s.getName()), s.getTotalTestCases(), s.getTotalPassedTestCases(), s.getTotalFailedTestCases(),
                    s.getTotalErrorTestCases(), s.getTotalIncompleteTestCases()));
            for (TestCaseLogRecord c : s.getTestCaseRecords()) {
                b.append(String.format("<tr><td>%s</td><td>%s</td><td>%s</td><td>%s</td></tr>%n", esc(c.getId()),
                        esc(c.getStatus()), seconds(c.getStartTime(), c.getEndTime()), esc(c.getMessage())));
            }
            b.append("</table>\n");
        }
        write(folder, "report.html", b.append("</body></html>\n").toString());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String seconds(long start, long end) {
        return String.format(Locale.ROOT, "%.3f", Math.max(0, end - start) / 1000.0);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "").replace("&", "&amp;")
                .replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "&#10;");
    }

    private static void write(File folder, String fileName, String content) throws IOException {
        Files.createDirectories(folder.toPath());
        Files.writeString(folder.toPath().resolve(fileName), content);
    }
}
