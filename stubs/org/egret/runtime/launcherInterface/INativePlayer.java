/*
 * Stand-in for the Egret runtime's player interface (outside code, not served on any registry).
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
