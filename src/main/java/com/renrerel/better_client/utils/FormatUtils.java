/*
 * Fills {name} placeholders in a template from a map of values.
 */
package com.renrerel.better_client.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FormatUtils {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]*)}");

    private FormatUtils() {}

    /**
     * Puts each value in place of its {name}; an unknown {...} stays as it is.
     */
    public static String format(String template, Map<String, String> values) {
        // quoteReplacement keeps dollar signs and backslashes in values literal. A match never
        // spans nested braces, so "{{a}}" with a mapped to x becomes "{x}".
        return PLACEHOLDER.matcher(template).replaceAll(match ->
                Matcher.quoteReplacement(values.getOrDefault(match.group(1), match.group())));
    }
}
