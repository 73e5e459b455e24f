/*
 * One-argument callback with no result; the SDK passes AdResult or Boolean outcomes through it.
 */
package com.pritatec.core.type;

public interface Action1<T> {
    void act(T data);
}
