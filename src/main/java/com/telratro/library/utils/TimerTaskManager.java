/*
 * Set the task before starting: tick calls it and then reposts itself, so stopping works only by
 * removing tick from the handler.
 */
package com.telratro.library.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 每秒在主线程执行一次进度更新
 */
public class TimerTaskManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable updateProgressTask;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateProgressTask.run();
            // The next run is scheduled 1000 ms after this one finishes, so the task's own running
            // time adds to the interval.
            handler.postDelayed(this, 1000);
        }
    };

    public void setUpdateProgressTask(Runnable task) {
        updateProgressTask = task;
    }

    public void startToUpdateProgress() {
        // Removing first keeps repeated starts from running two loops.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopToUpdateProgress() {
        handler.removeCallbacks(tick);
    }

    public void removeUpdateProgressTask() {
        stopToUpdateProgress();
        updateProgressTask = null;
    }
}
