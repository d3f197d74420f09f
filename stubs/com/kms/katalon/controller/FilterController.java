// Stand-in for the host's test suite collection query filter.
package com.kms.katalon.controller;

import com.kms.katalon.entity.testsuite.TestSuiteEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterController {
    public static FilterController getInstance() { return new FilterController(); }

    public boolean isIndexsFilter(String query) { return query.matches("\\s*\\d{1,9}\\s*(,\\s*\\d{1,9}\\s*)*"); }

    public <T> List<T> filterByIndex(List<T> rows, String query) {
        List<T> kept = new ArrayList<>();
        for (String index : query.split(",")) {
            int i = Integer.parseInt(index.trim()) - 1;
            if (i >= 0 && i < rows.size() && !kept.contains(rows.get(i))) {
                kept.add(rows.get(i));
            }
        }
        return kept;
    }

    public boolean isMatched(TestSuiteEntity testSuite, String query) {
        return testSuite.getName().toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT));
    }
}
