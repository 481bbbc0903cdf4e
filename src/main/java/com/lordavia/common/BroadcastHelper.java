/*
 * Wraps LocalBroadcastManager so components send and receive in-process broadcasts through the
 * single application context. Action strings are built by appending fixed suffixes to the app's
 * package name. sendCommentedAction and registerRemoveAdReceiver pair the generic send and
 * register calls with two of those actions. A receiver registered here should later be released
 * with unregisterReceiver.
 */
package com.lordavia.common;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The static fields read MyApp.getAppContext() when this class loads. Loading it before
 * MyApp.onCreate throws NullPointerException.
 */
public class BroadcastHelper {
    /**
     * 本应用包名
     */
    public final static String packageName = MyApp.getAppContext().getPackageName();
    /**
     * 已评论广播Action
     */
    public final static String actionCommented = packageName + ".COMMENTED";
    /**
     * Each action is the package name plus a suffix, so a package of com.example.app gives
     * com.example.app.DELETE_VIDEO.
     */
    public final static String actionDeleteVideo = packageName + ".DELETE_VIDEO";
    public final static String actionRemoveAd = packageName + ".ACTION_REMOVE_AD";

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(intent);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).unregisterReceiver(receiver);
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).registerReceiver(receiver, filter);
    }

    public static void sendCommentedAction() {
        // The intent carries only the action and no extras.
        Intent intent = new Intent();
        intent.setAction(actionCommented);
        sendBroadcast(intent);
    }


    public static void registerRemoveAdReceiver(BroadcastReceiver receiver) {
        registerReceiver(receiver, new IntentFilter(actionRemoveAd));
    }
}
