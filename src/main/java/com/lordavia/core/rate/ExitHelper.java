/*
 * Shows a rate prompt dialog at most once at a time and stops prompting once the user has gone to
 * rate. checkAndShowRate asks isRateSkipped, which reads the settings switches and a stored flag
 * in the "PRE_DEFAULT" preferences. If prompting is allowed, it opens the dialog and sets a static
 * flag that the dialog's dismiss listener clears. The positive button calls gotoRate, which stores
 * the flag, opens the market page for this package and notifies a context that implements
 * RateCallback.
 */
package com.lordavia.core.rate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.core.R;
import com.lordavia.core.component.fragment.BottomExitDialogFragment;
import com.lordavia.core.config.CoreSettings;

import java.lang.ref.WeakReference;

public class ExitHelper{
    public interface RateCallback{
        void onRated();
    }
    /**
     * Shared by all activities in the process; true from show until dismiss, so a second prompt is
     * not stacked on an open one.
     */
    private static boolean commentDialogShown;
    public static void gotoRate(Context context){
        // The flag is stored before the market opens, so later checks skip the prompt. apply()
        // updates memory at once and writes to disk asynchronously.
        setCommented(context, true);
        CoreSettings.getInstance().openMarket(context, context.getPackageName());
        if(context instanceof RateCallback){
            ((RateCallback)context).onRated();
        }
    }

    private static boolean shouldRate(Context context){
        return !isRateSkipped(context);
    }

    public static boolean isRateSkipped(Context context){
        // The prompt is skipped when both rate and comment are disabled. If either one is enabled,
        // for example rate off but comment on, the stored flag decides.
        if(!CoreSettings.getInstance().isRateEnabled()&&!CoreSettings.getInstance().isCommentEnabled()) return true;
        return getPrefs(context).getBoolean("KEY_IS_COMMENTED", false);
    }

    public static void showBottomExitDialog(AppCompatActivity context) {
        BottomExitDialogFragment.newInstance().show(context.getSupportFragmentManager(), "BottomExitDialogFragment");
    }



    private static SharedPreferences getPrefs(Context context){

        return context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
    }

    private static void setCommented(Context context, boolean value){
        getPrefs(context).edit().putBoolean("KEY_IS_COMMENTED", value).apply();
    }

    private static void showCommentDialog(final WeakReference<Activity> activityRef){
        // The activity may already be collected, and one that is finishing must not receive a
        // dialog.
        if(activityRef.get()==null) return;
        View root= LayoutInflater.from(activityRef.get()).inflate(R.layout.layout_comment_dialog, null);
        if(activityRef.get().isFinishing()) return;
        new AlertDialog.Builder(activityRef.get())
                .setView(root)
                .setPositiveButton(R.string.goto_now, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        gotoRate(activityRef.get());
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){

                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener(){
                    @Override
                    public void onDismiss(DialogInterface dialog){
                        commentDialogShown = false;
                    }
                })
                .show();
        // Set after show(); the dismiss listener clears it for every way the dialog closes,
        // including the negative button.
        commentDialogShown = true;
    }

    public static void checkAndShowRate(WeakReference<Activity> activityRef){
        Activity activity = activityRef.get();
        if(activity==null) return;
        // Nothing happens while a prompt is open or after the user has gone to rate.
        if(!commentDialogShown&&shouldRate(activity)){
            showCommentDialog(activityRef);
        }

    }

}
