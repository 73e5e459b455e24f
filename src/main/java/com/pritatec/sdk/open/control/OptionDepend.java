/*
 * Three-state flag: undefined when unset, otherwise yes or no.
 */
package com.pritatec.sdk.open.control;

public enum OptionDepend {
    undefined, yes, no
}
