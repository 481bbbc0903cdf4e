/*
 * Turns touches on an on-screen drum kit into drum hits, sounds, recorded notes and animations.
 * The key-area touch listener hit-tests every pointer with findDrumAt and tracks which drum each
 * pointer holds in pointerSlots and drumPressed, so a held drum is not retriggered. New hits go to
 * triggerDrum, which notifies the host through DrumListener, plays through DrumSoundManager,
 * appends a timed TuneItem while MainActivity records, and starts the shared press animation.
 * animateStick then moves one of two stick images onto the drum and lets it glide back. hitZone is
 * written during hit testing and read by the sound and stick code, so four drums respond to the
 * third that was struck when MainActivity.isDcReady() is true; bindViews must run before all of
 * this.
 */
package com.lordavia.drum;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lordavia.drum.recording.DrumSoundManager;
import com.lordavia.ad.util.ScreenUtils;
import com.lordavia.drum.utils.DrumApp;
import com.lordavia.drum.utils.TuneItem;
import com.lordavia.realdrumsolo.cn.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class DrumFragment extends Fragment {
    /**
     * Host callback, set in onAttach by casting the activity; triggerDrum fetches it again if it
     * is still null at the first hit.
     */
    DrumListener listener;
    /**
     * One press animation shared by every drum and button view; setupPressAnimation fills it
     * before any hit can start it.
     */
    AnimationSet hitAnimation = new AnimationSet(true);
    /**
     * The two stick images; animateStick favours index 0 for drums 0 to 3 and index 1 for the
     * right-hand drums.
     */
    private ImageView[] drumSticks;
    /**
     * Idle flag per stick (key 0 or 1): animateStick sets it false when it throws that stick, and
     * the strike animation's end listener sets it back to true.
     */
    private Map<Integer, Boolean> stickFree;
    /**
     * Hit-test targets in drum-code order: 0 to 7 are the containers of drums 1 to 8, 8 is the
     * kick image itself, and 9 to 11 are the containers of drums 10 to 12.
     */
    private List<View> drumContainers;
    /**
     * True while at least one finger rests on that drum code (0 to 11), so holding or sliding
     * within a drum does not sound it again.
     */
    private boolean[] drumPressed;
    /**
     * Drum code held by each pointer index, -1 when free; on a lift the later entries shift down
     * one place.
     */
    private int[] pointerSlots;
    private Map<Integer, Boolean> drumActive = new HashMap<>();
    private Timer timer;
    private int currentDrum;
    /**
     * Stick for the next hit: the pointer index clamped to 0 or 1, so a third or later finger maps
     * to stick 1.
     */
    private int stickIndex;

    private ImageView diaoca1Image;
    private ImageView diaoca2Image;
    private ImageView diaoca5Image;
    private ImageView diaoca6Image;

    /**
     * While true, the next touch-driven hit is swallowed and the flag clears; button hits, which
     * pass x = -1, ignore it.
     */
    private boolean suppressNextPress = false;
    private int hitOriginX;
    /**
     * Window position of the view last hit-tested by findDrumAt.
     */
    private int hitOriginY;

    /**
     * Third of the drum struck at the last hit test, 1 to 3; 0 only before any zone is computed.
     * It is recomputed only when MainActivity.isDcReady() is true and otherwise keeps its last
     * value.
     */
    private int hitZone;

    private int dp50Px;

    /**
     * Resting window positions of the sticks, captured once; the translations in animateStick are
     * measured from them.
     */
    private int[] stick0Location;
    private int[] stick1Location;
    /**
     * Defers that capture until the first stick animation, after layout.
     */
    private boolean needsStickLocations = true;

    /**
     * Static, so shared by all instances of the fragment; bindViews reallocates both nine-slot
     * arrays and cacheDrumBitmaps fills them for drums 1 to 9.
     */
    private static Bitmap[] drumBitmaps;
    private static Bitmap[] scaledDrumBitmaps;
    private View keysView;
    RelativeLayout parentLayout;
    private RelativeLayout drum1Container;
    private RelativeLayout drum2Container;
    private RelativeLayout drum3Container;
    private RelativeLayout drum4Container;
    private RelativeLayout drum5Container;
    private RelativeLayout drum6Container;
    private RelativeLayout drum7Container;
    private RelativeLayout drum8Container;
    private RelativeLayout drum10Container;
    private RelativeLayout drum11Container;
    private RelativeLayout drum12Container;
    CircleImageBtn drum1Button;
    CircleImageBtn drum2Button;
    CircleImageBtn drum3Button;
    CircleImageBtn drum4Button;
    CircleImageBtn drum5Button;
    CircleImageBtn drum6Button;
    CircleImageBtn drum7Button;
    CircleImageBtn drum8Button;
    ImageView drum9Image;
    CircleImageBtn drum10Button;
    CircleImageBtn drum11Button;
    CircleImageBtn drum12Button;
    FloatingActionButton sandButton;
    FloatingActionButton clapButton;
    FloatingActionButton cowbellButton;
    private FloatingActionButton changeButton;

    FloatingActionButton studioStopButton;

    private View drum1Background;
    private View drum2Background;
    private View drum3Background;
    private View drum4Background;
    private View drum5Background;
    private View drum6Background;
    private View drum7Background;
    private View drum8Background;

    public DrumFragment() {
        new CircleImageBtn.ClickListener() {
            @Override
            public void onClicked(View v) {
                if (null != listener) {
                    listener.onDrumHit(v.getId(), v);
                }
            }
        };
    }

    /**
     * Handles all touch play. On every event it loops over all pointers, hit-tests each one and
     * updates pointerSlots and drumPressed, so a drum sounds once when a finger lands or slides
     * onto it, and again only after every finger holding it has left.
     */
    private void setupTouchListener() {
        // Being clickable, the view's own onTouchEvent consumes ACTION_DOWN after this listener
        // returns false, so later MOVE and UP events keep arriving.
        keysView.setClickable(true);
        keysView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int pIndex;
                // triggerDrum only compares x with the -1 button marker, so any touch coordinate
                // marks the hit as touch-driven; zones come from findDrumAt's per-pointer
                // coordinates.
                float x = event.getX();
                event.getY();
                getScreenSize();
                int pointerCount = event.getPointerCount();
                int drum = -1;
                // Declared outside the pointer loop: once one pointer of this event is over a
                // drum, the release block after the switch is skipped for every later pointer in
                // the same event.
                boolean drumChanged = false;

                // Every pointer is examined on every event, not just the one whose action this is;
                // drumPressed keeps fingers already down from sounding again on a later down
                // event.
                for (pIndex = 0; pIndex < pointerCount; pIndex++) {
                    drum = findDrumAt(event.getX(pIndex), event.getY(pIndex), drumContainers, event);

                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            if (drum == -1) {
                                continue;
                            }
                            drumActive.put(drum, true);

                            // If the previous slot is empty, this drum goes there to keep the
                            // entries packed; e.g. first finger off-drum and second finger (index
                            // 1) on drum 4 gives slots [4, -1, ...].
                            if (pIndex != 0 && pointerSlots[pIndex - 1] == -1) {
                                pointerSlots[pIndex - 1] = drum;
                            } else {
                                pointerSlots[pIndex] = drum;
                            }
                            // Only a drum that no finger holds sounds; a previous timer, if any,
                            // is cancelled first.
                            if (!drumPressed[drum]) {
                                if (null != timer) {
                                    timer.cancel();
                                }
                                currentDrum = drum;

                                // Pointer 0 or 1 picks that stick; pointer 2 and up pick stick 1.
                                if (pIndex > 1) {
                                    stickIndex = 1;
                                } else {
                                    stickIndex = pIndex;
                                }
                                triggerDrum(drum, x);
                                drumPressed[drum] = true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Slide handling compares the drum now under this pointer with the one
                            // its slot held.
                            drum = findDrumAt(event.getX(pIndex), event.getY(pIndex), drumContainers, event);
                            int old = pointerSlots[pIndex];
                            // Off every drum: the slot is left as it is, and the release check
                            // after the switch may free it.
                            if (drum < 0 || drum >= drumContainers.size() || drumContainers.get(drum) == null) {
                                break;
                            }
                            // A pointer of this move is over a drum
                            drumChanged = true;
                            if (drum != old) {
                                // The own slot is cleared first so the scan only sees other
                                // fingers; as a result an old value of -1 is always found, and
                                // drumPressed is never indexed with -1.
                                pointerSlots[pIndex] = -1;
                                boolean foundNew = false;
                                boolean foundOld = false;
                                // The scan covers only the first pointerCount slots.
                                for (int i = 0; i < pointerCount; i++) {
                                    if (pointerSlots[i] == old) {
                                        foundOld = true;
                                    }
                                    if (pointerSlots[i] == drum) {
                                        foundNew = true;
                                    }
                                }
                                // The new drum sounds only if no other finger already holds it.
                                if (!foundNew) {
                                    if (pIndex > 1) {
                                        stickIndex = 1;
                                    } else {
                                        stickIndex = pIndex;
                                    }
                                    triggerDrum(drum, x);
                                    currentDrum = drum;
                                    drumPressed[drum] = true;
                                }
                                pointerSlots[pIndex] = drum;

                                // The drum left behind is released only when no other finger stays
                                // on it, so two fingers on one drum keep it pressed.
                                if (!foundOld) {
                                    drumPressed[old] = false;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            // Every pointer passes through this case, but only the lifted one
                            // changes state.
                            if (event.getActionIndex() == pIndex) {
                                // Drop the lifted pointer's slot and shift the later ones down
                                for (int i = pIndex; i < pointerSlots.length; i++) {
                                    // Example: slots [3, 5, 7, -1, ...] with index 1 lifted become
                                    // [3, 7, -1, -1, ...]. Copying stops at the first empty slot,
                                    // and the last slot always ends as -1.
                                    if (i != pointerSlots.length - 1 && pointerSlots[i + 1] >= 0) {
                                        pointerSlots[i] = pointerSlots[i + 1];
                                    } else {
                                        pointerSlots[i] = -1;
                                    }
                                }
                                // drum is the drum under the lifted finger now. Since the shift
                                // always leaves the last slot -1, a finger lifted off every drum
                                // (drum -1) counts as found, and drumPressed[-1] is never read.
                                boolean foundDrum = false;
                                for (int pointer : pointerSlots) {
                                    if (pointer == drum) {
                                        foundDrum = true;
                                        break;
                                    }
                                }
                                if (!foundDrum) {
                                    drumPressed[drum] = false;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Pointer moved off every drum: release the drum it held
                    if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !drumChanged
                            && pointerSlots[pIndex] != -1) {
                        drumPressed[pointerSlots[pIndex]] = false;
                        // Same downward shift of later slots as on a lift.
                        for (int i = pIndex; i < pointerSlots.length; i++) {
                            if (i != pointerSlots.length - 1 && pointerSlots[i + 1] >= 0) {
                                pointerSlots[i] = pointerSlots[i + 1];
                            } else {
                                pointerSlots[i] = -1;
                            }
                        }
                    }
                }
                // Not consuming here leaves the event to the view's default handling, see
                // setClickable above.
                return false;
            }
        });
    }

    private void setupPressAnimation() {
        // Shrinks a view to 95% around its own centre over 100 ms; fillBefore applies the starting
        // scale of 1.0 before the run begins.
        ScaleAnimation pressScale = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pressScale.setDuration(100);
        hitAnimation.addAnimation(pressScale);
        hitAnimation.setFillBefore(true);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement DrumListener, or this cast throws ClassCastException on
        // attach.
        listener = (DrumListener)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DrumApp.getInstance().trackActivity(getActivity());
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // bindViews must come first: the button listeners, press animation, touch handler and
        // bitmap cache all read fields it assigns, and cacheDrumBitmaps writes into arrays it
        // allocates.
        View view = inflater.inflate(
                R.layout.main_fragment, container, false);
        bindViews(view);
        setupButtonListeners();
        setupPressAnimation();
        setupTouchListener();
        cacheDrumBitmaps();
        return view;
    }

    /**
     * Records where each stick rests in the window. animateStick calls it on its first run instead
     * of bindViews, because window positions are only meaningful once the layout is placed.
     */
    private void cacheStickLocations() {
        stick0Location = new int[2];
        drumSticks[0].getLocationInWindow(stick0Location);
        stick1Location = new int[2];
        drumSticks[1].getLocationInWindow(stick1Location);
    }

    /**
     * The three extra instruments use drum codes 12 to 14 with x = -1. triggerDrum then skips the
     * listener call and the suppress check, and animateStick moves no stick for them.
     */
    private void setupButtonListeners() {
        sandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerDrum(12, -1);
            }
        });
        clapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerDrum(13, -1);
            }
        });
        cowbellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerDrum(14, -1);
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showTypeAndPause();
            }
        });
    }

    /**
     * Keeps the original and a resized copy of the background bitmap of drum codes 0 to 8; drums
     * 10 to 12 are not cached. Each background must be a BitmapDrawable or the cast throws, and
     * the copy is sized from the view's layout params width and height.
     */
    private void cacheDrumBitmaps() {
        for (int i = 0; i < 9; i++) {
            View instrumentView = null;
            switch (i) {
                case 0:
                    instrumentView = drum1Button;
                    break;
                case 1:
                    instrumentView = drum2Button;
                    break;
                case 2:
                    instrumentView = drum3Button;
                    break;
                case 3:
                    instrumentView = drum4Button;
                    break;
                case 4:
                    instrumentView = drum5Button;
                    break;
                case 5:
                    instrumentView = drum6Button;
                    break;
                case 6:
                    instrumentView = drum7Button;
                    break;
                case 7:
                    instrumentView = drum8Button;
                    break;
                case 8:
                    instrumentView = drum9Image;
                    break;
                default:
                    break;
            }
            // The switch covers every i the loop produces, so instrumentView is set for each pass.
            drumBitmaps[i] = ((BitmapDrawable) instrumentView.getBackground()).getBitmap();
            scaledDrumBitmaps[i] = scaleBitmap(drumBitmaps[i], instrumentView.getLayoutParams().width,
                    instrumentView.getLayoutParams().height);
        }
    }


    @SuppressLint("RestrictedApi")
    public void showPlayMode() {
        drum2Background.setVisibility(View.VISIBLE);
        drum3Background.setVisibility(View.VISIBLE);
        drum4Background.setVisibility(View.VISIBLE);
        drum5Background.setVisibility(View.VISIBLE);
        drum6Background.setVisibility(View.VISIBLE);
        drum7Background.setVisibility(View.VISIBLE);
        drum8Background.setVisibility(View.VISIBLE);
        drum1Background.setVisibility(View.VISIBLE);

        studioStopButton.setVisibility(View.VISIBLE);
        this.drum10Button.setVisibility(View.GONE);
        this.drum11Button.setVisibility(View.GONE);
        drum12Button.setVisibility(View.GONE);
    }

    /**
     * Returns [width, height] in pixels. API 17 and up read the real display size; API 14 to 16
     * call getRawWidth and getRawHeight through reflection; older levels use DisplayMetrics.
     */
    public int[] getScreenSize() {
        int screenHeight = 0;
        int screenWidth = 0;
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point point = new Point();
                display.getRealSize(point);
                screenWidth = point.x;
                screenHeight = point.y;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Method method = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) method.invoke(display);
                Method heightMethod = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) heightMethod.invoke(display);
            } else {
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] size = new int[2];
        size[0] = screenWidth;
        size[1] = screenHeight;
        return size;
    }

    @SuppressLint("RestrictedApi")
    public void showKitMode() {
        drum2Background.setVisibility(View.GONE);
        drum3Background.setVisibility(View.GONE);
        drum4Background.setVisibility(View.GONE);
        drum5Background.setVisibility(View.GONE);
        drum6Background.setVisibility(View.GONE);
        drum7Background.setVisibility(View.GONE);
        drum8Background.setVisibility(View.GONE);
        drum1Background.setVisibility(View.GONE);

        studioStopButton.setVisibility(View.GONE);
        drum10Button.setVisibility(View.VISIBLE);
        drum11Button.setVisibility(View.VISIBLE);
        drum12Button.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up every view, builds the tables that tie drum codes 0 to 11 to views, and resets
     * touch and stick state; it runs once per view creation.
     */
    private void bindViews(View view) {
        stickFree = new HashMap<>();
        stickFree.put(0, true);
        stickFree.put(1, true);

        dp50Px = ScreenUtils.dpToPx(getActivity(), 50);
        keysView = view.findViewById(R.id.Keys);

        // Reallocated on each view creation; cacheDrumBitmaps fills them afterwards.
        drumBitmaps = new Bitmap[9];
        scaledDrumBitmaps = new Bitmap[9];

        parentLayout = view.findViewById(R.id.parent);

        drum1Button = view.findViewById(R.id.drum1);

        drum2Button = view.findViewById(R.id.drum2);

        drum3Button = view.findViewById(R.id.drum3);

        drum4Button = view.findViewById(R.id.drum4);

        drum5Button = view.findViewById(R.id.drum5);

        drum6Button = view.findViewById(R.id.drum6);

        drum7Button = view.findViewById(R.id.drum7);

        drum8Button = view.findViewById(R.id.drum8);

        drum9Image = view.findViewById(R.id.drum9);

        drum10Button = view.findViewById(R.id.drum10);

        drum11Button = view.findViewById(R.id.drum11);

        drum12Button = view.findViewById(R.id.drum12);

        studioStopButton = view.findViewById(R.id.studio_stop);

        sandButton = view.findViewById(R.id.drum13);
        clapButton = view.findViewById(R.id.drum14);
        cowbellButton = view.findViewById(R.id.drum15);
        changeButton = view.findViewById(R.id.changed);

        drum1Background = view.findViewById(R.id.drum1_bg);
        drum2Background = view.findViewById(R.id.drum2_bg);
        drum3Background = view.findViewById(R.id.drum3_bg);
        drum4Background = view.findViewById(R.id.drum4_bg);
        drum5Background = view.findViewById(R.id.drum5_bg);
        drum6Background = view.findViewById(R.id.drum6_bg);
        drum7Background = view.findViewById(R.id.drum7_bg);
        drum8Background = view.findViewById(R.id.drum8_bg);

        drum1Container = view.findViewById(R.id.drum1_rl);
        drum2Container = view.findViewById(R.id.drum2_rl);
        drum3Container = view.findViewById(R.id.drum3_rl);
        drum4Container = view.findViewById(R.id.drum4_rl);
        drum5Container = view.findViewById(R.id.drum5_rl);
        drum6Container = view.findViewById(R.id.drum6_rl);
        drum7Container = view.findViewById(R.id.drum7_rl);
        drum8Container = view.findViewById(R.id.drum8_rl);

        drum10Container = view.findViewById(R.id.drum10_rl);
        drum11Container = view.findViewById(R.id.drum11_rl);
        drum12Container = view.findViewById(R.id.drum12_rl);

        // The stop click reaches the host only while a listener is attached.
        studioStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onStudioStop();
                }
            }
        });

        diaoca1Image = view.findViewById(R.id.diaoca1);
        diaoca2Image = view.findViewById(R.id.diaoca2);
        diaoca5Image = view.findViewById(R.id.diaoca5);
        diaoca6Image = view.findViewById(R.id.diaoca6);

        // Insertion order here defines the drum code: findDrumAt returns positions in this list,
        // triggerDrum and animateStick switch on the same numbers, and the listener receives code
        // + 1.
        drumContainers = new ArrayList<>();
        drumPressed = new boolean[12];

        drumContainers.add(0, drum1Container);
        drumPressed[0] = false;
        drumActive.put(0, false);

        drumContainers.add(1, drum2Container);
        drumPressed[1] = false;
        drumActive.put(1, false);

        drumContainers.add(2, drum3Container);
        drumPressed[2] = false;
        drumActive.put(2, false);

        drumContainers.add(3, drum4Container);
        drumPressed[3] = false;
        drumActive.put(3, false);

        drumContainers.add(4, drum5Container);
        drumPressed[4] = false;
        drumActive.put(4, false);

        drumContainers.add(5, drum6Container);
        drumPressed[5] = false;
        drumActive.put(5, false);

        drumContainers.add(6, drum7Container);
        drumPressed[6] = false;
        drumActive.put(6, false);

        drumContainers.add(7, drum8Container);
        drumPressed[7] = false;
        drumActive.put(7, false);

        // Drum 9 has no container, so the kick image itself is its hit area.
        drumContainers.add(8, drum9Image);
        drumPressed[8] = false;
        drumActive.put(8, false);

        drumContainers.add(9, drum10Container);
        drumPressed[9] = false;
        drumActive.put(9, false);

        drumContainers.add(10, drum11Container);
        drumPressed[10] = false;
        drumActive.put(10, false);

        drumContainers.add(11, drum12Container);
        drumPressed[11] = false;
        drumActive.put(11, false);

        // One slot per pointer index 0 to 9, all starting free (-1).
        pointerSlots = new int[10];
        for (int i = 0; i < pointerSlots.length; i++) {
            pointerSlots[i] = -1;
        }

        drumSticks = new ImageView[2];
        drumSticks[0] = view.findViewById(R.id.drumstick1);
        drumSticks[1] = view.findViewById(R.id.drumstick2);

        int[] loc = new int[2];
        keysView.getLocationInWindow(loc);
    }



    /**
     * Animates a stick for a drum code with no sound, listener call or recording. It passes the
     * stickIndex left by the last touch, but animateStick picks the stick by drum group.
     */
    public void playDrum(final int index) {
        animateStick(index, drumSticks[stickIndex], stickIndex);
    }

    /**
     * Kits 0 to 6 swap themed images: drums 1 to 9 change backgrounds, drums 10 to 12 and the
     * three extras change foreground images, and the root layout changes its background. Any other
     * value changes nothing, and the bitmaps cached by cacheDrumBitmaps are not rebuilt here.
     */
    public void applyKit(int kit) {
        switch (kit) {
            case 0:
                drum1Button.setBackgroundResource(R.drawable.cymbal1);
                drum2Button.setBackgroundResource(R.drawable.cymbal1);
                drum3Button.setBackgroundResource(R.drawable.drum1);
                drum4Button.setBackgroundResource(R.drawable.drum1);
                drum5Button.setBackgroundResource(R.drawable.cymbal1);
                drum6Button.setBackgroundResource(R.drawable.cymbal1);
                drum7Button.setBackgroundResource(R.drawable.drum1);
                drum8Button.setBackgroundResource(R.drawable.drum1);
                drum9Image.setBackgroundResource(R.drawable.kick1);

                this.drum10Button.setImageResource(R.drawable.drum1);
                this.drum11Button.setImageResource(R.drawable.drum1);
                this.drum12Button.setImageResource(R.drawable.drum1);
                sandButton.setImageResource(R.drawable.sand1);
                clapButton.setImageResource(R.drawable.clap1);
                cowbellButton.setImageResource(R.drawable.cowbell1);
                parentLayout.setBackgroundResource(R.drawable.bg1);
                break;
            case 1:
                drum1Button.setBackgroundResource(R.drawable.cymbal2);
                drum2Button.setBackgroundResource(R.drawable.cymbal2);
                drum3Button.setBackgroundResource(R.drawable.drum2);
                drum4Button.setBackgroundResource(R.drawable.drum2);
                drum5Button.setBackgroundResource(R.drawable.cymbal2);
                drum6Button.setBackgroundResource(R.drawable.cymbal2);
                drum7Button.setBackgroundResource(R.drawable.drum2);
                drum8Button.setBackgroundResource(R.drawable.drum2);
                drum9Image.setBackgroundResource(R.drawable.kick2);

                this.drum10Button.setImageResource(R.drawable.drum2);
                this.drum11Button.setImageResource(R.drawable.drum2);
                this.drum12Button.setImageResource(R.drawable.drum2);
                sandButton.setImageResource(R.drawable.sand2);
                clapButton.setImageResource(R.drawable.clap2);
                cowbellButton.setImageResource(R.drawable.cowbell2);
                parentLayout.setBackgroundResource(R.drawable.bg2);
                break;
            case 2:
                drum1Button.setBackgroundResource(R.drawable.cymbal3);
                drum2Button.setBackgroundResource(R.drawable.cymbal3);
                drum3Button.setBackgroundResource(R.drawable.drum3);
                drum4Button.setBackgroundResource(R.drawable.drum3);
                drum5Button.setBackgroundResource(R.drawable.cymbal3);
                drum6Button.setBackgroundResource(R.drawable.cymbal3);
                drum7Button.setBackgroundResource(R.drawable.drum3);
                drum8Button.setBackgroundResource(R.drawable.drum3);
                drum9Image.setBackgroundResource(R.drawable.kick3);

                this.drum10Button.setImageResource(R.drawable.drum3);
                this.drum11Button.setImageResource(R.drawable.drum3);
                this.drum12Button.setImageResource(R.drawable.drum3);
                sandButton.setImageResource(R.drawable.sand3);
                clapButton.setImageResource(R.drawable.clap3);
                cowbellButton.setImageResource(R.drawable.cowbell3);
                parentLayout.setBackgroundResource(R.drawable.bg3);
                break;
            case 3:
                drum1Button.setBackgroundResource(R.drawable.cymbal4);
                drum2Button.setBackgroundResource(R.drawable.cymbal4);
                drum3Button.setBackgroundResource(R.drawable.drum4);
                drum4Button.setBackgroundResource(R.drawable.drum4);
                drum5Button.setBackgroundResource(R.drawable.cymbal4);
                drum6Button.setBackgroundResource(R.drawable.cymbal4);
                drum7Button.setBackgroundResource(R.drawable.drum4);
                drum8Button.setBackgroundResource(R.drawable.drum4);
                drum9Image.setBackgroundResource(R.drawable.kick4);

                this.drum10Button.setImageResource(R.drawable.drum4);
                this.drum11Button.setImageResource(R.drawable.drum4);
                this.drum12Button.setImageResource(R.drawable.drum4);
                sandButton.setImageResource(R.drawable.sand4);
                clapButton.setImageResource(R.drawable.clap4);
                cowbellButton.setImageResource(R.drawable.cowbell4);
                parentLayout.setBackgroundResource(R.drawable.bg4);
                break;
            case 4:
                drum1Button.setBackgroundResource(R.drawable.cymbal5);
                drum2Button.setBackgroundResource(R.drawable.cymbal5);
                drum3Button.setBackgroundResource(R.drawable.drum5);
                drum4Button.setBackgroundResource(R.drawable.drum5);
                drum5Button.setBackgroundResource(R.drawable.cymbal5);
                drum6Button.setBackgroundResource(R.drawable.cymbal5);
                drum7Button.setBackgroundResource(R.drawable.drum5);
                drum8Button.setBackgroundResource(R.drawable.drum5);
                drum9Image.setBackgroundResource(R.drawable.kick5);

                this.drum10Button.setImageResource(R.drawable.drum5);
                this.drum11Button.setImageResource(R.drawable.drum5);
                this.drum12Button.setImageResource(R.drawable.drum5);
                sandButton.setImageResource(R.drawable.sand5);
                clapButton.setImageResource(R.drawable.clap5);
                cowbellButton.setImageResource(R.drawable.cowbell5);
                parentLayout.setBackgroundResource(R.drawable.bg5);
                break;
            case 5:
                drum1Button.setBackgroundResource(R.drawable.cymbal6);
                drum2Button.setBackgroundResource(R.drawable.cymbal6);
                drum3Button.setBackgroundResource(R.drawable.drum6);
                drum4Button.setBackgroundResource(R.drawable.drum6);
                drum5Button.setBackgroundResource(R.drawable.cymbal6);
                drum6Button.setBackgroundResource(R.drawable.cymbal6);
                drum7Button.setBackgroundResource(R.drawable.drum6);
                drum8Button.setBackgroundResource(R.drawable.drum6);
                drum9Image.setBackgroundResource(R.drawable.kick6);

                this.drum10Button.setImageResource(R.drawable.drum6);
                this.drum11Button.setImageResource(R.drawable.drum6);
                this.drum12Button.setImageResource(R.drawable.drum6);
                sandButton.setImageResource(R.drawable.sand6);
                clapButton.setImageResource(R.drawable.clap6);
                cowbellButton.setImageResource(R.drawable.cowbell6);
                parentLayout.setBackgroundResource(R.drawable.bg6);
                break;
            // Kit 6 has its own cymbals, kick and extras but reuses the drum5 and drum6 shell
            // images of kits 4 and 5.
            case 6:
                drum1Button.setBackgroundResource(R.drawable.cymbal7);
                drum2Button.setBackgroundResource(R.drawable.cymbal7);
                drum3Button.setBackgroundResource(R.drawable.drum5);
                drum4Button.setBackgroundResource(R.drawable.drum5);
                drum5Button.setBackgroundResource(R.drawable.cymbal7);
                drum6Button.setBackgroundResource(R.drawable.cymbal7);
                drum7Button.setBackgroundResource(R.drawable.drum6);
                drum8Button.setBackgroundResource(R.drawable.drum6);
                drum9Image.setBackgroundResource(R.drawable.kick7);

                this.drum10Button.setImageResource(R.drawable.drum6);
                this.drum11Button.setImageResource(R.drawable.drum6);
                this.drum12Button.setImageResource(R.drawable.drum6);
                sandButton.setImageResource(R.drawable.sand7);
                clapButton.setImageResource(R.drawable.clap7);
                cowbellButton.setImageResource(R.drawable.cowbell7);
                parentLayout.setBackgroundResource(R.drawable.bg7);
                break;
            default:
                break;
        }
    }


    /**
     * Returns the first code in drumViews whose bounds strictly contain (x, y), or -1; edge pixels
     * do not count. As a side effect it stores the hit view's window position and, when
     * MainActivity.isDcReady() is true, the hitZone that triggerDrum and animateStick read next.
     */
    private int findDrumAt(final float x, final float y, final List<View> drumViews, final MotionEvent event) {
        int drum = -1;
        double offsetX = ScreenUtils.dpToPx(getActivity(), 0);
        double offsetY = ScreenUtils.dpToPx(getActivity(), 0);

        for (int i = 0; i < drumViews.size(); i++) {
            if (x > drumViews.get(i).getLeft() + (int) offsetX && x < drumViews.get(i).getRight() + (int) offsetX
                    && y > drumViews.get(i).getTop() + (int) offsetY && y < drumViews.get(i).getBottom() + (int) offsetY) {
                drum = i;
                // getAction() is unmasked, so this matches only a primary ACTION_UP, never
                // ACTION_POINTER_UP; on it the zone fields stay untouched.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    return drum;
                }
                // Maps the hit index back to the drawn view, whose width defines the zones.
                View drumView = null;
                switch (drum) {
                    case 0:
                        drumView = drum1Button;
                        break;
                    case 1:
                        drumView = drum2Button;
                        break;
                    case 2:
                        drumView = drum3Button;
                        break;
                    case 3:
                        drumView = drum4Button;
                        break;
                    case 4:
                        drumView = drum5Button;
                        break;
                    case 5:
                        drumView = drum6Button;
                        break;
                    case 6:
                        drumView = drum7Button;
                        break;
                    case 7:
                        drumView = drum8Button;
                        break;
                    case 8:
                        drumView = drum9Image;
                        break;
                    case 9:
                        drumView = drum10Button;
                        break;
                    case 10:
                        drumView = drum11Button;
                        break;
                    case 11:
                        drumView = drum12Button;
                        break;
                    default:
                        break;
                }
                // x is a touch coordinate here, so this is skipped only if it equals the -1 marker
                // exactly.
                if (x != -1) {
                    int[] hitLocation = new int[2];
                    drumView.getLocationInWindow(hitLocation);
                    hitOriginX = hitLocation[0];
                    hitOriginY = hitLocation[1];
                    // Only the horizontal offset into the drum is used; index 1 keeps the window
                    // y.
                    hitLocation[0] = (int) (x - hitOriginX);
                    // Which third of the drum was hit: 1 left, 2 middle, 3 right
                    if (MainActivity.isDcReady()) {
                        hitZone = 0;
                        // With a layout width of 300 the limits are 100 and 200: offset 50 gives
                        // 1, 150 gives 2, 250 gives 3. Exactly 100 gives 1 because this test runs
                        // first, and exactly 200 gives 2.
                        if (drumView.getLayoutParams().width / 3 >= hitLocation[0]) {
                            hitZone = 1;
                        } else if (drumView.getLayoutParams().width / 3 <= hitLocation[0] &&
                                hitLocation[0] <= drumView.getLayoutParams().width * 2 / 3) {
                            hitZone = 2;
                        } else {
                            hitZone = 3;
                        }
                    }
                }
                break;
            }
        }
        return drum;
    }


    /**
     * Plays drum code 0 to 14 and returns false on every path. Codes 0 to 11 first call the
     * listener with code + 1, codes 12 to 14 skip it and force x to -1, and negative codes return
     * at once.
     */
    private boolean triggerDrum(int drum, float x) {
        if (drum < 0) {
            return false;
        }
        View view = null;

        // Covers a hit that arrives before onAttach has set the listener; the same cast rule
        // applies.
        if (listener == null) {
            listener = (DrumListener)getActivity();
        }
        switch (drum) {
            case 0:
                view = drum1Button;
                listener.onDrumHit(drum + 1, view);
                // Drums 0, 1, 4 and 5 also animate an overlay image when MainActivity.isDcReady()
                // is true; the same four drums get zone-dependent sound and stick placement.
                if (MainActivity.isDcReady()) {
                    diaoca1Image.startAnimation(hitAnimation);
                }
                break;
            case 1:
                view = drum2Button;
                listener.onDrumHit(drum + 1, view);
                if (MainActivity.isDcReady()) {
                    diaoca2Image.startAnimation(hitAnimation);
                }
                break;
            case 2:
                view = drum3Button;
                listener.onDrumHit(drum + 1, view);
                break;
            case 3:
                view = drum4Button;
                listener.onDrumHit(drum + 1, view);
                break;
            case 4:
                view = drum5Button;
                listener.onDrumHit(drum + 1, view);
                if (MainActivity.isDcReady()) {
                    diaoca5Image.startAnimation(hitAnimation);
                }
                break;
            case 5:
                view = drum6Button;
                listener.onDrumHit(drum + 1, view);
                if (MainActivity.isDcReady()) {
                    diaoca6Image.startAnimation(hitAnimation);
                }
                break;
            case 6:
                view = drum7Button;
                listener.onDrumHit(drum + 1, view);
                break;
            case 7:
                view = drum8Button;
                listener.onDrumHit(drum + 1, view);
                break;
            case 8:
                view = drum9Image;
                listener.onDrumHit(drum + 1, view);
                break;
            case 9:
                view = drum10Button;
                listener.onDrumHit(drum + 1, view);
                break;
            case 10:
                view = drum11Button;
                listener.onDrumHit(drum + 1, view);
                break;
            case 11:
                view = drum12Button;
                listener.onDrumHit(drum + 1, view);
                break;
            case 12:
                view = sandButton;
                x = -1;
                break;
            case 13:
                view = clapButton;
                x = -1;
                break;
            case 14:
                view = cowbellButton;
                x = -1;
                break;
            default:
                break;
        }
        boolean ret = false;
        if (null != view) {
            if (x != -1) {
                // A touch hit while the flag is set only clears it: the listener has already been
                // called above, but sound, recording, press animation and stick are all skipped.
                if (suppressNextPress) {
                    suppressNextPress = false;
                    ret = false;
                    return ret;
                }
            }
            // playAndRecord is used for the four zone drums struck in the left or right third
            // (zone 1 or 3). Middle hits, zone 0 and every other code use playSound with the same
            // arguments.
            if (MainActivity.isDcReady() && (drum == 5 || drum == 4 || drum == 1 || drum == 0)
                    && hitZone != 2 && hitZone != 0) {
                DrumSoundManager.getInstance().playAndRecord(view.getId(), drum, MainActivity.getMusicPath(), MainActivity.getMusicTitle());
            } else {
                DrumSoundManager.getInstance().playSound(view.getId(), drum, MainActivity.getMusicPath(), MainActivity.getMusicTitle());
            }
            if (MainActivity.isRecording()) {
                // Notes are grouped in 25 ms buckets from the start of recording: a hit 1,234 ms
                // in lands in bucket 49, and a hit at 1,240 ms joins the same list.
                long time = System.currentTimeMillis() - MainActivity.getRecordStartTime();
                long bucket = time / 25;
                // Stored with the same 1-based number the listener receives, so the extras record
                // as 13 to 15.
                TuneItem note = new TuneItem(drum + 1, view);
                List<TuneItem> notes;
                if (MainActivity.getRecordedNotes().containsKey(bucket)) {
                    notes = MainActivity.getRecordedNotes().get(bucket);
                    notes.add(note);
                } else {
                    notes = new ArrayList<>();
                    notes.add(note);
                    MainActivity.getRecordedNotes().put(bucket, notes);
                    // Runs only when a new bucket is opened, not for a hit that joins an existing
                    // one.
                    MainActivity.createNewRecord();
                }
            }
            view.startAnimation(hitAnimation);
        }
        // Reached for every non-suppressed code; animateStick itself returns for the kick and for
        // codes 12 and up.
        animateStick(drum, drumSticks[stickIndex], stickIndex);

        return ret;
    }

    /**
     * Moves one stick onto drum code drumIndex and lets it glide back. The stick is chosen by drum
     * group, not by the stick argument, since every code that reaches placement (0 to 7 and 9 to
     * 11) falls into one of the two groups. The kick (8), negative codes and codes 12 and up move
     * nothing.
     */
    private void animateStick(int drumIndex, ImageView stick, final int stickIndex) {
        if (drumIndex < 0) {
            return;
        }
        if (drumIndex == 8) {
            return;
        }
        ImageView touchedStick = stick;
        if (needsStickLocations) {
            cacheStickLocations();
            needsStickLocations = false;
        }
        // Right-hand drums prefer stick 1; if it is busy, stick 0 is taken even when it is busy
        // too, and marked busy.
        if (drumIndex == 4 || drumIndex == 5 || drumIndex == 6 || drumIndex == 7 || drumIndex == 9 || drumIndex == 10 || drumIndex == 11) {
            if (stickFree.get(1)) {
                touchedStick = drumSticks[1];
                stickFree.put(1, false);
            } else {
                touchedStick = drumSticks[0];
                stickFree.put(0, false);
            }
        }
        // Drums 0 to 3 prefer stick 0 the same way.
        if (drumIndex == 0 || drumIndex == 1 || drumIndex == 2 || drumIndex == 3) {
            if (stickFree.get(0)) {
                touchedStick = drumSticks[0];
                stickFree.put(0, false);
            } else {
                touchedStick = drumSticks[1];
                stickFree.put(1, false);
            }
        }


        int[] loc = new int[2];
        if (drumIndex >= 12) {
            return;
        } else {
            // Window position of the target drum; together with the cached rest position it gives
            // the translation that puts the stick on the drum.
            drumContainers.get(drumIndex).getLocationInWindow(loc);
        }

        // Zone drums: the stick lands halfway down, at a quarter, a half, or two thirds plus 20 px
        // of the drum width for zones 1, 2 and 3. In zone 0 no branch runs, and the stick keeps
        // its current translation.
        if (MainActivity.isDcReady() && (drumIndex == 5 || drumIndex == 4 || drumIndex == 1 || drumIndex == 0)) {
            if (hitZone == 1) {
                if (touchedStick == drumSticks[0]) {
                    // Stick 0 is shifted left by its own width so its right edge meets the target
                    // point; stick 1 puts its left edge there.
                    touchedStick.setTranslationX(loc[0] -stick0Location[0] + drumContainers.get(drumIndex).getWidth() / 4 - touchedStick.getWidth());
                    touchedStick.setTranslationY(loc[1] -stick0Location[1] + drumContainers.get(drumIndex).getHeight() / 2);
                } else {
                    touchedStick.setTranslationX(loc[0] - stick1Location[0] + drumContainers.get(drumIndex).getWidth() / 4);
                    touchedStick.setTranslationY(loc[1] - stick1Location[1] + drumContainers.get(drumIndex).getHeight() / 2);
                }
            } else if (hitZone == 2) {
                if (touchedStick == drumSticks[0]) {
                    touchedStick.setTranslationX(loc[0] - stick0Location[0] + drumContainers.get(drumIndex).getWidth() / 2 - touchedStick.getWidth());
                    touchedStick.setTranslationY(loc[1] - stick0Location[1] + drumContainers.get(drumIndex).getHeight() / 2);
                } else {
                    // E.g. drum at window x 400, stick 1 resting at x 100, drum width 200:
                    // translationX = 400 - 100 + 100 = 400.
                    touchedStick.setTranslationX(loc[0] - stick1Location[0] + drumContainers.get(drumIndex).getWidth() / 2);
                    touchedStick.setTranslationY(loc[1] - stick1Location[1] + drumContainers.get(drumIndex).getHeight() / 2);
                }
            } else if (hitZone == 3) {
                if (touchedStick == drumSticks[0]) {
                    touchedStick.setTranslationX(loc[0] -stick0Location[0] + drumContainers.get(drumIndex).getWidth() * 2 / 3 + 20 - touchedStick.getWidth());
                    touchedStick.setTranslationY(loc[1] -stick0Location[1] + drumContainers.get(drumIndex).getHeight() / 2);
                } else {
                    touchedStick.setTranslationX(loc[0] - stick1Location[0] + drumContainers.get(drumIndex).getWidth() * 2/ 3+ 20);
                    touchedStick.setTranslationY(loc[1] - stick1Location[1] + drumContainers.get(drumIndex).getHeight() / 2);
                }
            }
         } else if (touchedStick == drumSticks[0]) {
            touchedStick.setTranslationX(loc[0] - stick0Location[0] + drumContainers.get(drumIndex).getWidth() / 2 + 10 - touchedStick.getWidth());
            touchedStick.setTranslationY(loc[1] - stick0Location[1] + drumContainers.get(drumIndex).getHeight() / 2 + 10);
        } else {
            touchedStick.setTranslationX(loc[0] - stick1Location[0] + drumContainers.get(drumIndex).getWidth() / 2 + 10);
            touchedStick.setTranslationY(loc[1] - stick1Location[1] + drumContainers.get(drumIndex).getHeight() / 2 + 10);
        }

        final ImageView animatedStick = touchedStick;

        // The stick dips to 80% height and back over 300 ms as the strike. Meanwhile the
        // translation animates back to 0, its resting place, over 2000 ms, so the stick jumps onto
        // the drum and drifts home.
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(touchedStick, "scaleY",
                1.0f, 0.8f, 1.0f);
        scaleY.setDuration(300);
        scaleY.start();
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(touchedStick, "translationX", 0),
                ObjectAnimator.ofFloat(touchedStick, "translationY", 0));
        anim.setDuration(2000);
        anim.start();
        // The stick is freed when the 300 ms strike ends, long before it is home, so it can be
        // thrown again mid-return. Adding the listener after start() still works, because the
        // animation cannot end before this method returns.
        scaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The animated stick is identified by comparing its view id with stick 0's.
                if (animatedStick.getId() == drumSticks[0].getId()) {
                    stickFree.put(0, true);
                } else {
                    stickFree.put(1, true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Returns a new bitmap stretched to exactly width x height, with each axis scaled on its own;
     * e.g. 200 x 100 to 100 x 100 uses factors 0.5 and 1.0. Filtering is on for smoother results.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(width / (float) bmpWidth, height / (float) bmpHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
    }

    /**
     * Shows the four overlay images only while MainActivity.isDcReady() is true; nothing else in
     * this class updates their visibility when that flag changes.
     */
    public void updateDiaocaVisibility() {
        if (MainActivity.isDcReady()) {
            diaoca1Image.setVisibility(View.VISIBLE);
            diaoca2Image.setVisibility(View.VISIBLE);
            diaoca5Image.setVisibility(View.VISIBLE);
            diaoca6Image.setVisibility(View.VISIBLE);
        } else {
            diaoca1Image.setVisibility(View.GONE);
            diaoca2Image.setVisibility(View.GONE);
            diaoca5Image.setVisibility(View.GONE);
            diaoca6Image.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks the host activity implements: onDrumHit gets the 1-based drum number (code + 1)
     * and the hit view for drums 1 to 12, and onStudioStop gets the studio stop button click.
     */
    public interface DrumListener {
        void onDrumHit(int note, View view);

        void onStudioStop();
    }
}
