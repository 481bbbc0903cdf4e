/*
 * Tests three two-button dialogs against one activity. After a button is tapped, the dialog must
 * be closed, and the caller's listener must have received that same button view.
 */
package com.lordavia.common.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.lordavia.realdrumsolo.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The two-button dialogs close and then hand the tapped button to the caller's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogListenersTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Holds the last view the listener got; tapAndCheck compares it by identity.
     */
    private final View[] tapped = new View[1];
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tapped[0] = v;
        }
    };

    private void tapAndCheck(Dialog dialog, int buttonId) {
        dialog.show();
        View button = dialog.findViewById(buttonId);
        // The dialog must be dismissed and must have passed the button on. assertSame checks that
        // it is the very same view object, not just any view.
        button.performClick();
        assertFalse(dialog.isShowing());
        assertSame(button, tapped[0]);
    }

    @Test
    public void defaultDialogOkRunsTheCallersAction() {
        DefaultDialog dialog = new DefaultDialog(activity);
        dialog.setOkListener(listener);
        tapAndCheck(dialog, R.id.butOK);
    }

    @Test
    public void deleteDialogOkRunsTheCallersDelete() {
        DeleteDialog dialog = new DeleteDialog(activity);
        dialog.setOkListener(listener);
        tapAndCheck(dialog, R.id.butOK);
    }

    @Test
    public void selectImageDialogDeliversTheSecondChoice() {
        SelectImageDialog dialog = new SelectImageDialog(activity);
        dialog.setSecondListener(listener);
        tapAndCheck(dialog, R.id.but2);
    }
}
