/*
 * Handler channels; undefined is the only value, and BaseMainApplication uses it for every
 * registration.
 */
package com.pritatec.sdk.open.control;

public enum OptionChannel {
    undefined
}
