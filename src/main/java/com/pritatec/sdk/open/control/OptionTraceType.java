/*
 * Kinds of trace event, with a lookup from a string key to one of them.
 */
package com.pritatec.sdk.open.control;

public enum OptionTraceType {
    trace_level_start, trace_level_end, trace_level_fail, trace_role_level,
    /**
     * Any other key: a custom event.
     */
    trace_custom;

    /**
     * The match is exact and case-sensitive, so "Trace_level_end" or null falls through to
     * trace_custom.
     */
    public static OptionTraceType TryParser(String key) {
        for (OptionTraceType type : values()) {
            if (type.name().equals(key)) return type;
        }
        return trace_custom;
    }
}
