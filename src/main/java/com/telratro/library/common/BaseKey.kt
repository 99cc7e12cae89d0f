/*
 * Pools reusable instances: get takes the oldest offered one, or calls create when the pool is
 * empty.
 */
package com.telratro.library.common

import java.util.ArrayDeque

abstract class BaseKey<T>{
    private val keyPool:ArrayDeque<T> = ArrayDeque()
    fun get():T{
        val result=keyPool.poll()
        return result ?: create()
    }

    fun offer(t:T) {
        keyPool.offer(t)
    }

    abstract fun create():T
}
