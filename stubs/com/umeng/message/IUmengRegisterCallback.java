/*
 * Stand-in for Umeng push's register callback (outside code, not served on any registry).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
