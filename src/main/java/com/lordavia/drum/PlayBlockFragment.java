/*
 * Shows twelve drum pads in a fragment and turns touch events forwarded by MainActivity into pad
 * presses, swapping each pad between its down and up drawables. Pad views are found by the names
 * stn1 to stn12, so pad index i is view stn(i+1), and callbacks report i+1. On each event every
 * pointer is hit-tested by padAt. touchedPads records which pad each pointer index holds and
 * pressed records which pads are shown down, so a pad is released only when no slot still holds
 * it. The host must be a MainActivity that implements PadListener, because onAttach and
 * onCreateView cast the activity to both types.
 */
package com.lordavia.drum;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordavia.ad.util.ScreenUtils;
import com.lordavia.realdrumsolo.cn.R;

public class PlayBlockFragment extends Fragment {
    private float density;
    /**
     * Host activity, cast in onAttach; it receives each new press as a 1-based pad number.
     */
    private PadListener listener;
    View rootView;
    /**
     * Indexed 0 to 11 in the order stn1 to stn12; padAt scans them in this order.
     */
    private ImageView[] pads;
    /**
     * Whether each pad currently shows its down image; this keeps a pad that one finger already
     * holds from being pressed and reported again.
     */
    private boolean[] pressed;
    /**
     * One slot for each pointer index from 0 to 9, holding the pad index under that pointer or -1.
     */
    private int[] touchedPads;
    /**
     * Defaults to false, so until setReportEnabled or setReportEnabled2 is called, presses change
     * images but reach no listener.
     */
    private boolean reportEnabled;
    private int[] padIds;
    private MainActivity.TouchListener touchListener;

