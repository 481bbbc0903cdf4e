/*
 * Records a mix of timed playback clips into a raw PCM temp file, then exports that file as WAV or
 * MP3. start turns the initial RecordElements into ElementTasks and arms a one-second tick on
 * RecordHandler. Each tick, unless paused or stopping, raises targetChunks by 172 and wakes
 * writeLoop on the app executor. writeLoop pulls a 1024-byte chunk from every task that has
 * reached its start position, scales and mixes them, and appends the result. stopAt fixes the
 * final chunk count, so the writer flushes and posts success or error through the handler.
 * saveRecord then converts the file off the calling thread and reports the MediaStore entry to
 * OnSavedListener.
 */
package com.lordavia.drum.recording;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ibbhub.mp3recorderlib.utils.LameUtil;
import com.lordavia.common.MyApp;
import com.lordavia.drum.MainActivity;
import com.lordavia.drum.recording.codec.convert.AudioConverter;
import com.lordavia.drum.recording.codec.error.ConversionException;
import com.lordavia.drum.recording.decoder.pcm.PcmDecoder;
import com.lordavia.drum.wav.WavHeader;
import com.lordavia.drum.utils.AudioPathUtils;
import com.lordavia.minionscore.util.LogUtil;
import com.lordavia.minionscore.util.MediaStoreUtil;
import com.lordavia.realdrumsolo.cn.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioRecorder {
    /**
     * Message codes dispatched by RecordHandler. TICK reschedules itself every second until
     * stopPosition is set; the other three carry results back to the listeners on the handler's
     * thread.
     */
    private static final int MSG_WHAT_TICK = 1;
    private static final int MSG_WHAT_SUCCEED = 2;
    private static final int MSG_WHAT_SAVE_CALLBACK = 3;
    private static final int MSG_WHAT_ERROR = 4;
    private static final String BUNDLE_KEY_FILE_NAME = "BUNDLE_KEY_FILE_NAME";

    /**
     * Recording start time in milliseconds. ElementTask offsets and stopAt's final chunk count are
     * both measured from it, so element start times and stop times must use the same clock.
     */
    private long startTime = 0;
    private long pausedTime;

    private RecordListener listener;
    private RecordHandler handler;
    /**
     * Path of the temp PCM file, set when writeLoop starts. It is reset to null on any I/O
     * failure, which the handler reports as an error and saveRecord reports as a null Uri.
     */
    private String outputPath;
    /**
     * Tasks currently mixed, guarded by elementsLock. The writer snapshots this list for each
     * chunk and removes tasks whose readChunk returned null.
     */
    private List<ElementTask> elements = new ArrayList<>();

    private final List<RecordElement> initialElements;
    /**
     * Number of 1024-byte chunks the writer may have produced. One second of 16-bit stereo at
     * 44100 Hz is 176400 bytes, about 172.27 chunks, so each tick adds 172.
     */
    private AtomicInteger targetChunks = new AtomicInteger();
    private final Object elementsLock = new Object();

    private boolean paused = false;
    /**
     * Stop time in milliseconds. Any nonzero value means stopping: ticks stop rescheduling, and
     * the writer exits once it reaches targetChunks.
     */
    private long stopPosition = 0;
    private final Object pauseLock = new Object();

    /**
     * Mixing gain shared across every sample and chunk of mixChannels. It drops when a sum clips
     * and creeps back toward 1 afterwards.
     */
    private double volumeGain = 1;

    /**
     * Becomes true when the writer is first scheduled and is never cleared, so a recorder starts
     * at most one writeLoop.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private final Object writeLock = new Object();
    private OnSavedListener savedListener;

    /**
     * The first wake starts writeLoop on the executor, and later wakes notify the writer blocked
     * on writeLock. running is set here, before the task is queued, so a wake that comes while the
     * executor is busy queues no second writer; the writer tests the target before it waits.
     */
    private void wakeWriter() {
        if (running.compareAndSet(false, true)) {
            MyApp.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    writeLoop();
                }
            });
        } else {
            synchronized (writeLock) {
                writeLock.notifyAll();
            }
        }
    }

    /**
     * Sizes the PCM blocks that encodeMp3 reads. The block is at least 0.1 s of mono 16-bit audio
     * or AudioRecord's minimum, whichever is larger, rounded up to a whole multiple of 160
     * samples.
     */
    private int computeBufferSize() {
        int minBufferSize =
                AudioRecord.getMinBufferSize(44100,
                        AudioFormat.CHANNEL_IN_MONO,
                        PcmFormat.PCM_16BIT.getEncoding());
        // 2 * 44100 / 10 = 8820 bytes. A negative error code from getMinBufferSize never beats
        // this floor, so the floor is used in that case.
        int lowerEnd = PcmFormat.PCM_16BIT.getBytesPerSample() * 44100 / 10;
        if (minBufferSize > lowerEnd) {
            lowerEnd = minBufferSize;
        }

        // 帧数按160对齐
        int bytesPerSample = PcmFormat.PCM_16BIT.getBytesPerSample();
        // Example: 8820 / 2 = 4410 samples; 4410 % 160 = 90, so it rounds up by 70 to 4480
        // samples, giving 8960 bytes.
        int framesCount = lowerEnd / bytesPerSample;
        int remainder = framesCount % 160;
        if (remainder != 0) {
            return (framesCount + (160 - remainder)) * bytesPerSample;
        }
        return lowerEnd;
    }

    /**
     * Producer loop on an executor thread. Each pass produces one 1024-byte chunk (512 shorts) of
     * the timeline, collects it in a large buffer and writes full buffers to the temp file. It
     * stops at the stop target or on an IOException, then posts the outcome through handler, so
     * start must have run first.
     */
    private void writeLoop() {
        running.set(true);
        // 1720 chunks is 1761280 bytes, about 10 s at 176400 bytes per second. Because it is a
        // whole number of chunks, a 1024-byte chunk always fits exactly before a flush.
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1720);
        FileOutputStream fos = null;
        FileChannel channel = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
            // The file name is the app name plus a second-resolution timestamp, with a .temp
            // suffix, inside the record temp directory.
            String fileNameCache = MyApp.getAppContext().getString(R.string.app_name_common) + "_" + format.format(new Date());

            fileNameCache += ".temp";
            outputPath = AudioPathUtils.getRecordTempDir(MyApp.getAppContext()) + File.separator + fileNameCache;
            fos = new FileOutputStream(outputPath);
            channel = fos.getChannel();

            // i is the timeline index of the chunk being produced. Chunk i starts i * 1024 bytes
            // into the recording and is compared with each task's startRecordPosition.
            for (int i = 0; ; i++) {
                try {
                    // All zeros, used as silence when no task contributes to this chunk.
                    short[] shortBuffer = new short[512];
                    // 先读取回放片段缓冲区数据和各自的音量, 有数据的叠加后写入
                    List<ElementTask> tasks = new ArrayList<>();
                    // Copies the list under the lock, so readChunk's decoding and file reads run
                    // without blocking addElement.
                    synchronized (elementsLock) {
                        for (ElementTask task : elements) {
                            tasks.add(task);
                        }
                    }
                    List<ElementTask> taskToRemove = new ArrayList<>();
                    List<Short[]> shortBufferList = new ArrayList<>();//多路音频缓冲区数据

                    for (ElementTask task : tasks) {
                        // Example: a task with startRecordPosition 171 first contributes at chunk
                        // 171, about one second into the recording.
                        if (i >= task.getStartRecordPosition()) {// 到达片段的开始记录位置后, 才开始读取片段
                            byte[] chunk = task.readChunk();
                            if (chunk == null) { // 片段读取完毕后移除
                                taskToRemove.add(task);
                                continue;
                            }
                            boolean isBig = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

                            shortBufferList.add(toShortArray(chunk, isBig, task.getVolume()));
                        }

                    }
                    // Finished tasks are removed by identity under the lock. Tasks added meanwhile
                    // by addElement stay in the list.
                    if (taskToRemove.size() > 0) {
                        synchronized (elementsLock) {
                            elements.removeAll(taskToRemove);
                        }
                    }

                    short[] mixed;
                    if (shortBufferList.size() > 0) {// 如果回放缓冲区有数据, 则遍历每一帧, 做线性叠加
                        mixed = mixChannels(shortBufferList);
                    } else { // 如果回放缓冲区没有数据, 则写入静音
                        mixed = shortBuffer;
                    }
                    // Chunks are read and mixed bytes are written in the same native byte order,
                    // so the temp file keeps the order of the decoded clips.
                    byte[] mixedBytes = AudioConverter.toBytes(mixed, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
                    if (buffer.remaining() >= mixedBytes.length) {
                        buffer.put(mixedBytes);
                        mixedBytes = null;
                    }

                    // A full buffer has position equal to limit equal to capacity. rewind
                    // therefore makes the whole buffer writable, and the second rewind restarts
                    // filling at zero.
                    if (!buffer.hasRemaining()) {
                        buffer.rewind();
                        channel.write(buffer);
                        fos.flush();
                        buffer.rewind();
                    }

                    // A chunk that did not fit before the flush is stored after it.
                    if (mixedBytes != null) {
                        buffer.put(mixedBytes);
                    }

                    // The writer runs ahead until it has written targetChunks chunks. It then
                    // blocks until a tick or stopAt raises the target, which keeps the file length
                    // in step with wall-clock time. Once stopped, it flushes what is buffered and
                    // leaves the loop. Both are tested under writeLock, so a wake between the test
                    // and the wait cannot be lost.
                    synchronized (writeLock) {
                        // Example: with a target of 172, the check after chunk i = 171 sees 172
                        // chunks written, and the writer stops or waits.
                        if (targetChunks.get() <= i + 1) {
                            if (stopPosition != 0) {
                                // flip limits the write to the filled part. The channel is closed
                                // and set to null so the finally block does not close it again;
                                // the stream is still closed there.
                                if (buffer.position() > 0) {
                                    buffer.flip();
                                    channel.write(buffer);
                                    fos.flush();
                                    buffer.rewind();
                                    channel.close();
                                    channel = null;
                                }
                                break;
                            }
                            try {
                                // After a wake the target is not tested again. The loop produces
                                // the next chunk and checks again after it.
                                writeLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // When paused, the writer holds after the current chunk until pauseLock is
                    // notified.
                    if (paused) {
                        synchronized (pauseLock) {
                            try {
                                pauseLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (IOException e) {
                    // An IOException from readChunk (a clip that failed to decode) or from a write
                    // ends the recording as a failure.
                    outputPath = null;
                    e.printStackTrace();
                    break;
                }
            }

        } catch (IOException ioe) {
            outputPath = null;
            ioe.printStackTrace();
        } finally {
            buffer.clear();
            try {
                if (fos != null) {
                    fos.close();
                }
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                outputPath = null;
            }
            // Success or failure is decided only by outputPath, which every error path sets to
            // null.
            Message msg = handler.obtainMessage();
            if (outputPath == null) {
                msg.what = MSG_WHAT_ERROR;
                msg.sendToTarget();
            } else {
                msg.what = MSG_WHAT_SUCCEED;
                msg.sendToTarget();
            }
        }
    }


    /**
     * Pairs a sample width in bytes with the matching AudioFormat encoding; this class uses
     * PCM_16BIT.
     */
    public enum PcmFormat {
        PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT), PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);
        private int bytesPerSample;
        private int encoding;

        PcmFormat(int bytesPerSample, int encoding) {
            this.bytesPerSample = bytesPerSample;
            this.encoding = encoding;
        }

        public int getEncoding() {
            return encoding;
        }

        public int getBytesPerSample() {
            return bytesPerSample;
        }
    }

    /**
     * Runs on the Looper of the thread that called start. It holds the recorder weakly, so a
     * pending tick does not keep the recorder alive; once the recorder is collected, messages are
     * dropped and the tick chain ends.
     */
    private static class RecordHandler extends Handler {
        private WeakReference<AudioRecorder> recorderRef;

        RecordHandler(AudioRecorder recorder) {
            recorderRef = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (recorderRef == null || recorderRef.get() == null) {
                return;
            }
            AudioRecorder recorder = recorderRef.get();
            switch (msg.what) {
                case MSG_WHAT_TICK:
                    // Once stopAt has run, the tick is not rescheduled, so targetChunks is left at
                    // stopAt's value.
                    if (recorder.stopPosition != 0) {
                        return;
                    }
                    if (!recorder.paused) {
                        recorder.targetChunks.set(recorder.targetChunks.get() + 172);
                    }
                    recorder.wakeWriter();
                    sendEmptyMessageDelayed(MSG_WHAT_TICK, 1000);
                    break;
                case MSG_WHAT_SUCCEED:
                    if (recorder.listener != null) {
                        recorder.listener.onSuccess();
                    }
                    break;
                case MSG_WHAT_ERROR:
                    if (recorder.listener != null) {
                        recorder.listener.onError();
                    }
                    break;
                case MSG_WHAT_SAVE_CALLBACK:
                    // obj is the MediaStore Uri or null on failure. On failure the Bundle has no
                    // file name, so recordFileName is null.
                    Uri uri = (Uri) msg.obj;
                    String recordFileName = msg.getData().getString(BUNDLE_KEY_FILE_NAME);
                    if (recorder.savedListener != null) {
                        recorder.savedListener.onSaved(uri, recordFileName);
                    }
                    break;
            }
        }
    }

    /**
     * 回放片段记录类
     * 记录每个回放片段的起始记录位置和回放起始位置和暂停时间，并提供独立的buffer
     */
    private static class ElementTask {
        /**
         * Decoded PCM of the clip, resolved on the first readChunk. All positions below count
         * 1024-byte chunks, about 5.8 ms each of 16-bit stereo at 44100 Hz.
         */
        private File file;

        long getStartRecordPosition() {
            return startRecordPosition;
        }

        private long recordStartTime = 0; //片段开始读取的起始时刻
        private long startRecordPosition = 0, // 片段开始读取的起始位置
                endRecordPosition = -1, // 片段读取结束时的位置
                currentRecordPosition = 0, // 当前记录读取的位置
                startReadPosition = 0; //片段开始录音的起始位置
        private long pausedTime = 0; //累计暂停时间
        private long startPauseTime = 0; //每次暂停时记录的暂停时间

        /**
         * The whole decoded file is held in memory; its position is the read point within the
         * clip.
         */
        private ByteBuffer buffer; //记录片段数据的缓存以及读取位置

        private RecordElement element;

        ElementTask(RecordElement element) {
            this.element = element;
        }

        /**
         * 从片段文件中读取1024个字节(512个short)的数据, 并根据回放时间和录制时间的偏差进行处理,
         * 当回放时间比录制时间小, 跳过前面的数据; 当回放时间比录制时间大, 则延后开始读取
         *
         * @return byte[]
         */
        public byte[] readChunk() throws IOException {
            // The first call picks the source. When sound is on and the element has an audio path,
            // the path is decoded and MainActivity.setSoundOn(false) is called. Every other case
            // decodes the element's raw resource.
            if (file == null) {
                if (MainActivity.isSoundOn()) {
                    if (element.getAudioPath() == null) {
                        file = decodeResource(element.getResId());
                    } else {
                        MainActivity.setSoundOn(false);
                        file = decodeFile(element.getAudioPath(), element.getName());
                    }
                } else {
                    file = decodeResource(element.getResId());
                }
                // File.length() is 0 for a missing file, so this also catches a decode that
                // created no output.
                if (file == null || file.length() == 0) {
                    throw new IOException("decodeElement fail!");
                }
                // A one-shot clip that ended before recording began never contributes. Example: a
                // 10240-byte file spans 10 chunks, so a startReadPosition of 11 or more returns
                // null.
                if (!element.isRepeat()) {
                    if (startReadPosition >= file.length() / 1024 + 1) {
                        return null;
                    }
                }
            }
            // Every call returns null once a one-shot clip has produced all of its chunks.
            if (endRecordPosition != -1 && currentRecordPosition >= endRecordPosition) {
                return null;
            }

            if (buffer == null) {
                FileChannel channel = new FileInputStream(file).getChannel();
                try {
                    if (!element.isRepeat()) {
                        // Chunks of one pass, plus one for a partial last chunk. Example: a
                        // 3000-byte file gives 2 + 1 = 3 chunks after startRecordPosition.
                        endRecordPosition = startRecordPosition + (channel.size() / 1024) + 1;
                    }
                    buffer = ByteBuffer.allocate((int) channel.size());
                    while ((channel.read(buffer)) > 0) {
                        buffer.rewind();
                    }
                    // A clip that began before the recording starts part-way through, skipping the
                    // chunks already played.
                    if (startReadPosition != 0) {
                        long length = file.length();

                        // 如果开始读取播放片段的起始位置没有超过整个文件的大小
                        // 则设置缓冲到相对应的起始读取位置
                        if (startReadPosition * 1024 <= length) {
                            buffer.position((int) startReadPosition * 1024);
                        } else {
                            // Reachable only for repeating clips, because one-shot clips this far
                            // in returned null above. The offset wraps into the loop: with length
                            // 4096 and startReadPosition 5, 5120 % 4096 = 1024.
                            if (startReadPosition * 1024 > length) {
                                buffer.position((int) ((startReadPosition * 1024) % length));
                            }
                        }
                    }
                } finally {
                    channel.close();
                }
            }

            // A repeating clip wraps to its start to fill all 1024 bytes. A one-shot clip leaves
            // the tail of its last chunk as zero, that is silence.
            byte[] chunk = new byte[1024];
            int size = 0;
            do {
                if (!buffer.hasRemaining()) {
                    if (!element.isRepeat()) {
                        break;
                    }
                    buffer.rewind();
                }
                if (buffer.remaining() > 1024 - size) {
                    buffer.get(chunk, size, 1024 - size);
                    size = 1024;
                } else {
                    int read = buffer.remaining();
                    buffer.get(chunk, size, read);
                    size += read;
                }
            } while (size < 1024);

            currentRecordPosition++;
            // At the end the buffer is cleared, and the next call returns null at the end check.
            if (endRecordPosition != -1 && currentRecordPosition >= endRecordPosition) {
                buffer.clear();
            }
            return chunk;
        }

        @Override
        public String toString() {
            return "ElementTask{" +
                    "recordStartTime=" + recordStartTime +
                    ", startRecordPosition=" + startRecordPosition +
                    ", endRecordPosition=" + endRecordPosition +
                    ", currentRecordPosition=" + currentRecordPosition +
                    ", startReadPosition=" + startReadPosition +
                    ", pausedTime=" + pausedTime +
                    ", startPauseTime=" + startPauseTime +
                    ", buffer=" + buffer +
                    ", element=" + element +
                    ", file=" + file +
                    '}';
        }

        /**
         * 将毫秒表示的时间偏差和起始位置转换为字节数组读取位置的偏移量
         *
         * @param recordStartTime 录制的开始时间
         */
        private void updateStartPositions(long recordStartTime) {
            this.recordStartTime = recordStartTime;

            // The time gap becomes a chunk count: frames = ms / 1000 * 44100, then * 4 bytes /
            // 1024. Example: an element starting 1000 ms after the recording gives 176400 / 1024 =
            // 172, and then 171 after the decrement. One starting 500 ms before skips 88200 / 1024
            // = 86, and then 85.
            if (element.getStartTime() > recordStartTime) {
                startRecordPosition = (int) ((element.getStartTime() - recordStartTime) / 1000d * 44100)
                        * 2 * 2 / 1024;
            } else {
                startReadPosition = (int) ((recordStartTime - element.getStartTime()) / 1000d * 44100)
                        * 2 * 2 / 1024;
            }
            if (startRecordPosition > 0) {
                startRecordPosition--;
            }
            if (startReadPosition > 0) {
                startReadPosition--;
            }
            // currentRecordPosition counts timeline chunks from the clip's first one, so it can be
            // compared directly with endRecordPosition.
            currentRecordPosition = startRecordPosition;
        }

        float getVolume() {
            // Turns the chunk position back into a wall-clock time: position 172 is 172 * 256 =
            // 44032 frames, that is 998 ms after recordStartTime. The writer calls this after
            // readChunk has advanced the position, so it uses the time at the chunk's end.
            long currentDuration = recordStartTime + (long) (currentRecordPosition * 1024d / 2 / 2 * 1000 / 44100);
            // getVolumeAt is read as a percentage: 100 gives a factor of 1.0.
            return (float) element.getVolumeAt(currentDuration) / 100;
        }

        /**
         * Each resource is decoded once into its sample path and reused later. It returns null
         * only when conversion fails; the descriptor is closed either way.
         */
        private File decodeResource(int id) {
            String path = AudioPathUtils.getSamplePath(id, MyApp.getAppContext());
            File file = new File(path);
            if (!file.exists()) {
                PcmDecoder decoder = new PcmDecoder(2, 2, 44100);
                AssetFileDescriptor fd = MyApp.getAppContext().getResources().openRawResourceFd(id);
                try {
                    decoder.decode(fd.getFileDescriptor(), path, fd.getStartOffset(), fd.getLength());
                } catch (ConversionException e) {
                    return null;
                } finally {
                    try {
                        fd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return file;
        }

        private File decodeFile(String audioPath, String cacheName) {
            // The cache is keyed by the element name alone, so two elements with the same name
            // share one decoded file, whatever their paths.
            File file = new File(AudioPathUtils.getDecodedCacheDir(MyApp.getAppContext()) + "/" + cacheName + ".pcm");
            if (!file.exists()) {
                PcmDecoder decoder = new PcmDecoder(2, 2, 44100);
                try {
                    decoder.decode(audioPath, AudioPathUtils.getDecodedCacheDir(MyApp.getAppContext()) + "/" + cacheName + ".pcm");
                    file = new File(AudioPathUtils.getDecodedCacheDir(MyApp.getAppContext()) + "/" + cacheName + ".pcm");
                } catch (ConversionException e) {
                    return null;
                }
            }
            return file;
        }

    }

    /**
     * Only stores the arguments; the tasks are built in start so their offsets use startTime.
     */
    AudioRecorder(long startTime, List<RecordElement> elements, OnSavedListener listener) {
        this.startTime = startTime;
        savedListener = listener;
        this.initialElements = elements;
    }

    /**
     * 将录制好的片段添加到按钮音频缓存队列中
     *
     * @param element 待录制的按钮回放片段记录类
     */
    void addElement(RecordElement element) {
        // Can be called while recording; the writer picks up the new task in its snapshot for the
        // next chunk.
        ElementTask task = new ElementTask(element);
        task.updateStartPositions(startTime);
        synchronized (elementsLock) {
            elements.add(task);
        }
    }

    public void start() {
        // The writer does not run until the first tick, one second later. It then catches up 172
        // chunks at once, so chunk 0 still matches startTime.
        addElements(initialElements);
        targetChunks.set(0);
        handler = new RecordHandler(this);
        handler.sendEmptyMessageDelayed(MSG_WHAT_TICK, 1000);
    }

    /**
     * Sums one frame across all clips. A single clip is copied unchanged and leaves volumeGain
     * alone. With more clips the running sum is multiplied by volumeGain after each addition.
     * Example: 20000 + 20000 = 40000 clips to 32767, and gain becomes 32767 / 40000 ≈ 0.819. Each
     * step then closes 1/32 of the gap to 1, giving about 0.825 here.
     */
    private short[] mixChannels(List<Short[]> data) {
        short[] scaledAudioData = new short[512];
        for (int i = 0; i < 512; i++) { // 遍历每一帧, 做线性叠加
            int indexData;
            // 当前回放缓冲区只有一个音频时, 不需要叠加直接赋值即可
            if (data.size() == 1) {
                indexData = data.get(0)[i];
            } else {
                int lastData = 0; // 当前帧的最后叠加数据, 用于防止音频数据溢出
                for (Short[] temp : data) {
                    //gain是当前复用音频的缩放比
                    lastData = (int) ((lastData + temp[i]) * volumeGain);

                    if (lastData > Short.MAX_VALUE) {
                        volumeGain = (double) Short.MAX_VALUE / lastData;
                        lastData = Short.MAX_VALUE;
                    }
                    if (lastData < Short.MIN_VALUE) {
                        // Both operands are negative, so the gain stays positive.
                        volumeGain = (double) Short.MIN_VALUE / lastData;
                        lastData = Short.MIN_VALUE;
                    }
                    // 缩放比小于1时, 逐步恢复到1
                    if (volumeGain < 1) {

                        volumeGain += (1 - volumeGain) / 32;
                    }
                }
                indexData = lastData;
            }
            scaledAudioData[i] = (short) indexData;
        }
        return scaledAudioData;
    }

    void stopAt(long stopTime, RecordListener listener) {
        this.listener = listener;
        // Example: stopping 5000 ms after start with pausedTime 0 gives 220500 frames, 882000
        // bytes, 861 whole chunks, plus 1, so 862. A target below the chunks already written makes
        // the writer stop at its next check.
        targetChunks.set((int) ((stopTime - pausedTime - startTime) / 1000d * 44100) * 2 * 2 / 1024 + 1);
        stopPosition = stopTime;

        wakeWriter();
    }

    /**
     * Runs on the executor and always posts exactly one MSG_WHAT_SAVE_CALLBACK, with a null Uri on
     * any failure. Names ending neither in .wav nor .mp3 get no conversion.
     */
    public void saveRecord(final String destFileName, final boolean volumeChanged) {

        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = MSG_WHAT_SAVE_CALLBACK;

                File destFile = null;
                try {
                    destFile = new File(AudioPathUtils.getRecordTempDir(MyApp.getAppContext()) + File.separator + destFileName);
                    if (outputPath != null) {
                        if (destFileName.endsWith(".wav")) {
                            convertWavFile(destFile, new File(outputPath), volumeChanged);
                        } else if (destFileName.endsWith(".mp3")) {
                            encodeMp3(destFile, new File(outputPath), volumeChanged);
                        }
                        message.obj = AudioPathUtils.addToMediaStore(destFile);

                        Bundle data = new Bundle();
                        data.putString(BUNDLE_KEY_FILE_NAME, destFileName);
                        message.setData(data);
                    } else {
                        message.obj = null;
                    }
                } catch (Exception e) {
                    message.obj = null;
                    LogUtil.error("saveRecord error.", e);
                } finally {
                    // Both the converted file and the temp recording are deleted whatever the
                    // outcome, so anything addToMediaStore needs from destFile must be done before
                    // it returns.
                    if (destFile != null) {
                        MediaStoreUtil.deleteRecursive(destFile);
                    }
                    MediaStoreUtil.deletePath(outputPath);
                    message.sendToTarget();
                }
            }
        });
    }

    public void deleteOutput() {
        if (outputPath != null) {
            MediaStoreUtil.deletePath(outputPath);
        }
    }

    private void addElements(List<RecordElement> elements) {
        for (RecordElement element : elements) {
            ElementTask task = new ElementTask(element);
            task.updateStartPositions(startTime);
            synchronized (elementsLock) {
                this.elements.add(task);
            }
        }
    }

    /**
     * Writes a WAV header for 44100 Hz stereo and then copies the PCM in one-second blocks. It
     * optionally fades the first and last stretch, and swaps the two channels in each frame.
     */
    private void convertWavFile(File outputFile, File inputFile, boolean volumeChanged) throws IOException {

        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        ByteBuffer byteBuffer = null;
        FileChannel inchannel = null;
        FileChannel outchannel = null;
        try {

            fileOutputStream = new FileOutputStream(outputFile);
            fileInputStream = new FileInputStream(inputFile);

            inchannel = fileInputStream.getChannel();

            outchannel = fileOutputStream.getChannel();

            long size = inchannel.size();
            // Frames, since each stereo 16-bit frame is 4 bytes.
            int pcmCount = (int) (size / 4);
            byteBuffer = ByteBuffer.allocate(44100 * 2 * 2);
            byte[] pcmDataBuffer = new byte[44100 * 2 * 2];
            byte[] wavData = WavHeader.createHeader(44100, 2, pcmCount);
            byteBuffer.put(wavData);
            byteBuffer.flip();
            outchannel.write(byteBuffer);

            //需要进行淡入淡出的字节数，前两秒淡入，最后两秒淡出
            //下面单位都是字节，而不是short
            int fadeSize = 2 * 2 * 44100 * 2;
            if (size < 2 * fadeSize) {
                fadeSize = (int) size / 4;
            }
            int fadeOutSize = fadeSize;
            long startFadeOutPosition = size - fadeOutSize;

            long currentPoint = 0;
            int[] fadeTimes = new int[]{0, 0};
            long nextPoint;
            while (true) {
                byteBuffer.clear();
                if ((inchannel.read(byteBuffer)) == -1) {
                    break;
                }
                byteBuffer.flip();
                if (byteBuffer.remaining() < pcmDataBuffer.length) {
                    pcmDataBuffer = new byte[byteBuffer.remaining()];
                }
                byteBuffer.get(pcmDataBuffer);

                nextPoint = currentPoint + pcmDataBuffer.length;
                if (volumeChanged) {
                    pcmDataBuffer = applyFade(currentPoint, nextPoint, startFadeOutPosition, fadeTimes, fadeOutSize, pcmDataBuffer);
                }
                // Applied after the fade, in place, so the fade counters see samples in their read
                // order.
                swapSampleBytes(pcmDataBuffer);
                byteBuffer.clear();
                byteBuffer.put(pcmDataBuffer);
                byteBuffer.flip();
                outchannel.write(byteBuffer);
                currentPoint = nextPoint;

            }

        } finally {
            IOException ioException = null;
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                } catch (IOException e) {
                    ioException = e;
                }
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    ioException = e;
                }
            }
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                ioException = e;
            }
            try {
                if (inchannel != null) {
                    inchannel.close();
                }
            } catch (IOException e) {
                ioException = e;
            }
            try {
                if (outchannel != null) {
                    outchannel.close();
                }
            } catch (IOException e) {
                ioException = e;
            }
            if (byteBuffer != null) {
                byteBuffer.clear();
            }
            // Only schedules deletion at VM exit; saveRecord deletes the temp file itself.
            inputFile.deleteOnExit();
            // The exception caught last is thrown. It replaces any exception already propagating
            // from the try block.
            if (ioException != null) {
                throw ioException;
            }
        }
    }

    public interface RecordListener {

        void onSuccess();

        void onError();

    }

    public interface OnSavedListener {
        void onSaved(Uri uri, String recordFileName);
    }

    /**
     * Decodes byte pairs into shorts and scales each one by the clip's volume. A 1024-byte chunk
     * gives 512 values.
     */
    private static Short[] toShortArray(byte[] chunk, boolean bigEndian, float volume) {
        if (chunk == null)
            return null;
        Short[] res = new Short[chunk.length / 2];
        for (int i = 0; i < res.length; i++) {
            res[i] = (short) (AudioConverter.toShort(chunk[2 * i], chunk[2 * i + 1], bigEndian) * volume);
        }
        return res;
    }


    /**
     * Places one block [currentPoint, nextPoint) against the fade regions. A block starting inside
     * the fade-in fades its first fadeOutSize bytes. A block starting at or after
     * startFadeOutPosition fades its last fadeOutSize bytes. A block ending before it is
     * untouched. A block crossing it fades only the tail past that point. fadeTimes carries
     * progress across blocks.
     */
    private byte[] applyFade(long currentPoint, long nextPoint, long startFadeOutPosition, int[] fadeTimes, int fadeOutSize, byte[] pcmDataBuffer) {
        byte[] nextBuffer;

        if (currentPoint < fadeOutSize) { //淡入
            byte[] fadeInBuffer;
            if (pcmDataBuffer.length > fadeOutSize) {
                fadeInBuffer = new byte[fadeOutSize];
                System.arraycopy(pcmDataBuffer, 0, fadeInBuffer, 0, fadeOutSize);
            } else {
                fadeInBuffer = pcmDataBuffer;
            }
            nextBuffer = fadeIn(fadeInBuffer, fadeOutSize, fadeTimes);

            if (nextBuffer.length != pcmDataBuffer.length) {
                System.arraycopy(nextBuffer, 0, pcmDataBuffer, 0, nextBuffer.length);
                nextBuffer = pcmDataBuffer;
            }
        } else if (currentPoint >= startFadeOutPosition) { //淡出
            byte[] fadeOutBuffer;
            if (pcmDataBuffer.length > fadeOutSize) {
                fadeOutBuffer = new byte[fadeOutSize];
                System.arraycopy(pcmDataBuffer, pcmDataBuffer.length - fadeOutSize, fadeOutBuffer, 0, fadeOutSize);
            } else {
                fadeOutBuffer = pcmDataBuffer;
            }
            nextBuffer = fadeOut(fadeOutBuffer, fadeOutSize, fadeTimes);
            if (nextBuffer.length != pcmDataBuffer.length) {
                System.arraycopy(nextBuffer, 0, pcmDataBuffer, pcmDataBuffer.length - nextBuffer.length, nextBuffer.length);
                nextBuffer = pcmDataBuffer;
            }
        } else if (nextPoint <= startFadeOutPosition) { //普通播放
            nextBuffer = pcmDataBuffer;
        } else { //该缓冲的后半部分淡出
            byte[] fadeOutBuffer;
            // Example: startFadeOutPosition 1411200 and nextPoint 1500000 fade only the last 88800
            // bytes of this block.
            int tempFadeOutByteInThisBuffer = (int) (nextPoint - startFadeOutPosition);
            if (pcmDataBuffer.length > tempFadeOutByteInThisBuffer) {
                fadeOutBuffer = new byte[tempFadeOutByteInThisBuffer];
                System.arraycopy(pcmDataBuffer, pcmDataBuffer.length - tempFadeOutByteInThisBuffer, fadeOutBuffer, 0,
                        tempFadeOutByteInThisBuffer);
            } else {
                fadeOutBuffer = pcmDataBuffer;
            }
            nextBuffer = fadeOut(fadeOutBuffer, fadeOutSize, fadeTimes);
            if (nextBuffer.length != pcmDataBuffer.length) {
                System.arraycopy(nextBuffer, 0, pcmDataBuffer, pcmDataBuffer.length - nextBuffer.length, nextBuffer.length);
                nextBuffer = pcmDataBuffer;
            }
        }
        return nextBuffer;
    }

    private byte[] fadeIn(byte[] audio, int fadeInByteSize, int[] fadeTimes) {
        // The gain rises linearly from 0.1 to 1.0 over fadeInByteSize / 2 samples, counting both
        // channels. With 352800 bytes, sample 88200 gets 0.1 + 0.9 * 0.5 = 0.55.
        Short[] shortAudio = AudioConverter.toShorts(audio, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
        short[] faded_audio = new short[shortAudio.length];

        for (int i = 0; i < shortAudio.length; i++) {
            float increaseRate = 0.1F + 0.9F * fadeTimes[0] / (fadeInByteSize / 2);
            faded_audio[i] = (short) (shortAudio[i] * increaseRate);
            fadeTimes[0]++;
        }
        return AudioConverter.toBytes(faded_audio, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
    }

    private byte[] fadeOut(byte[] audio, int fadeOutByteSize, int[] fadeTimes) {
        // The gain falls as 1 - n / (fadeOutByteSize / 2), floored at 0.1. It is 0.5 halfway
        // through and stays at 0.1 for the last tenth.
        Short[] shortAudio = AudioConverter.toShorts(audio, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
        short[] faded_audio = new short[shortAudio.length];

        for (int i = 0; i < shortAudio.length; i++) {
            float increaseRate = 1F - (float) fadeTimes[1] / (fadeOutByteSize / 2);
            if (increaseRate < 0.1) {
                increaseRate = 0.1F;
            }
            faded_audio[i] = (short) (shortAudio[i] * increaseRate);
            fadeTimes[1]++;
        }
        return AudioConverter.toBytes(faded_audio, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
    }

    // 交换每帧中左右声道的采样
    private void swapSampleBytes(byte[] pcmArray) {
        byte[] temp = new byte[2];
        byte[] temp2 = new byte[2];
        // Works in place. A buffer that is not a whole number of 4-byte frames is left unchanged.
        if (pcmArray.length % 4 != 0) {
            return;
        }
        for (int i = 0; i < pcmArray.length; i += 4) {
            temp[0] = pcmArray[i];
            temp[1] = pcmArray[i + 1];

            temp2[0] = pcmArray[i + 2];
            temp2[1] = pcmArray[i + 3];

            // left

            pcmArray[i] = temp2[0];
            pcmArray[i + 1] = temp2[1];
            // right
            pcmArray[i + 2] = temp[0];
            pcmArray[i + 3] = temp[1];
        }
    }

    /**
     * Streams the PCM through LAME in blocks sized by computeBufferSize, using the same fade rules
     * as the WAV path. It then flushes the encoder's remaining frames.
     */
    private void encodeMp3(File outputFile, File inputFile, boolean volumeChanged) throws IOException {
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        ByteBuffer byteBuffer = null;
        FileChannel inchannel = null;
        FileChannel outchannel = null;
        try {

            fileOutputStream = new FileOutputStream(outputFile);
            fileInputStream = new FileInputStream(inputFile);

            inchannel = fileInputStream.getChannel();

            outchannel = fileOutputStream.getChannel();

            long size = inchannel.size();
            LameUtil.init(44100, 2, 44100, 128, 7);

            byte[] mp3buffer = new byte[8480];

            byte[] pcmDataBuffer;
            // Example: 8960 bytes per block, that is 2240 stereo frames.
            byteBuffer = ByteBuffer.allocate(computeBufferSize());

            pcmDataBuffer = new byte[byteBuffer.capacity()];

            int fadeSize = 2 * 2 * 44100 * 2;
            if (size < 2 * fadeSize) {
                fadeSize = (int) size / 4;
            }
            int fadeOutSize = fadeSize;
            long startFadeOutPosition = size - fadeOutSize;

            long currentPoint = 0;
            int[] fadeTimes = new int[]{0, 0};
            long nextPoint;
            while (true) {
                byteBuffer.clear();
                if ((inchannel.read(byteBuffer)) == -1) {
                    break;
                }
                byteBuffer.flip();
                if (byteBuffer.remaining() < pcmDataBuffer.length) {
                    pcmDataBuffer = new byte[byteBuffer.remaining()];
                }
                byteBuffer.get(pcmDataBuffer);

                nextPoint = currentPoint + pcmDataBuffer.length;
                if (volumeChanged) {
                    pcmDataBuffer = applyFade(currentPoint, nextPoint, startFadeOutPosition, fadeTimes, fadeOutSize, pcmDataBuffer);
                }

                // 将交错的采样拆分为左右声道
                int sampleCount = pcmDataBuffer.length / 2;
                // Even-index samples go to the first channel buffer and odd ones to the second.
                // Unlike convertWavFile, no channel swap is applied here.
                short[] shortBufferL = new short[sampleCount / 2];
                short[] shortBufferR = new short[sampleCount / 2];
                for (int i = 0; i < sampleCount; i++) {
                    short value = AudioConverter.toShort(pcmDataBuffer[i * 2], pcmDataBuffer[i * 2 + 1], ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
                    if (i % 2 == 0) {
                        shortBufferL[i / 2] = value;
                    } else {
                        shortBufferR[i / 2] = value;
                    }
                }
                // Only the encodedSize bytes LAME reports are written; a zero result means nothing
                // is ready yet.
                int encodedSize = LameUtil.encode(shortBufferL, shortBufferR, sampleCount / 2, mp3buffer);
                if (encodedSize > 0) {
                    ByteBuffer mp3buf = ByteBuffer.allocate(encodedSize);
                    mp3buf.put(mp3buffer, 0, encodedSize);
                    mp3buf.flip();
                    outchannel.write(mp3buf);
                }
                currentPoint = nextPoint;

            }
            // write last frame
            int encodedSize = LameUtil.flush(mp3buffer);

            // The flush writes the frames still held inside the encoder.
            if (encodedSize > 0) {
                ByteBuffer mp3buf = ByteBuffer.allocate(encodedSize);
                mp3buf.put(mp3buffer, 0, encodedSize);
                mp3buf.flip();
                outchannel.write(mp3buf);
            }

        } finally {
            IOException ioException = null;
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                } catch (IOException e) {
                    ioException = e;
                }
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    ioException = e;
                }
            }
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                ioException = e;
            }
            try {
                if (inchannel != null) {
                    inchannel.close();
                }
            } catch (IOException e) {
                ioException = e;
            }
            try {
                if (outchannel != null) {
                    outchannel.close();
                }
            } catch (IOException e) {
                ioException = e;
            }
            if (byteBuffer != null) {
                byteBuffer.clear();
            }
            inputFile.deleteOnExit();
            if (ioException != null) {
                throw ioException;
            }
        }
    }

}
