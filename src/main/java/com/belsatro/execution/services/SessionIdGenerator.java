/*
 * Creates and recognises temporary Groovy script names made of a fixed prefix, a millisecond
 * timestamp and four random digits.
 */
package com.belsatro.execution.services;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

public final class SessionIdGenerator {
    private static final String TEMP_SCRIPT_PREFIX = "TempScript";

    private static final String GROOVY_EXTENSION = ".groovy";

    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    // prefix + 17-digit timestamp + 4 random digits + extension
    private static final Pattern TEMP_SCRIPT_PATTERN = Pattern.compile("TempScript\\d{21}\\.groovy");

    private SessionIdGenerator() {
    }

    public static String generateTempScriptName() {
        int random = ThreadLocalRandom.current().nextInt(10000);
        // Example: the random value 42 is padded to 0042, so the digits always number 17 plus 4,
        // that is 21, and the name matches TEMP_SCRIPT_PATTERN.
        return TEMP_SCRIPT_PREFIX + LocalDateTime.now().format(TIMESTAMP_FORMAT) + String.format("%04d", random)
                + GROOVY_EXTENSION;
    }

    public static boolean isLikelyTempScript(String fileName) {
        // Null gives false; the match must cover the whole name and checks only the digit count,
        // not that the digits form a real date and time.
        return fileName != null && TEMP_SCRIPT_PATTERN.matcher(fileName).matches();
    }
}
