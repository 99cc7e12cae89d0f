/*
 * Tracks open activities so that one, or all, can be finished and the process ended. getAppManager
 * lazily creates a single instance with isBridge set to true, so each public method forwards to
 * the shared ActivityManagerDelegate singleton. The delegate holds activities through weak
 * references. The local static stack is used only on the branch where isBridge is false.
 */
package com.telratro.musicdownloader.manager;

import android.app.Activity;

import com.telratro.musicdownloader.util.LogUtils;

import java.util.Stack;

/**
 * activity管理类
 */
public class ActivityManager {

    /**
     * Static, so it is shared by every instance; created lazily on the first add in the non-bridge
     * path.
     */
    private static Stack<Activity> activityStack;

    /**
     * volatile is needed for double-checked locking, so other threads never see a partly built
     * instance.
     */
    private static volatile ActivityManager instance;

    /**
     * Picks the path for every call: true forwards to the delegate, false uses the local stack.
     */
    private boolean isBridge = false;

    private ActivityManagerDelegate mDelegate;

    /**
     * 单例模式
     */
    private ActivityManager(boolean isBridge) {
        this.isBridge = isBridge;
        mDelegate = ActivityManagerDelegate.getInstance();
    }

    /**
     * 获取栈管理实例
     */
    public static ActivityManager getAppManager() {
        // The first null check avoids taking the lock once the instance exists; the second, inside
        // the lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager(true);
                }
            }
        }
        return instance;
    }

    /**
     * 将Activity入栈
     */
    public void addActivity(Activity activity) {
        if (isBridge) {
            mDelegate.addActivity(activity);
        } else {
            if (activityStack == null) {
                activityStack = new Stack<Activity>();
            }
            activityStack.add(activity);
        }
    }

    /**
     * 将Activity出栈
     */
    public void finishActivity(Activity activity) {
        if (isBridge) {
            mDelegate.finishActivity(activity);
        } else {
            // Only activities that are in the stack are finished; an unknown or null activity is
            // left untouched.
            if (activity != null && activityStack != null) {
                if (activityStack.contains(activity)) {
                    activityStack.remove(activity);
                    activity.finish();
                }
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        if (isBridge) {
            mDelegate.finishAllActivity();
        } else {
            if (activityStack != null) {
                // The loop goes by index over the size read once; the stack is cleared only after
                // every entry has been finished.
                int size = activityStack.size();
                for (int i = 0; i < size; i++) {
                    if (activityStack.get(i) != null) {
                        activityStack.get(i).finish();
                    }
                }
                activityStack.clear();
            }
        }
    }

    /**
     * 退出Application
     */
    public void appExit() {
        // Bridge mode exits through the delegate; the other path finishes all activities, then
        // exits, and logs any exception instead of rethrowing it.
        if (isBridge) {
            mDelegate.exitApp();
        } else {
            try {
                finishAllActivity();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception e) {
                LogUtils.d("error: " + e.getMessage());
            }
        }
    }

}
