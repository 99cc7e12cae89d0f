/*
 * Generic callback that receives a typed result together with a Throwable.
 */
package com.telratro.library.net.listener;

/**
 * ApiNetworkObjectListener接口
 */
public interface ApiNetworkObjectListener<T> {
    void response(T object, Throwable error);
}
