/*
 * Lists the error modules, each with a three-digit code that is checked while the constant is
 * built, so a malformed code makes the whole enum fail to load.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum ErrorModule {

    COMMON("000"),
    CASE("001"),
    ROOM("002"),
    USER("003"),
    ALIN("004"),
    JANUS("005"),
    LIVE("006"),
    PRETEST("007"),
    SIGN("008");

    private String code;

    ErrorModule(String code) {
        CodeChecker.check(code);
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Nested so that its pattern already exists when the enum constructors run. The enum's own
     * static fields would be set only after all constants are built, and would still be null here.
     */
    static class CodeChecker {

        private static Pattern CODE_PATTERN;

        static {
            CODE_PATTERN = Pattern.compile("\\d{3}");
        }

        static void check(String code) {
            Matcher matcher = CODE_PATTERN.matcher(code);
            if (!matcher.matches()) {
                throw new IllegalArgumentException("illegal code [" + code + "]");
            }
        }
    }
}
