/*
 * Callback that receives a raw byte array result together with a Throwable.
 */
package com.telratro.library.net.listener;

/**
 * ApiNetworkByteListener接口
 */
public interface ApiNetworkByteListener {
    void response(byte[] object, Throwable error);
}