    /**
     * The cast throws ClassCastException if the activity is not a PadListener; density is cached
     * for padAt's top offset.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (PadListener) getActivity();
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * All pad arrays are built before the touch listener is registered, because the listener
     * indexes pads, pressed and touchedPads from the first event on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.play_block_fragment, container, false);
        padIds = new int[12];
        for(int i=1;i<13;i++) {
            // Ids are looked up by resource name, so adding a pad needs a new stnN id in the
            // layout and larger arrays; an unknown name yields 0.
            padIds[i-1] = getResources().getIdentifier("stn"+i, "id", getActivity().getPackageName());
        }
        pads = new ImageView[padIds.length];
        pressed = new boolean[padIds.length];
        for (int i = 0; i < padIds.length; i++) {
            pads[i] = rootView.findViewById(padIds[i]);
            pressed[i] = false;
        }
        touchedPads = new int[10];
        // Every slot starts at -1, meaning that no pointer holds a pad.
        for (int i = 0; i < touchedPads.length; i++) {
            touchedPads[i] = -1;
        }
        final RelativeLayout rl = rootView.findViewById(R.id.parent);
        touchListener = new MainActivity.TouchListener() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                // Every pointer is walked on every event, not only the one at getActionIndex, so a
                // down event also re-checks fingers already on pads; pressed keeps those from
                // triggering again.
                int pointerCount = event.getPointerCount();
                for(int i=0; i<pointerCount; i++) {
                    // pad is -1 when this pointer is outside every pad.
                    final int pad = padAt(event.getX(i),event.getY(i),pads);
                    boolean handled = false;
                    if(pad != -1) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_POINTER_DOWN:

                                // For a later pointer, the pad goes into the previous slot if that
                                // slot is empty, otherwise into its own slot. Example: a first
                                // finger on pad 2 gives slots [2,-1,...]; a second finger going
                                // down on pad 7 at index 1 finds slot 0 taken and stores 7 in slot
                                // 1.
                                if(i != 0) {
                                    if(touchedPads[i-1] == -1) {
                                        touchedPads[i-1] = pad;
                                    } else {
                                        touchedPads[i] = pad;
                                    }

                                } else {
                                    touchedPads[i] = pad;
                                }
                                //如果 pad 没有按下
                                if (!pressed[pad]) {
                                    // Only the first press of a pad is drawn and reported; a
                                    // second finger landing on a held pad changes nothing.
                                    pressPad(pad);
                                    if(reportEnabled && listener != null) {
                                        listener.onPadTriggered(pad + 1);//按钮编号从 1 开始
                                    }
                                    pressed[pad] = true;
                                }

                                break;
                            case MotionEvent.ACTION_MOVE:
                                // newPad equals pad here, since both come from the same
                                // coordinates; oldPad is what this pointer held before the move.
                                int newPad = padAt(event.getX(i),event.getY(i),pads);
                                int oldPad = touchedPads[i];
                                //新落点有效时
                                if(newPad >= 0 && newPad < pads.length && pads[newPad] != null) {
                                    // On a slide onto a different pad, the slot is cleared first
                                    // so that the scan below counts only the other pointers.
                                    if (newPad != oldPad) {//当新旧落点不为同一个时
                                        touchedPads[i] = -1;//清除当前触点的落点
                                        // Example: two fingers are on pad 4 and one slides to pad
                                        // 6. The other slot still holds 4, so oldFound stays true
                                        // and pad 4 stays down while pad 6 is pressed and reported
                                        // as 7. If oldPad was -1, the cleared slot itself matches
                                        // it, so no release is attempted.
                                        boolean oldFound = false;
                                        boolean newFound = false;
                                        //检测所有按压点，如果包含旧落点
                                        for (int j = 0; j < pointerCount; j++) {
                                            if (touchedPads[j] == oldPad) {
                                                oldFound = true;
                                            }
                                            if (touchedPads[j] == newPad) {
                                                newFound = true;
                                            }
                                        }
                                        if (!newFound) {//若新落点未被按下
                                            pressPad(newPad);//按下该面板
                                            if (reportEnabled && listener != null) {
                                                listener.onPadTriggered(newPad + 1);
                                            }
                                            pressed[newPad] = true;//设置其为激活
                                        }
                                        touchedPads[i] = newPad;//设置新落点
                                        if (!oldFound) {//若旧的落点不是任意落点，即最终落点
                                            releasePad(oldPad);//再释放之
                                            pressed[oldPad] = false;//设置为不激活状态
                                        }
                                    }
                                    // Any valid pad under the pointer marks the move as handled,
                                    // which keeps the slide-off branch below from running.
                                    handled = true;
                                }
                                break;

                            case MotionEvent.ACTION_POINTER_UP:
                            case MotionEvent.ACTION_UP:

                                // The loop runs once per pointer, but only the pointer that
                                // actually lifted is processed.
                                if (event.getActionIndex() != i) break;
                                //抬起的触点之后的落点依次前移
                                for (int x = i; x < touchedPads.length; x++) {
                                    // Later slots move down one place to follow the renumbering of
                                    // pointer indices after a pointer lifts, and every slot from
                                    // the first empty one on becomes -1. Example: slots [3,5,7,-1]
                                    // with index 1 lifting become [3,7,-1,-1].
                                    if (x != touchedPads.length - 1 && touchedPads[x + 1] >= 0) {
                                        touchedPads[x] = touchedPads[x + 1];
                                    } else {
                                        touchedPads[x] = -1;
                                    }
                                }
                                // The pad is released only if no remaining slot holds it, so a pad
                                // pressed by two fingers stays down until both lift.
                                boolean found = false;
                                for (int x = 0; x < touchedPads.length; x++) {
                                    if (touchedPads[x] == pad) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    releasePad(pad);
                                    pressed[pad] = false;
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                       // A pointer outside every pad resets the images and backgrounds of all
                       // twelve pads; this branch does not touch pressed or touchedPads.
                       releaseAllPads();
                    }
                    // A move that ends outside every pad leaves handled false, so the pad this
                    // pointer held is released and its slot is removed, as on a lift.
                    if(event.getActionMasked() == MotionEvent.ACTION_MOVE && !handled) {
                        if(touchedPads[i] != -1) {
                            releasePad(touchedPads[i]);
                            pressed[touchedPads[i]] = false;
                            //相当于 ACTION_POINTER_UP
                            for (int x = i; x < touchedPads.length; x++) {
                                if (x != touchedPads.length - 1 && touchedPads[x + 1] >= 0) {
                                    touchedPads[x] = touchedPads[x + 1];
                                } else {
                                    touchedPads[x] = -1;
                                }
                            }
                        }
                    }
                }
            }
        };
        ((MainActivity)getActivity()).addTouchListener(touchListener);
        return rootView;
    }

    /**
     * Unregisters the same listener instance that onCreateView added, so MainActivity stops
     * forwarding events to this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity)getActivity()).removeTouchListener(touchListener);
    }

    //按下面板
    public void pressPad(int pad) {
        // Indices outside 0 to 11, including -1 from an empty slot, are ignored. Each case picks
        // that drum's down image, and any valid index also gets the pressed mat background.
        if(pad >= 0 && pad <= 11) {
            switch (pad) {
                case 0:
                    pads[pad].setImageResource(R.drawable.bass_drum_down);
                    break;
                case 1:
                    pads[pad].setImageResource(R.drawable.ride_cymbal_down);
                    break;
                case 2:
                    pads[pad].setImageResource(R.drawable.high_tom_down);
                    break;
                case 3:
                    pads[pad].setImageResource(R.drawable.mid_tom_down);
                    break;
                case 4:
                    pads[pad].setImageResource(R.drawable.splash_crash_down);
                    break;
                case 5:
                    pads[pad].setImageResource(R.drawable.closehh_down);
                    break;
                case 6:
                    pads[pad].setImageResource(R.drawable.snare_tom_down);
                    break;
                case 7:
                    pads[pad].setImageResource(R.drawable.low_tom_down);
                    break;
                case 8:
                    pads[pad].setImageResource(R.drawable.openhh_down);
                    break;
                case 9:
                    pads[pad].setImageResource(R.drawable.sandham_down);
                    break;
                case 10:
                    pads[pad].setImageResource(R.drawable.clap_down);
                    break;
                case 11:
                    pads[pad].setImageResource(R.drawable.ring_down);
                    break;
            }
            pads[pad].setBackgroundResource(R.drawable.mat_pressed);
        }
    }
    //抬起面板
    public void releasePad(int pad) {
        // Mirrors pressPad, restoring the up image and the plain mat; indices outside 0 to 11 do
        // nothing.
        if(pad >= 0 && pad <= 11) {
            switch (pad) {
                case 0:
                    pads[pad].setImageResource(R.drawable.bass_drum_up);
                    break;
                case 1:
                    pads[pad].setImageResource(R.drawable.ride_cymbal_up);
                    break;
                case 2:
                    pads[pad].setImageResource(R.drawable.high_tom_up);
                    break;
                case 3:
                    pads[pad].setImageResource(R.drawable.mid_tom_up);
                    break;
                case 4:
                    pads[pad].setImageResource(R.drawable.splash_crash_up);
                    break;
                case 5:
                    pads[pad].setImageResource(R.drawable.closehh_up);
                    break;
                case 6:
                    pads[pad].setImageResource(R.drawable.snare_tom_up);
                    break;
                case 7:
                    pads[pad].setImageResource(R.drawable.low_tom_up);
                    break;
                case 8:
                    pads[pad].setImageResource(R.drawable.openhh_up);
                    break;
                case 9:
                    pads[pad].setImageResource(R.drawable.sandham_up);
                    break;
                case 10:
                    pads[pad].setImageResource(R.drawable.clap_up);
                    break;
                case 11:
                    pads[pad].setImageResource(R.drawable.ring_up);
                    break;
            }
            pads[pad].setBackgroundResource(R.drawable.mat);

        }

    }

    /**
     * Has the same effect as setReportEnabled.
     */
    public void setReportEnabled2(boolean enabled) {
        this.reportEnabled = enabled;
    }
    //释放全部面板
    public void releaseAllPads() {
        // Needs all twelve pad views to exist; unlike releasePad it takes no index and leaves
        // pressed unchanged.
        pads[0].setImageResource(R.drawable.bass_drum_up);
        pads[1].setImageResource(R.drawable.ride_cymbal_up);
        pads[2].setImageResource(R.drawable.high_tom_up);
        pads[3].setImageResource(R.drawable.mid_tom_up);
        pads[4].setImageResource(R.drawable.splash_crash_up);
        pads[5].setImageResource(R.drawable.closehh_up);
        pads[6].setImageResource(R.drawable.snare_tom_up);
        pads[7].setImageResource(R.drawable.low_tom_up);
        pads[8].setImageResource(R.drawable.openhh_up);
        pads[9].setImageResource(R.drawable.sandham_up);
        pads[10].setImageResource(R.drawable.clap_up);
        pads[11].setImageResource(R.drawable.ring_up);
        for (int i = 0; i < 12; i++) {
            pads[i].setBackgroundResource(R.drawable.mat);
        }
    }

