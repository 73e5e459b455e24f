/*
 * Config holding a single field, app_id, as a string.
 */
package com.pritatec.sdk.vivo;

public class VivoConfig {
    public String app_id;
}
