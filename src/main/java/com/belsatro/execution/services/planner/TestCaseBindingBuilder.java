/*
 * Turns a data-bound test case's CSV data file into one binding per data row, mapping each header
 * name to that row's cell. The file path is resolved against the current project's folder and read
 * as UTF-8, and a small hand-written parser handles quoting and line endings. Every binding uses
 * the test case's display id for both of its id fields and carries the names of its masked
 * variables.
 */
package com.belsatro.execution.services.planner;

import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.core.testcase.TestCaseBinding;
import com.kms.katalon.entity.testcase.TestCaseEntity;
import com.kms.katalon.entity.variable.VariableEntity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TestCaseBindingBuilder {

    private TestCaseBindingBuilder() {
    }

    // One binding per data row of the CSV data file; the header row names the variables
    public static List<TestCaseBinding> buildForTestCase(TestCaseEntity testCase) throws IOException {
        String projectFolder = ProjectController.getInstance().getCurrentProject().getFolderLocation();
        Path dataFile = Path.of(projectFolder, testCase.getDataFile());
        List<List<String>> rows = parseCsv(Files.readString(dataFile, StandardCharsets.UTF_8));
        // An empty or blank file gives no bindings. A header with no data rows also gives an empty
        // list, because the sublist below is empty.
        if (rows.isEmpty()) {
            return List.of();
        }

        String testCaseId = testCase.getIdForDisplay();
        // This one set is shared by every binding built below.
        Set<String> maskedVariables = new HashSet<>();
        if (testCase.getVariables() != null) {
            for (VariableEntity variable : testCase.getVariables()) {
                if (variable.isMasked()) {
                    maskedVariables.add(variable.getName());
                }
            }
        }

        List<String> header = rows.get(0);
        List<TestCaseBinding> bindings = new ArrayList<>();
        for (List<String> row : rows.subList(1, rows.size())) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (int i = 0; i < header.size(); i++) {
                // Header names are trimmed but cells are not. A short row gets "" for its missing
                // columns and extra cells are ignored, e.g. header "user, pass" and row "a" give
                // {user=a, pass=}. A repeated header name keeps its first position but takes the
                // later column's value.
                values.put(header.get(i).trim(), i < row.size() ? row.get(i) : "");
            }
            bindings.add(new TestCaseBinding(testCaseId, testCaseId, values, maskedVariables));
        }
        return bindings;
    }

    // Quoted fields may hold commas, line breaks and doubled quotes; blank lines are skipped
    private static List<List<String>> parseCsv(String text) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        boolean rowHasContent = false;
        // A leading byte order mark U+FEFF is skipped so it does not become part of the first
        // header name.
        int start = text.startsWith("\uFEFF") ? 1 : 0;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c != '"') {
                    field.append(c);
                } else if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
                rowHasContent = true;
            } else if (c == ',') {
                row.add(field.toString());
                field.setLength(0);
                rowHasContent = true;
            } else if (c == '\n' || c == '\r') {
                // A row is kept only if it had a quote, a comma or some text. So with \r\n
                // endings, the \n after \r yields no empty row; e.g. a,"b,""c"""\r\n parses to [a,
                // b,"c"].
                if (rowHasContent || field.length() > 0) {
                    row.add(field.toString());
                    rows.add(row);
                }
                row = new ArrayList<>();
                field.setLength(0);
                rowHasContent = false;
            } else {
                field.append(c);
            }
        }
        if (rowHasContent || field.length() > 0) {
            row.add(field.toString());
            rows.add(row);
        }
        return rows;
    }
}