    //返回坐标所在的面板下标，没有则返回 -1
    private int padAt(float x, float y, ImageView[] pads) {
        // Event coordinates are relative to the activity, while view bounds are relative to their
        // parent, so an offset is added. left comes from ScreenUtils.dpToPx for 0 dp, and top is
        // 50 dp rounded to pixels; for example, density 3 gives (int) 150.5 = 150.
        int left = ScreenUtils.dpToPx(getActivity(), 0);
        int top = (int) (50 * density + 0.5f);//层所在 activity 的坐标
        for (int i = 0; i < pads.length; i++) {
            // The comparisons are strict, so a point exactly on a pad's edge misses it; the first
            // pad in index order that matches wins.
            if(x > pads[i].getLeft()+left && x < pads[i].getRight()+left && y > pads[i].getTop()+top && y < pads[i].getBottom()+top) {
                return i;
            }

        }
        return -1;
    }

    /**
     * Gates every onPadTriggered call in the touch listener.
     */
    public void setReportEnabled(boolean enable) {
        this.reportEnabled = enable;
    }

    /**
     * rootView is set in onCreateView, so this works only after the view has been created.
     */
    public View findPadView(int id) {
        return rootView.findViewById(id);
    }


    /**
     * Implemented by the host activity; pad runs from 1 to 12.
     */
    public static interface PadListener {
        void onPadTriggered(int pad);
    }
}
