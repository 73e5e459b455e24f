/*
 * Config event read by fastjson: an id, visible and mute flags, and its options, empty by default.
 */
package com.pritatec.sdk.control;

import com.alibaba.fastjson.annotation.JSONField;

public class Event {
    @JSONField
    public String id;
    @JSONField
    public boolean visible;
    @JSONField
    public boolean mute;
    @JSONField
    public Option[] options = new Option[0];
}
