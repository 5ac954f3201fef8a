/*
 * Describes one error within a module. errorCode puts the module's three-digit code in front of
 * the scenario's own code, so CASE with scenario code 0001 gives 0010001.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface ErrorScenario {

    /**
     * Throws unless the whole code is exactly four digits.
     */
    static void verifyCode(String code) {
        Matcher matcher = CODE_PATTERN.matcher(code);
        if (!matcher.matches()) {
            throw new RuntimeException("illegal code [" + code + "]");
        }
    }

    Pattern CODE_PATTERN = Pattern.compile("\\d{4}");

    String getDescription();

    ErrorModule getModule();

    String getCode();

    default String errorCode() {
        return this.getModule().getCode() + this.getCode();
    }
}
