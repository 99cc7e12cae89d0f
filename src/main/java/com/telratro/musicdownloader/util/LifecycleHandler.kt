/*
 * Runs posted work on the main thread and drops it when a lifecycle owner is destroyed. attach
 * builds a handler, stores the owner, then registers it as an observer. onDestroy clears every
 * queued callback and message, then unregisters.
 */
package com.telratro.musicdownloader.util

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class LifecycleHandler private constructor() : Handler(Looper.getMainLooper()), LifecycleObserver {
    companion object {
        private val instance: LifecycleHandler by lazy { LifecycleHandler() }

        // Each owner gets its own handler, cleared when the owner is destroyed
        fun attach(lifecycleOwner: LifecycleOwner): LifecycleHandler {
            return LifecycleHandler().apply {
                this.lifecycleOwner = lifecycleOwner
                // This must run after the owner is stored, because addObserver reads
                // lifecycleOwner and would register nothing while it is null.
                addObserver()
            }
        }
    }

    private var lifecycleOwner: LifecycleOwner? = null

    private fun addObserver() {
        lifecycleOwner?.lifecycle?.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        this.removeCallbacksAndMessages(null)
        lifecycleOwner?.lifecycle?.removeObserver(this)
    }
}
