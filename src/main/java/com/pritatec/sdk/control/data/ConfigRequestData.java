/*
 * Fields of a config request: game name, version and channel, plus equipmentName and macName.
 */
package com.pritatec.sdk.control.data;

public class ConfigRequestData {
    public String gameName;
    public String gameVersion;
    public String gameChannel;
    public String equipmentName;
    public String macName;
}
