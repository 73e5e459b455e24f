package com.pritatec.core.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Abstract, so that an anonymous subclass keeps its type arguments: GetActType2 reads the second
 * one, which the HTTP helpers use to parse a response.
 */
public abstract class Action2<T1, T2> {
    public abstract void act(T1 data1, T2 data2);

    public Class<T2> GetActType2() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        return (Class<T2>) type;
    }
}
