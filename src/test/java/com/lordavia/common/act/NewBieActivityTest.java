/*
 * Tests the guide screen. Its list has seven rows, and each row opens its page as a dialog whose
 * text comes from the introduce_content strings. On a page, img2 steps forward and img1 steps
 * back. Each step closes the current dialog and shows a new one, so the test always reads
 * ShadowDialog's latest dialog.
 */
package com.lordavia.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.realdrumsolo.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The guide: seven rows, each opening its page; previous and next move between the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class NewBieActivityTest {

    private static String pageText(Dialog page) {
        return ((TextView) page.findViewById(R.id.tv_newbiein)).getText().toString();
    }

    @Test
    public void rowsOpenPagesThatStepToEachOtherAndTheScorePage() {
        NewBieActivity guide = Robolectric.setupActivity(NewBieActivity.class);
        RecyclerView list = guide.findViewById(R.id.newbieListView);
        assertEquals(7, list.getAdapter().getItemCount());

        // Row 1 maps to introduce_content2; img2 from there gives content3, and img1 returns to
        // content2.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals(guide.getString(R.string.introduce_content2), pageText(page));
        assertNotNull(((ImageView) page.findViewById(R.id.img)).getDrawable());
        page.findViewById(R.id.img2).performClick();
        assertFalse(page.isShowing());
        assertEquals(guide.getString(R.string.introduce_content3), pageText(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.img1).performClick();
        assertEquals(guide.getString(R.string.introduce_content2), pageText(ShadowDialog.getLatestDialog()));

        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        Dialog score = ShadowDialog.getLatestDialog();
        // The last row's page has no tv_newbiein text view, yet its img1 button leads to the
        // introduce_content6 page.
        assertNull(score.findViewById(R.id.tv_newbiein));
        score.findViewById(R.id.img1).performClick();
        assertEquals(guide.getString(R.string.introduce_content6), pageText(ShadowDialog.getLatestDialog()));

        // The screen's own back view finishes it.
        guide.findViewById(R.id.back).performClick();
        assertTrue(guide.isFinishing());
    }
}
