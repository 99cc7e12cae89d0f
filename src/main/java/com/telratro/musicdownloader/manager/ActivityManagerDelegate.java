/*
 * Keeps a process-wide stack of weak references to activities so that one, or all, can be finished
 * and the app exited. The references do not keep finished activities alive. Entries whose activity
 * has been collected are removed while finishActivity walks the stack. getInstance creates the
 * single instance lazily with double-checked locking.
 */
package com.telratro.musicdownloader.manager;

import android.app.Activity;

import com.telratro.musicdownloader.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

/**
 * Activity管理代理类
 */

public class ActivityManagerDelegate {

    /**
     * volatile lets double-checked locking publish a fully built instance to other threads.
     */
    private static volatile ActivityManagerDelegate sInstance;
    private Stack<WeakReference<Activity>> mActivityStack;


    /**
     * The field is always null at this point, so the check always creates the stack.
     */
    private ActivityManagerDelegate() {
        if (mActivityStack == null) {
            mActivityStack = new Stack<>();
        }
    }

    /**
     * 获取栈管理实例
     * 双重检锁
     */
    public static ActivityManagerDelegate getInstance() {
        if (sInstance == null) {
            synchronized (ActivityManagerDelegate.class) {
                if (sInstance == null) {
                    sInstance = new ActivityManagerDelegate();
                }
            }
        }
        return sInstance;
    }

    /**
     * 将Activity入栈
     */
    public void addActivity(Activity activity) {
        // Duplicates are not checked, so adding the same activity twice stores two references.
        mActivityStack.add(new WeakReference<>(activity));
    }

    /**
     * 将Activity出栈
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // An explicit Iterator is used so entries can be removed during the walk without a
            // ConcurrentModificationException.
            Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> next = iterator.next(); // 能够安全遍历获取引用且保证是同一个引用
                Activity activityTemp = next.get();
                // Cleared references are pruned on the way, and every reference to the given
                // activity is removed, including duplicates.
                if (activityTemp == null) {
                    iterator.remove();
                }else {
                    if (activityTemp == activity) {
                        iterator.remove();
                    }
                }
            }
            // The activity is finished even when it was never in the stack.
            activity.finish();
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        if (mActivityStack != null) {
            // Activities that have already been collected are skipped; the whole stack is cleared
            // afterwards.
            for (WeakReference<Activity> weakReference : mActivityStack) {
                Activity activity = weakReference.get();
                if (activity != null) {
                    activity.finish();
                }
            }
            mActivityStack.clear();
        }
    }

    /**
     * 返回退出程序
     */
    public void exitApp() {
        try {
            finishAllActivity();
        } catch (Exception e) {
            LogUtils.d("error: " + e.getMessage());
        } finally {
            // In finally, so the process exits even if finishing an activity throws.
            System.exit(0);
        }
    }

}
