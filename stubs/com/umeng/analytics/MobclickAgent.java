/*
 * Stand-in for Umeng analytics' MobclickAgent (outside code, not served on any registry).
 */
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode {
        MANUAL
    }
}
