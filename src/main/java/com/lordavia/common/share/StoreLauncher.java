/*
 * Opens an app's page in the store. openVendingOrWeb pins the view intent to the store app when
 * that app is among the handlers, and openMarketOrWeb uses any handler of the market details URI.
 * Both fall back to the store's web page. rateApp and rateCurrentApp first record in the
 * PRE_DEFAULT preferences that the user has commented and send a broadcast, then open the page;
 * openStorePage only opens it.
 */
package com.lordavia.common.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lordavia.common.BroadcastHelper;

import java.util.List;

public class StoreLauncher {

    /**
     * Builds the URI as prefix plus id and lists every activity able to view it. When the store
     * package is found, the intent is restricted to it, so no chooser appears. Otherwise a web URL
     * is used: the publisher search page if the prefix contains search, else the details page for
     * id.
     */
    private static void openVendingOrWeb(Context context, String prefix, String id) {
        String uriStr = prefix + id;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.packageName.equals("com.android.vending")) {
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
                return;
            }
        }
        String url = prefix.contains("search") ? "https://play.google.com/store/search?q=pub:" + id :
                "https://play.google.com/store/apps/details?id=" + id;
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(webIntent);
    }

    /**
     * When resolveActivity returns null, no app can open the market details URI, so a browser
     * intent on the web details page is started instead.
     */
    private static void openMarketOrWeb(Context context, String prefix, String id) {
        String uriStr = "market://details?id=" + id;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(uriStr);
        intent.setData(uri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            String url = "https://play.google.com/store/apps/details?id=" + id;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void rateApp(Context context, String packageName) {
        // The flag is written with apply, which saves asynchronously; this happens before the
        // broadcast and the store launch.
        SharedPreferences.Editor preDefault = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).edit();
        preDefault.putBoolean("KEY_IS_COMMENTED", true);
        preDefault.apply();
        BroadcastHelper.sendCommentedAction();
        openMarketOrWeb(context, "market://details?id=", packageName);
    }

    public static void rateCurrentApp(Context context) {
        SharedPreferences.Editor preDefault = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).edit();
        preDefault.putBoolean("KEY_IS_COMMENTED", true);
        preDefault.apply();
        BroadcastHelper.sendCommentedAction();

        openMarketOrWeb(context, "market://details?id=", context.getPackageName());
    }

    public static void openStorePage(Context context, String packageName) {
        openVendingOrWeb(context, "market://details?id=", packageName);
    }
}
