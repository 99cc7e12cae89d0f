/*
 * Callback that receives a String result together with a Throwable.
 */
package com.telratro.library.net.listener;

/**
 * ApiNetworkListener接口
 */
public interface ApiNetworkListener {
    void response(String object, Throwable error);
}
