package com.lordavia.drum.utils;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 管理Activity
 */

public class DrumApp extends Application {
    /**
     * Created once at class load through the private constructor. getInstance() always returns
     * this object.
     */
    private static DrumApp instance = new DrumApp();
    private List<WeakReference<Activity>> activities = new LinkedList<WeakReference<Activity>>();

    private DrumApp() {
    }

    public synchronized static DrumApp getInstance() {
        return instance;
    }

    /**
     * 当app进行低内存的时候 调用这个
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * 记录Activity
     */
    public void trackActivity(Activity mActivity) {
        // The list only grows; no method in this class removes entries. They are weak, so a
        // destroyed activity can still be collected.
        this.activities.add(new WeakReference<Activity>(mActivity));
    }
}
