/*
 * Stages an ad reports to its listener, from creation through close, plus error and undefined.
 */
package com.pritatec.sdk;

public enum AdResult {
    create, loaded, open, click, complete, close, error, undefined
}
