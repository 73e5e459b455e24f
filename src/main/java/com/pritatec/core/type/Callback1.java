/*
 * Callback that takes a value of type T and returns a result of type R.
 */
package com.pritatec.core.type;

public interface Callback1<R, T> {
    R call(T data);
}
