/*
 * Plays drum-pad samples through one shared SoundPool and logs every pad hit so it can be turned
 * into a recording. loadSounds picks one of seven sample kits by type and maps each pad view id to
 * a DrumPad that holds the SoundPool sound id. The three play methods each look up the pad,
 * optionally play it, build a RecordElement and pass it to addHit. addHit keeps hits in a rolling
 * buffer while no session exists, or forwards them to the active AudioRecorder. The session
 * lifecycle is startRecording, then stopRecording, then finishRecording or cancelRecording, and
 * release tears the singleton down.
 */
package com.lordavia.drum.recording;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.lordavia.realdrumsolo.cn.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 鼓声音管理器 单例
 */
public class DrumSoundManager {
    /**
     * Created lazily by loadSounds; stays null until then, so stopRecording and the play methods
     * need loadSounds to have run first.
     */
    private SoundPool soundPool;
    /**
     * Maps a pad's view id (R.id.drumN or R.id.stnN) to its DrumPad, in insertion order; every
     * branch of loadSounds fills it with 27 entries, and an empty map is what makes
     * isSoundPoolReady report false.
     */
    private Map<Integer, DrumPad> pads;
    /**
     * Boxed flag, unboxed by each if; it becomes true after the first sample of any kind finishes
     * loading, and until then the play methods still log hits but make no sound.
     */
    private Boolean loadComplete;
    /**
     * Reset to false at the start of loadSounds and set to true once every load request has been
     * queued; it is read only through isLoaded.
     */
    private boolean loaded;
    /**
     * Per-index playback volume used for both stereo channels; it has 15 slots, so the index
     * passed to playSound, playAndRecord or setVolume must be 0 to 14 or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private float[] volumes;
    /**
     * Holds hits made while no session is running, so a recording started just after playing can
     * include them; startRecording passes this same list to the AudioRecorder.
     */
    private List<RecordElement> recordedHits;
    /**
     * Non-null only from startRecording until finishRecording or cancelRecording; addHit uses it
     * to decide whether a hit is buffered or sent to the session.
     */
    private AudioRecorder recordingSession;

    /**
     * Single shared manager; release sets it back to null so the next getInstance builds a fresh,
     * empty one.
     */
    private static DrumSoundManager instance;

    /**
     * Drops unsaved hits older than 8000 ms from the buffer, with a strict comparison: a hit at
     * time 1000 is removed when the time is 9001 or later and kept at exactly 9000. Saved hits are
     * never removed here, whatever their age.
     */
    private void removeStaleHits() {
        // Removals are collected first and applied after the loop, because removing from an
        // ArrayList inside a for-each over it throws ConcurrentModificationException.
        List<RecordElement> toRemove = new ArrayList<>();
        for (RecordElement recordElement : recordedHits) {
            if (!recordElement.isSaved() && System.currentTimeMillis() - recordElement.getTime() > 8000L) {
                toRemove.add(recordElement);
            }
        }
        recordedHits.removeAll(toRemove);
    }

