/*
 * Stand-in for the vivo union SDK's exit callback (outside code, not served on any registry).
 */
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
