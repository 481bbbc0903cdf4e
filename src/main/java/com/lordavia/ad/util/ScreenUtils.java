/*
 * Static helpers that convert density-independent pixels to pixels and read the full physical
 * screen width.
 */
package com.lordavia.ad.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        int width = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = null;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                display = wm.getDefaultDisplay();
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                display = activity.getWindowManager().getDefaultDisplay();
            }
            if(display != null) {
                Point point = new Point();
                // getRealSize reports the whole display, without subtracting system bars or window
                // decorations.
                display.getRealSize(point);
                width = point.x;
            }
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
        }
        return width;
    }

}
