package com.pritatec.sdk.web;

/**
 * The boat's option value: margins and size in dp, the gravity, and a comma-separated url list.
 */
public class OptionValueEntity {
    public int top, bottom, left, right;
    public int width, height;
    public int gravity;
    public String url = "";
}
