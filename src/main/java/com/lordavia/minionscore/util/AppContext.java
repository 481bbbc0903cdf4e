/*
 * Keeps one lazily created, process-wide instance that stores an Android Context and a Handler,
 * both set by init. getContext and post rely on init having run first, and post queues runnables
 * on the looper of the thread that called init.
 */
package com.lordavia.minionscore.util;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executors;

public class AppContext {
    private static AppContext instance;
    private static Handler handler;


    private Context context;


    private AppContext() {
    }

    public synchronized static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }


    static {
        /**
         * 线程池
         */
        Executors.newFixedThreadPool(4);
    }

    public synchronized void init(Context context) {
        this.context = context;
        handler = new Handler();
    }

    public Context getContext() {
        return this.context;
    }


    public void post(Runnable r) {
        handler.post(r);
    }

}