    /**
     * Private so the only way in is getInstance; the pool and pads stay empty until loadSounds is
     * called.
     */
    private DrumSoundManager() {
        pads = new LinkedHashMap<>();
        loadComplete = false;
        // Fifteen slots at full volume (1.0), matching the index range the play methods expect.
        volumes = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
        recordedHits = new ArrayList<>();
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and create two managers.
     */
    public static synchronized DrumSoundManager getInstance() {
        if (instance == null) {
            instance = new DrumSoundManager();
        }
        return instance;
    }

    //添加播放录音
    public void playAndRecord(int id, int index, String audioPath, String title) {
        // id must be a key put by loadSounds; otherwise pad is null and the next line throws
        // NullPointerException, since this method has no null check.
        DrumPad pad = pads.get(id);
        pad.setFilePath(audioPath);
        pad.setTitle(title);
        if (loadComplete) {
            // The last argument is SoundPool's playback rate, and 2 is its top speed, twice
            // normal; loop 0 plays once, and priority 0 is the lowest.
            soundPool.play(pad.getSoundId(), volumes[index], volumes[index], 0, 0, 2);
        }
        // Stores the pad's sound id in its stream-id slot whether or not play ran; the stream id
        // that play returns is not kept.
        pad.setStreamId(pad.getSoundId());

        // The hit is stamped with the current wall-clock time, and the looping flag is true only
        // when the pad's loop count is -1, which SoundPool uses for endless looping.
        RecordElement recordElement = new RecordElement(pad.getPadId(),
                pad.getResId(),
                System.currentTimeMillis(),
                pad.getLoopCount() == -1,
                pad.getFilePath(),
                pad.getTitle(),
                pad.getTag()
        );
        // Goes through addHit even when loadComplete is still false, so a hit is logged even if
        // nothing was heard.
        addHit(recordElement);
    }


    /**
     * Same path as playSound but with both channel volumes at 0 and normal rate, so the hit is
     * still logged and starts a stream without being heard; index is taken but not used here.
     */
    public void playSilently(int id, int index, String audioPath, String title) {
        DrumPad pad = pads.get(id);
        pad.setFilePath(audioPath);
        pad.setTitle(title);
        if (loadComplete) {
            soundPool.play(pad.getSoundId(), 0, 0, 0, 0, 1);
        }
        pad.setStreamId(pad.getSoundId());

        RecordElement recordElement = new RecordElement(pad.getPadId(),
                pad.getResId(),
                System.currentTimeMillis(),
                pad.getLoopCount() == -1,
                pad.getFilePath(),
                pad.getTitle(),
                pad.getTag()
        );
        addHit(recordElement);
    }

    /**
     * After this call the pool is released but this object still holds it, so callers should get a
     * new manager from getInstance instead of reusing the old reference.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
        instance = null;
    }

    /**
     * Builds the pool and registers 27 pads (drum1 to drum15 and stn1 to stn12) for kit type 1 to
     * 7. Any other type still creates a pool but adds no pads, so isSoundPoolReady stays false and
     * a later call rebuilds the pool.
     */
    public void loadSounds(Context context, int type) {
        // Once a kit has loaded, later calls return here even with a different type, so switching
        // kits needs release and getInstance first.
        if (isSoundPoolReady()) return;
        // API 21 and newer use the builder with up to 10 streams at once; older devices use the
        // older constructor, which allows 5 streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(10)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                    .build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        // SoundPool.load works asynchronously, and this listener fires once per sample when its
        // decoding ends, reporting the status of that sample.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set on the first completed sample, whatever its status, so it does not mean the
                // whole kit is ready.
                loadComplete = true;
                if (sampleId == 122) {
                    loaded = true;
                }
                System.out.println("setOnLoadCompleteListener");
            }
        });
        // Cleared before the load requests are queued and set again at the end of this method.
        loaded = false;
        // Each put calls load separately, so a sample used by two pads (for example drum4 and
        // drum10) is decoded twice and gets two distinct sound ids. Pads drum10 to drum12 reuse
        // the kit's tom2, snare and tom1 samples, and drum13 to drum15 take cabasa, clap and
        // cowbell.
        if (type == 1) {
            //Load the sounds   [store the soundID]
            pads.put(R.id.drum1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_openhh, 1), R.raw.drum_openhh, R.id.drum1));//1openhh
            pads.put(R.id.drum2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_ride, 1), R.raw.drum_ride, R.id.drum2));//2ride
            pads.put(R.id.drum3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_tom3, 1), R.raw.drum_tom3, R.id.drum3));
            pads.put(R.id.drum4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_tom2, 1), R.raw.drum_tom2, R.id.drum4));
            pads.put(R.id.drum5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_crash, 1), R.raw.drum_crash, R.id.drum5));
            pads.put(R.id.drum6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_closehh, 1), R.raw.drum_closehh, R.id.drum6));//6closehh
            pads.put(R.id.drum7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_snare, 1), R.raw.drum_snare, R.id.drum7));//7snare
            pads.put(R.id.drum8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_tom1, 1), R.raw.drum_tom1, R.id.drum8));
            pads.put(R.id.drum9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_kick, 1), R.raw.drum_kick, R.id.drum9));//9kick
            pads.put(R.id.drum10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_tom2, 1), R.raw.drum_tom2, R.id.drum10));
            pads.put(R.id.drum11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_snare, 1), R.raw.drum_snare, R.id.drum11));
            pads.put(R.id.drum12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_tom1, 1), R.raw.drum_tom1, R.id.drum12));
            pads.put(R.id.drum13, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_cabasa, 1), R.raw.drum_cabasa, R.id.drum13));
            pads.put(R.id.drum14, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_clap, 1), R.raw.drum_clap, R.id.drum14));
            pads.put(R.id.drum15, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_cowbell, 1), R.raw.drum_cowbell, R.id.drum15));

            // The stn pads use the same kit in the same order for slots 1 to 9; stn10 to stn12
            // take cabasa, clap and cowbell directly, with no repeated toms.
            pads.put(R.id.stn1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_openhh, 1), R.raw.drum_openhh, R.id.stn1));//1openhh
            pads.put(R.id.stn2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_ride, 1), R.raw.drum_ride, R.id.stn2));//2ride
            pads.put(R.id.stn3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_tom3, 1), R.raw.drum_tom3, R.id.stn3));
            pads.put(R.id.stn4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_tom2, 1), R.raw.drum_tom2, R.id.stn4));
            pads.put(R.id.stn5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_crash, 1), R.raw.drum_crash, R.id.stn5));
            pads.put(R.id.stn6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_closehh, 1), R.raw.drum_closehh, R.id.stn6));//6closehh
            pads.put(R.id.stn7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_snare, 1), R.raw.drum_snare, R.id.stn7));//7snare
            pads.put(R.id.stn8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_tom1, 1), R.raw.drum_tom1, R.id.stn8));
            pads.put(R.id.stn9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_kick, 1), R.raw.drum_kick, R.id.stn9));//9kick
            pads.put(R.id.stn10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_cabasa, 1), R.raw.drum_cabasa, R.id.stn10));
            pads.put(R.id.stn11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_clap, 1), R.raw.drum_clap, R.id.stn11));
            pads.put(R.id.stn12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.drum_cowbell, 1), R.raw.drum_cowbell, R.id.stn12));
        } else if (type == 2) {
            //Load the sounds   [store the soundID]
            pads.put(R.id.drum1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_openhh, 1), R.raw.dance_openhh, R.id.drum1));//1openhh
            // Type 2 fills the same 27 keys in the same slot layout with the dance_ samples; its
            // snare slots use the resource named dance_sanre, and the crash slots use
            // dance_crash_cymbal.
            pads.put(R.id.drum2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_ride, 1), R.raw.dance_ride, R.id.drum2));//2ride
            pads.put(R.id.drum3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_tom3, 1), R.raw.dance_tom3, R.id.drum3));
            pads.put(R.id.drum4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_tom2, 1), R.raw.dance_tom2, R.id.drum4));
            pads.put(R.id.drum5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_crash_cymbal, 1), R.raw.dance_crash_cymbal, R.id.drum5));
            pads.put(R.id.drum6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_closehh, 1), R.raw.dance_closehh, R.id.drum6));//6closehh
            pads.put(R.id.drum7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_sanre, 1), R.raw.dance_sanre, R.id.drum7));//7snare
            pads.put(R.id.drum8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_tom1, 1), R.raw.dance_tom1, R.id.drum8));
            pads.put(R.id.drum9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_kick, 1), R.raw.dance_kick, R.id.drum9));//9kick
            pads.put(R.id.drum10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_tom2, 1), R.raw.dance_tom2, R.id.drum10));
            pads.put(R.id.drum11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_sanre, 1), R.raw.dance_sanre, R.id.drum11));
            pads.put(R.id.drum12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_tom1, 1), R.raw.dance_tom1, R.id.drum12));
            pads.put(R.id.drum13, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_cabasa, 1), R.raw.dance_cabasa, R.id.drum13));
            pads.put(R.id.drum14, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_clap, 1), R.raw.dance_clap, R.id.drum14));
            pads.put(R.id.drum15, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_cowbell, 1), R.raw.dance_cowbell, R.id.drum15));

            pads.put(R.id.stn1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_openhh, 1), R.raw.dance_openhh, R.id.stn1));//1openhh
            pads.put(R.id.stn2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_ride, 1), R.raw.dance_ride, R.id.stn2));//2ride
            pads.put(R.id.stn3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_tom3, 1), R.raw.dance_tom3, R.id.stn3));
            pads.put(R.id.stn4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_tom2, 1), R.raw.dance_tom2, R.id.stn4));
            pads.put(R.id.stn5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_crash_cymbal, 1), R.raw.dance_crash_cymbal, R.id.stn5));
            pads.put(R.id.stn6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_closehh, 1), R.raw.dance_closehh, R.id.stn6));//6closehh
            pads.put(R.id.stn7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_sanre, 1), R.raw.dance_sanre, R.id.stn7));//7snare
            pads.put(R.id.stn8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_tom1, 1), R.raw.dance_tom1, R.id.stn8));
            pads.put(R.id.stn9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_kick, 1), R.raw.dance_kick, R.id.stn9));//9kick
            pads.put(R.id.stn10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_cabasa, 1), R.raw.dance_cabasa, R.id.stn10));
            pads.put(R.id.stn11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_clap, 1), R.raw.dance_clap, R.id.stn11));
            pads.put(R.id.stn12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.dance_cowbell, 1), R.raw.dance_cowbell, R.id.stn12));
        } else if (type == 3) {
            //Load the sounds   [store the soundID]
            pads.put(R.id.drum1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_openhh, 1), R.raw.hiphop_openhh, R.id.drum1));//1openhh
            // Type 3 repeats the layout with hiphop_ samples, and its crash slots use the resource
            // named hiphop_crash_cymabl.
            pads.put(R.id.drum2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_ride, 1), R.raw.hiphop_ride, R.id.drum2));//2ride
            pads.put(R.id.drum3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_tom3, 1), R.raw.hiphop_tom3, R.id.drum3));
            pads.put(R.id.drum4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_tom2, 1), R.raw.hiphop_tom2, R.id.drum4));
            pads.put(R.id.drum5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_crash_cymabl, 1), R.raw.hiphop_crash_cymabl, R.id.drum5));
            pads.put(R.id.drum6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_closehh, 1), R.raw.hiphop_closehh, R.id.drum6));//6closehh
            pads.put(R.id.drum7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_snare, 1), R.raw.hiphop_snare, R.id.drum7));//7snare
            pads.put(R.id.drum8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_tom1, 1), R.raw.hiphop_tom1, R.id.drum8));
            pads.put(R.id.drum9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_kick, 1), R.raw.hiphop_kick, R.id.drum9));//9kick
            pads.put(R.id.drum10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_tom2, 1), R.raw.hiphop_tom2, R.id.drum10));
            pads.put(R.id.drum11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_snare, 1), R.raw.hiphop_snare, R.id.drum11));
            pads.put(R.id.drum12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_tom1, 1), R.raw.hiphop_tom1, R.id.drum12));
            pads.put(R.id.drum13, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_cabasa, 1), R.raw.hiphop_cabasa, R.id.drum13));
            pads.put(R.id.drum14, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_clap, 1), R.raw.hiphop_clap, R.id.drum14));
            pads.put(R.id.drum15, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_cowbell, 1), R.raw.hiphop_cowbell, R.id.drum15));

            pads.put(R.id.stn1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_openhh, 1), R.raw.hiphop_openhh, R.id.stn1));//1openhh
            pads.put(R.id.stn2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_ride, 1), R.raw.hiphop_ride, R.id.stn2));//2ride
            pads.put(R.id.stn3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_tom3, 1), R.raw.hiphop_tom3, R.id.stn3));
            pads.put(R.id.stn4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_tom2, 1), R.raw.hiphop_tom2, R.id.stn4));
            pads.put(R.id.stn5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_crash_cymabl, 1), R.raw.hiphop_crash_cymabl, R.id.stn5));
            pads.put(R.id.stn6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_closehh, 1), R.raw.hiphop_closehh, R.id.stn6));//6closehh
            pads.put(R.id.stn7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_snare, 1), R.raw.hiphop_snare, R.id.stn7));//7snare
            pads.put(R.id.stn8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_tom1, 1), R.raw.hiphop_tom1, R.id.stn8));
            pads.put(R.id.stn9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_kick, 1), R.raw.hiphop_kick, R.id.stn9));//9kick
            pads.put(R.id.stn10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_cabasa, 1), R.raw.hiphop_cabasa, R.id.stn10));
            pads.put(R.id.stn11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_clap, 1), R.raw.hiphop_clap, R.id.stn11));
            pads.put(R.id.stn12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.hiphop_cowbell, 1), R.raw.hiphop_cowbell, R.id.stn12));
        } else if (type == 4) {
            //Load the sounds   [store the soundID]
            pads.put(R.id.drum1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_openhh, 1), R.raw.percussion_openhh, R.id.drum1));//1openhh
            // Type 4 repeats the layout with percussion_ samples, so pad ids resolve the same way
            // no matter which kit is active.
            pads.put(R.id.drum2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_ride, 1), R.raw.percussion_ride, R.id.drum2));//2ride
            pads.put(R.id.drum3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_tom3, 1), R.raw.percussion_tom3, R.id.drum3));
            pads.put(R.id.drum4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_tom2, 1), R.raw.percussion_tom2, R.id.drum4));
            pads.put(R.id.drum5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_crash_cymbal, 1), R.raw.percussion_crash_cymbal, R.id.drum5));
            pads.put(R.id.drum6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_closehh, 1), R.raw.percussion_closehh, R.id.drum6));//6closehh
            pads.put(R.id.drum7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_snare, 1), R.raw.percussion_snare, R.id.drum7));//7snare
            pads.put(R.id.drum8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_tom1, 1), R.raw.percussion_tom1, R.id.drum8));
            pads.put(R.id.drum9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_kick, 1), R.raw.percussion_kick, R.id.drum9));//9kick
            pads.put(R.id.drum10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_tom2, 1), R.raw.percussion_tom2, R.id.drum10));
            pads.put(R.id.drum11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_snare, 1), R.raw.percussion_snare, R.id.drum11));
            pads.put(R.id.drum12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_tom1, 1), R.raw.percussion_tom1, R.id.drum12));
            pads.put(R.id.drum13, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_cabasa, 1), R.raw.percussion_cabasa, R.id.drum13));
            pads.put(R.id.drum14, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_clap, 1), R.raw.percussion_clap, R.id.drum14));
            pads.put(R.id.drum15, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_cowbell, 1), R.raw.percussion_cowbell, R.id.drum15));

            pads.put(R.id.stn1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_openhh, 1), R.raw.percussion_openhh, R.id.stn1));//1openhh
            pads.put(R.id.stn2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_ride, 1), R.raw.percussion_ride, R.id.stn2));//2ride
            pads.put(R.id.stn3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_tom3, 1), R.raw.percussion_tom3, R.id.stn3));
            pads.put(R.id.stn4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_tom2, 1), R.raw.percussion_tom2, R.id.stn4));
            pads.put(R.id.stn5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_crash_cymbal, 1), R.raw.percussion_crash_cymbal, R.id.stn5));
            pads.put(R.id.stn6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_closehh, 1), R.raw.percussion_closehh, R.id.stn6));//6closehh
            pads.put(R.id.stn7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_snare, 1), R.raw.percussion_snare, R.id.stn7));//7snare
            pads.put(R.id.stn8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_tom1, 1), R.raw.percussion_tom1, R.id.stn8));
            pads.put(R.id.stn9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_kick, 1), R.raw.percussion_kick, R.id.stn9));//9kick
            pads.put(R.id.stn10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_cabasa, 1), R.raw.percussion_cabasa, R.id.stn10));
            pads.put(R.id.stn11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_clap, 1), R.raw.percussion_clap, R.id.stn11));
            pads.put(R.id.stn12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.percussion_cowbell, 1), R.raw.percussion_cowbell, R.id.stn12));
        } else if (type == 5) {
            //Load the sounds   [store the soundID]
            pads.put(R.id.drum1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_openhh, 1), R.raw.rock_openhh, R.id.drum1));//1openhh
            // Type 5 repeats the layout with rock_ samples.
            pads.put(R.id.drum2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_ride, 1), R.raw.rock_ride, R.id.drum2));//2ride
            pads.put(R.id.drum3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_tom3, 1), R.raw.rock_tom3, R.id.drum3));
            pads.put(R.id.drum4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_tom2, 1), R.raw.rock_tom2, R.id.drum4));
            pads.put(R.id.drum5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_crash_cymbal, 1), R.raw.rock_crash_cymbal, R.id.drum5));
            pads.put(R.id.drum6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_closehh, 1), R.raw.rock_closehh, R.id.drum6));//6closehh
            pads.put(R.id.drum7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_snare, 1), R.raw.rock_snare, R.id.drum7));//7snare
            pads.put(R.id.drum8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_tom1, 1), R.raw.rock_tom1, R.id.drum8));
            pads.put(R.id.drum9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_kick, 1), R.raw.rock_kick, R.id.drum9));//9kick
            pads.put(R.id.drum10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_tom2, 1), R.raw.rock_tom2, R.id.drum10));
            pads.put(R.id.drum11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_snare, 1), R.raw.rock_snare, R.id.drum11));
            pads.put(R.id.drum12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_tom1, 1), R.raw.rock_tom1, R.id.drum12));
            pads.put(R.id.drum13, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_cabasa, 1), R.raw.rock_cabasa, R.id.drum13));
            pads.put(R.id.drum14, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_clap, 1), R.raw.rock_clap, R.id.drum14));
            pads.put(R.id.drum15, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_cowbell, 1), R.raw.rock_cowbell, R.id.drum15));

            pads.put(R.id.stn1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_openhh, 1), R.raw.rock_openhh, R.id.stn1));//1openhh
            pads.put(R.id.stn2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_ride, 1), R.raw.rock_ride, R.id.stn2));//2ride
            pads.put(R.id.stn3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_tom3, 1), R.raw.rock_tom3, R.id.stn3));
            pads.put(R.id.stn4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_tom2, 1), R.raw.rock_tom2, R.id.stn4));
            pads.put(R.id.stn5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_crash_cymbal, 1), R.raw.rock_crash_cymbal, R.id.stn5));
            pads.put(R.id.stn6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_closehh, 1), R.raw.rock_closehh, R.id.stn6));//6closehh
            pads.put(R.id.stn7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_snare, 1), R.raw.rock_snare, R.id.stn7));//7snare
            pads.put(R.id.stn8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_tom1, 1), R.raw.rock_tom1, R.id.stn8));
            pads.put(R.id.stn9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_kick, 1), R.raw.rock_kick, R.id.stn9));//9kick
            pads.put(R.id.stn10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_cabasa, 1), R.raw.rock_cabasa, R.id.stn10));
            pads.put(R.id.stn11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_clap, 1), R.raw.rock_clap, R.id.stn11));
            pads.put(R.id.stn12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.rock_cowbell, 1), R.raw.rock_cowbell, R.id.stn12));
        } else if (type == 6) {
            //Load the sounds   [store the soundID]
            pads.put(R.id.drum1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_openhh, 1), R.raw.kikaz_openhh, R.id.drum1));//1openhh
            // Type 6 repeats the layout with kikaz_ samples.
            pads.put(R.id.drum2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_ride, 1), R.raw.kikaz_ride, R.id.drum2));//2ride
            pads.put(R.id.drum3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_tom3, 1), R.raw.kikaz_tom3, R.id.drum3));
            pads.put(R.id.drum4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_tom2, 1), R.raw.kikaz_tom2, R.id.drum4));
            pads.put(R.id.drum5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_crash_cymbal, 1), R.raw.kikaz_crash_cymbal, R.id.drum5));
            pads.put(R.id.drum6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_closehh, 1), R.raw.kikaz_closehh, R.id.drum6));//6closehh
            pads.put(R.id.drum7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_snare, 1), R.raw.kikaz_snare, R.id.drum7));//7snare
            pads.put(R.id.drum8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_tom1, 1), R.raw.kikaz_tom1, R.id.drum8));
            pads.put(R.id.drum9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_kick, 1), R.raw.kikaz_kick, R.id.drum9));//9kick
            pads.put(R.id.drum10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_tom2, 1), R.raw.kikaz_tom2, R.id.drum10));
            pads.put(R.id.drum11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_snare, 1), R.raw.kikaz_snare, R.id.drum11));
            pads.put(R.id.drum12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_tom1, 1), R.raw.kikaz_tom1, R.id.drum12));
            pads.put(R.id.drum13, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_cabasa, 1), R.raw.kikaz_cabasa, R.id.drum13));
            pads.put(R.id.drum14, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_clap, 1), R.raw.kikaz_clap, R.id.drum14));
            pads.put(R.id.drum15, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_cowbell, 1), R.raw.kikaz_cowbell, R.id.drum15));

            pads.put(R.id.stn1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_openhh, 1), R.raw.kikaz_openhh, R.id.stn1));//1openhh
            pads.put(R.id.stn2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_ride, 1), R.raw.kikaz_ride, R.id.stn2));//2ride
            pads.put(R.id.stn3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_tom3, 1), R.raw.kikaz_tom3, R.id.stn3));
            pads.put(R.id.stn4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_tom2, 1), R.raw.kikaz_tom2, R.id.stn4));
            pads.put(R.id.stn5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_crash_cymbal, 1), R.raw.kikaz_crash_cymbal, R.id.stn5));
            pads.put(R.id.stn6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_closehh, 1), R.raw.kikaz_closehh, R.id.stn6));//6closehh
            pads.put(R.id.stn7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_snare, 1), R.raw.kikaz_snare, R.id.stn7));//7snare
            pads.put(R.id.stn8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_tom1, 1), R.raw.kikaz_tom1, R.id.stn8));
            pads.put(R.id.stn9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_kick, 1), R.raw.kikaz_kick, R.id.stn9));//9kick
            pads.put(R.id.stn10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_cabasa, 1), R.raw.kikaz_cabasa, R.id.stn10));
            pads.put(R.id.stn11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_clap, 1), R.raw.kikaz_clap, R.id.stn11));
            pads.put(R.id.stn12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.kikaz_cowbell, 1), R.raw.kikaz_cowbell, R.id.stn12));
        } else if (type == 7) {
            //Load the sounds   [store the soundID]
            pads.put(R.id.drum1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_openhh, 1), R.raw.industromatic_openhh, R.id.drum1));//1openhh
            // Type 7 repeats the layout with industromatic_ samples; because each type builds the
            // same keys, code that looks up pads does not depend on the type.
            pads.put(R.id.drum2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_ride, 1), R.raw.industromatic_ride, R.id.drum2));//2ride
            pads.put(R.id.drum3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_tom3, 1), R.raw.industromatic_tom3, R.id.drum3));
            pads.put(R.id.drum4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_tom2, 1), R.raw.industromatic_tom2, R.id.drum4));
            pads.put(R.id.drum5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_crash_cymbal, 1), R.raw.industromatic_crash_cymbal, R.id.drum5));
            pads.put(R.id.drum6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_closehh, 1), R.raw.industromatic_closehh, R.id.drum6));//6closehh
            pads.put(R.id.drum7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_snare, 1), R.raw.industromatic_snare, R.id.drum7));//7snare
            pads.put(R.id.drum8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_tom1, 1), R.raw.industromatic_tom1, R.id.drum8));
            pads.put(R.id.drum9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_kick, 1), R.raw.industromatic_kick, R.id.drum9));//9kick
            pads.put(R.id.drum10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_tom2, 1), R.raw.industromatic_tom2, R.id.drum10));
            pads.put(R.id.drum11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_snare, 1), R.raw.industromatic_snare, R.id.drum11));
            pads.put(R.id.drum12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_tom1, 1), R.raw.industromatic_tom1, R.id.drum12));
            pads.put(R.id.drum13, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_cabasa, 1), R.raw.industromatic_cabasa, R.id.drum13));
            pads.put(R.id.drum14, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_clap, 1), R.raw.industromatic_clap, R.id.drum14));
            pads.put(R.id.drum15, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_cowbell, 1), R.raw.industromatic_cowbell, R.id.drum15));

            pads.put(R.id.stn1, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_openhh, 1), R.raw.industromatic_openhh, R.id.stn1));//1openhh
            pads.put(R.id.stn2, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_ride, 1), R.raw.industromatic_ride, R.id.stn2));//2ride
            pads.put(R.id.stn3, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_tom3, 1), R.raw.industromatic_tom3, R.id.stn3));
            pads.put(R.id.stn4, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_tom2, 1), R.raw.industromatic_tom2, R.id.stn4));
            pads.put(R.id.stn5, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_crash_cymbal, 1), R.raw.industromatic_crash_cymbal, R.id.stn5));
            pads.put(R.id.stn6, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_closehh, 1), R.raw.industromatic_closehh, R.id.stn6));//6closehh
            pads.put(R.id.stn7, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_snare, 1), R.raw.industromatic_snare, R.id.stn7));//7snare
            pads.put(R.id.stn8, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_tom1, 1), R.raw.industromatic_tom1, R.id.stn8));
            pads.put(R.id.stn9, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_kick, 1), R.raw.industromatic_kick, R.id.stn9));//9kick
            pads.put(R.id.stn10, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_cabasa, 1), R.raw.industromatic_cabasa, R.id.stn10));
            pads.put(R.id.stn11, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_clap, 1), R.raw.industromatic_clap, R.id.stn11));
            pads.put(R.id.stn12, new DrumPad(DrumPad.PadType.TYPE_BLACK, soundPool.load(context, R.raw.industromatic_cowbell, 1), R.raw.industromatic_cowbell, R.id.stn12));
        }
        // True here means every load request has been queued; because loading is asynchronous,
        // some samples may still be decoding.
        loaded = true;
    }

    /**
     * Ready means a pool exists and at least one pad is registered; the pads null check cannot
     * fire after construction, since the constructor always sets pads.
     */
    public boolean isSoundPoolReady() {
        return pads == null ? false : soundPool != null && pads.size() > 0;
    }

    public boolean isLoaded() {
        return loaded;
    }


    /**
     * The only play method that ignores unknown ids, returning without logging anything; playback
     * uses the volume at index for both channels at normal speed (rate 1).
     */
    public void playSound(int id, int index, String audioPath, String title) {
        DrumPad pad = pads.get(id);
        if (pad == null) {
            return;
        }
        pad.setFilePath(audioPath);
        pad.setTitle(title);
        if (loadComplete) {
            soundPool.play(pad.getSoundId(), volumes[index], volumes[index], 0, 0, 1);
        }
        // As in the other play methods, the stream-id slot gets the sound id, not the value that
        // play returns.
        pad.setStreamId(pad.getSoundId());

        RecordElement recordElement = new RecordElement(pad.getPadId(),
                pad.getResId(),
                System.currentTimeMillis(),
                pad.getLoopCount() == -1,
                pad.getFilePath(),
                pad.getTitle(),
                pad.getTag()
        );
        addHit(recordElement);

    }

    //录制开始录音
    public void startRecording(AudioRecorder.OnSavedListener callback) {
        // Pruning first means the session only receives buffered hits from the last 8 seconds,
        // plus any marked as saved.
        removeStaleHits();
        // The session gets its start time, the buffer list and the listener for the later save;
        // from now on addHit sends hits to it.
        recordingSession = new AudioRecorder(System.currentTimeMillis(), recordedHits, callback);
        recordingSession.start();
    }

    //结束录制录音
    public void stopRecording(AudioRecorder.RecordListener callback) {
        // Goes through every pad and calls soundPool.stop with its resource id, then sets the
        // pad's stream id to -1; this needs loadSounds to have created the pool.
        for (DrumPad pad : pads.values()) {
            soundPool.stop(pad.getResId());
            pad.setStreamId(-1);
        }
        // Empties the buffer before the session is stopped, so the next recording starts without
        // hits from this one.
        recordedHits.clear();
        long endTime = System.currentTimeMillis();
        // With no session the callback gets onError, so callback must not be null; otherwise the
        // session is told to end at the time taken just above.
        if (recordingSession == null) {
            callback.onError();
        } else {
            recordingSession.stopAt(endTime, callback);
        }
    }

    /**
     * Needs an active session: if none exists, the first line throws NullPointerException.
     * Clearing the field afterwards sends later hits back into the buffer.
     */
    public void finishRecording(String filename, boolean overwrite) {
        recordingSession.saveRecord(filename, overwrite);
        recordingSession = null;
    }

    /**
     * Does nothing to the output when no session exists; either way the field ends up null, so
     * addHit goes back to buffering.
     */
    public void cancelRecording() {
        if (recordingSession != null) {
            recordingSession.deleteOutput();
        }
        recordingSession = null;
    }

    /**
     * Sends each hit to one of two places: while a session exists it goes only to the session, and
     * the buffer is left alone.
     */
    private void addHit(RecordElement recordElement) {
        if (recordingSession == null) {
            recordedHits.add(recordElement);
            // not recording: keep the hit and prune unsaved hits older than the time limit
            if (!recordElement.isSaved()) {
                // Pruning runs on each new unsaved hit, so the buffer never holds more than
                // roughly the last 8 seconds of unsaved play.
                removeStaleHits();
            }
        } else {
            recordingSession.addElement(recordElement);
        }
    }

    /**
     * Sets both channels for that index; SoundPool expects volumes from 0.0 to 1.0, and index must
     * be 0 to 14 to fit the array.
     */
    public void setVolume(int index, float volume) {
        volumes[index] = volume;
    }
}
