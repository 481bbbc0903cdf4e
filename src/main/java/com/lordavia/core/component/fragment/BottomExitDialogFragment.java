/*
 * Shows a full-width exit dialog at the bottom of the screen, with two buttons whose roles depend
 * on whether ExitHelper reports the rating prompt as skipped. If it is not skipped, the confirm
 * button opens the rating flow and the cancel button closes the dialog and finishes the host
 * activity. If it is skipped, the buttons are relabelled as exit and cancel, the rating prompt
 * layout is hidden, and an ad for the "exit_menu" strategy fills the ad container. The ad handler
 * created on that path is kept in a field so the pause, resume and destroy callbacks can pass
 * lifecycle events on to it.
 */
package com.lordavia.core.component.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lordavia.ad.AdBinder;
import com.lordavia.ad.AdHandler;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.R;
import com.lordavia.core.rate.ExitHelper;

public class BottomExitDialogFragment extends DialogFragment {

    /**
     * Builds an instance with no argument Bundle; all setup happens in the lifecycle callbacks
     * below.
     */
    public static DialogFragment newInstance() {
        return new BottomExitDialogFragment();
    }

    /**
     * Assigned in onViewCreated, so showExitAd can only run after that point, which is why it is
     * called from there.
     */
    protected ViewGroup adContainer;

    /**
     * Stays null unless showExitAd created a handler, so every lifecycle forwarder checks for null
     * before calling it.
     */
    private AdHandler adHandler;

    /**
     * Hides the container when no "exit_menu" strategy exists or the strategy says not to show, so
     * the dialog collapses instead of leaving blank space; otherwise a handler is created and
     * renders into the container.
     */
    private void showExitAd() {
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("exit_menu");
        if (adStrategy == null || !adStrategy.isShow()) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        adHandler = AdBinder.createHandler(adStrategy);
        adHandler.show(adContainer);
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature is requested here, before the dialog's content is set, because window
        // features must be requested before content exists.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses attachToRoot false because the DialogFragment adds the returned view to the dialog
        // itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom_exit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adHandler != null) {
            adHandler.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adHandler != null) {
            adHandler.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adHandler != null) {
            adHandler.resume();
        }
    }

    @Override
    public void onStart() {
        // The dialog and its window exist once super.onStart has run, so the window layout is
        // applied here rather than at creation.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // Anchors the sheet to the bottom edge, makes it as wide as the screen and as tall as
            // its content, so on a 1080px-wide screen the dialog is 1080px wide.
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        setStyle(STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);
        final Button btnYes = view.findViewById(R.id.btn_sure);
        final Button btnNo = view.findViewById(R.id.btn_cancel);
        adContainer = view.findViewById(R.id.ad_container);
        // The skipped flag decides the meaning of both buttons: rate or leave while the prompt is
        // still active, exit or stay once it has been skipped.
        if (!ExitHelper.isRateSkipped(getActivity())) {
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the rating flow and then closes only the dialog, so the activity keeps
                    // running.
                    ExitHelper.gotoRate(getActivity());
                    dismiss();
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before finishing so the dialog is not left attached to a finishing
                    // activity.
                    dismiss();
                    getActivity().finish();
                }
            });
        } else {
            btnYes.setText(R.string.sure_exit_app);
            btnNo.setText(android.R.string.cancel);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The ad is shown only on this branch, in the space the hidden rating prompt would
            // otherwise take.
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);
            showExitAd();
        }
    }
}
