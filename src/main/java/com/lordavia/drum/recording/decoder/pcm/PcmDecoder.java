/*
 * Each public decode first tries to parse the input as RIFF/WAVE and uses the platform codec only
 * when that parse returns false. Either path sets inChannels and inRate, calls open to create the
 * output and reset the counters, then passes each input frame, as ints in 16-bit range, to write,
 * which mixes the channels and resamples before writeSample emits bytes. The conversion fields
 * hold state for a single decode, so one instance cannot run two decodes at the same time. On an
 * IOException or RuntimeException the partial output file is deleted and the error is wrapped in
 * ConversionException.
 */
package com.lordavia.drum.recording.decoder.pcm;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.lordavia.common.MyApp;
import com.lordavia.drum.recording.codec.error.ConversionException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Decodes an audio file to headerless interleaved little-endian PCM with the channel count, sample
 * size and rate given to the constructor. WAV (PCM 8 or 16 bit) is read directly; anything else
 * goes through MediaExtractor and MediaCodec. Channels are mixed or duplicated and the rate is
 * converted by linear interpolation.
 */
public class PcmDecoder {
    /**
     * 1 averages all input channels into one; 2 writes the first two input channels, repeating the
     * first when the input is mono.
     */
    private final int channels;
    /**
     * 1 writes unsigned 8-bit samples; any other value writes 16-bit little-endian.
     */
    private final int bytesPerSample;
    private final int sampleRate;

    // Conversion state of the running decode.
    private OutputStream out;
    /**
     * Set by decodeWav from the fmt chunk, or by decodeMedia from the track format and later from
     * the codec's output format.
     */
    private int inChannels;
    private int inRate;
    /**
     * Input frames handed to write and output frames emitted since open; both are reset there.
     */
    private long inCount;
    private long outCount;
    /**
     * Left and right of the previous input frame, where the interpolation starts.
     */
    private int prevLeft;
    private int prevRight;

    public PcmDecoder(int channels, int bytesPerSample, int sampleRate) {
        this.channels = channels;
        this.bytesPerSample = bytesPerSample;
        this.sampleRate = sampleRate;
    }

    /**
     * Decodes length bytes of fd starting at offset, e.g. a raw resource inside the APK. The
     * descriptor is read with positional reads and left open.
     */
    public void decode(FileDescriptor fd, String outPath, long offset, long length) throws ConversionException {
        try {
            // Positional reads on the channel leave the descriptor's shared file offset where it
            // was.
            FileChannel channel = new FileInputStream(fd).getChannel();
            // The whole region is buffered in memory for the WAV check, so length must fit in an
            // int.
            ByteBuffer data = ByteBuffer.allocate((int) length);
            // The body is empty because the read in the condition does the work; it stops when the
            // buffer is full or when read returns 0 or -1.
            while (data.hasRemaining() && channel.read(data, offset + data.position()) > 0) {
            }
            // Only the bytes actually read are exposed, so a region that ends early just looks
            // short to the WAV parser.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data.array(), 0, data.position()));
            if (!decodeWav(in, outPath)) {
                MediaExtractor extractor = new MediaExtractor();
                // The extractor reads the region again from fd; the buffered copy serves only
                // decodeWav.
                extractor.setDataSource(fd, offset, length);
                decodeMedia(extractor, outPath);
            }
        } catch (IOException | RuntimeException e) {
            // Removes whatever partial output exists before the error is passed on.
            new File(outPath).delete();
            throw new ConversionException(e);
        }
    }

    /**
     * in is a file path or a content: Uri string.
     */
    public void decode(String in, String outPath) throws ConversionException {
        // content: strings are opened through the ContentResolver; anything else is opened as a
        // local path.
        boolean isUri = in.startsWith("content:");
        try {
            InputStream stream = isUri ? MyApp.getAppContext().getContentResolver().openInputStream(Uri.parse(in))
                    : new FileInputStream(in);
            // The WAV attempt's stream is closed in every case before the extractor opens the
            // source again.
            boolean done;
            try {
                done = decodeWav(new DataInputStream(stream), outPath);
            } finally {
                stream.close();
            }
            if (!done) {
                MediaExtractor extractor = new MediaExtractor();
                if (isUri) {
                    // Giving the app context lets MediaExtractor resolve the content Uri; no
                    // request headers are passed.
                    extractor.setDataSource(MyApp.getAppContext(), Uri.parse(in), null);
                } else {
                    extractor.setDataSource(in);
                }
                decodeMedia(extractor, outPath);
            }
        } catch (IOException | RuntimeException e) {
            new File(outPath).delete();
            throw new ConversionException(e);
        }
    }

    /**
     * Returns false, having written nothing, when the stream is not a PCM WAV this can read.
     */
    private boolean decodeWav(DataInputStream in, String outPath) throws IOException {
        byte[] id = new byte[4];
        // Only the 12-byte RIFF header is guarded against EOF, so a stream too short to hold it is
        // treated as not WAV.
        try {
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                return false;
            }
            // The RIFF size is ignored; chunks are walked until a data chunk appears.
            readIntLE(in);
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) {
                return false;
            }
        } catch (EOFException e) {
            return false;
        }
        int format = 0;
        int bits = 0;
        // Each chunk is a 4-byte id and a 32-bit little-endian size. Reaching end of stream here
        // throws EOFException, which decode turns into ConversionException rather than falling
        // back to MediaExtractor.
        while (true) {
            in.readFully(id);
            String chunk = new String(id, "US-ASCII");
            // Masked so that sizes above 2 GiB stay positive.
            long size = readIntLE(in) & 0xffffffffL;
            if (chunk.equals("fmt ")) {
                format = readShortLE(in);
                inChannels = readShortLE(in);
                inRate = readIntLE(in);
                // Skips the byte rate (4 bytes) and block align (2 bytes) to reach bits per
                // sample.
                skip(in, 6);
                bits = readShortLE(in);
                // 0xFFFE is WAVE_FORMAT_EXTENSIBLE, used for plain PCM too.
                if ((format != 1 && format != 0xfffe) || (bits != 8 && bits != 16)) {
                    return false;
                }
                // 16 bytes of the fmt body have been read; the rest is skipped, plus a pad byte
                // when size is odd because RIFF chunks are word aligned. Example: size 40 skips
                // 24.
                skip(in, size - 16 + (size & 1));
            } else if (chunk.equals("data")) {
                // format is still 0 when no fmt chunk came before data, and nothing has been
                // opened yet, so such a file falls back to MediaExtractor.
                if (format == 0) {
                    return false;
                }
                open(outPath);
                try {
                    // Stereo 16-bit, for example, gives 4-byte frames and 4096-byte blocks.
                    int frameBytes = inChannels * bits / 8;
                    byte[] block = new byte[frameBytes * 1024];
                    int[] frame = new int[inChannels];
                    // A trailing partial frame in the chunk is dropped.
                    long left = size - size % frameBytes;
                    while (left > 0) {
                        // read may return fewer bytes than asked for; n <= 0 means the stream
                        // ended before the size the chunk claims.
                        int n = in.read(block, 0, (int) Math.min(block.length, left));
                        if (n <= 0) {
                            break;
                        }
                        // A short read may end inside a frame: read up to the frame's end.
                        int end = n - n % frameBytes;
                        if (end < n) {
                            // Example with frameBytes 4 and n 4090: end is 4088, 2 more bytes are
                            // read, and end becomes 4092. The extra bytes always fit, because
                            // block.length is a multiple of frameBytes.
                            in.readFully(block, n, frameBytes - n % frameBytes);
                            end += frameBytes;
                        }
                        left -= end;
                        for (int p = 0; p < end; p += frameBytes) {
                            for (int c = 0; c < inChannels; c++) {
                                // 8-bit WAV is unsigned, so subtracting 128 centres it and the
                                // shift scales it to 16-bit range (byte 0xFF gives 32512); 16-bit
                                // samples are assembled little-endian, keeping the high byte's
                                // sign.
                                frame[c] = bits == 8 ? ((block[p + c] & 0xff) - 128) << 8
                                        : (block[p + 2 * c + 1] << 8) | (block[p + 2 * c] & 0xff);
                            }
                            write(frame);
                        }
                    }
                } finally {
                    out.close();
                }
                // Any chunks after data are not read.
                return true;
            } else {
                skip(in, size + (size & 1));
            }
        }
    }

    /**
     * Decodes the first audio track, then releases the extractor.
     */
    private void decodeMedia(MediaExtractor extractor, String outPath) throws IOException {
        MediaCodec codec = null;
        try {
            MediaFormat format = null;
            // Selects the first track whose MIME type starts with audio/, so readSampleData
            // returns only that track's samples.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    format = extractor.getTrackFormat(i);
                    extractor.selectTrack(i);
                    break;
                }
            }
            if (format == null) {
                throw new IOException("no audio track");
            }
            // Provisional values; an INFO_OUTPUT_FORMAT_CHANGED from the codec replaces them
            // below.
            inChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            inRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            open(outPath);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int[] frame = new int[inChannels];
            while (true) {
                if (!inputDone) {
                    // The 10 ms timeouts keep the loop alternating between feeding input and
                    // draining output.
                    int index = codec.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(index), 0);
                        if (size < 0) {
                            // A negative size means the extractor has no more samples; an empty
                            // buffer flagged end of stream tells the codec to drain.
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    inChannels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    inRate = codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    frame = new int[inChannels];
                } else if (index >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(index);
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    // Decoded output is read as 16-bit samples in native byte order.
                    buffer.order(ByteOrder.nativeOrder());
                    // Only whole frames are consumed; a partial frame left at the end of a buffer
                    // is dropped.
                    while (buffer.remaining() >= 2 * inChannels) {
                        for (int c = 0; c < inChannels; c++) {
                            frame[c] = buffer.getShort();
                        }
                        write(frame);
                    }
                    codec.releaseOutputBuffer(index, false);
                    // The loop ends only when an output buffer carries the end-of-stream flag.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            // out is null when the failure came before open in a fresh instance; closing it
            // flushes the buffered bytes.
            if (out != null) {
                out.close();
            }
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    private void open(String outPath) throws IOException {
        // Buffered because writeSample writes one byte per call.
        out = new BufferedOutputStream(new FileOutputStream(outPath), 65536);
        inCount = 0;
        // Restarts the resampler at frame zero; the stale prevLeft and prevRight are replaced on
        // the first write.
        outCount = 0;
    }

    /**
     * Takes one input frame of 16-bit samples and writes every output frame that falls between
     * the previous input frame and this one.
     */
    private void write(int[] frame) throws IOException {
        int left;
        int right;
        if (channels == 1) {
            int sum = 0;
            for (int sample : frame) {
                sum += sample;
            }
            // Integer division truncates toward zero; for example, samples 3 and -2 give 0.
            left = right = sum / frame.length;
        } else {
            left = frame[0];
            right = frame.length > 1 ? frame[1] : frame[0];
        }
        // On the first frame the previous frame is set to this one, so output does not ramp up
        // from silence.
        if (inCount == 0) {
            prevLeft = left;
            prevRight = right;
        }
        // Output frame k sits at input position k * inRate / sampleRate; weight is its distance
        // past the previous input frame, in 1 / sampleRate units (1 .. sampleRate).
        while (outCount * inRate <= inCount * sampleRate) {
            // Doubling 22050 to 44100: input frame 1 emits output 1 with weight 22050, the
            // midpoint of frames 0 and 1, then output 2 with weight 44100, which is frame 1
            // itself. Halving reverses this, and output k copies input 2k.
            long weight = outCount * inRate - (inCount - 1) * sampleRate;
            // The multiplication runs in long because weight is long, so a large sample difference
            // times a large weight cannot overflow.
            writeSample(prevLeft + (int) ((left - prevLeft) * weight / sampleRate));
            if (channels == 2) {
                writeSample(prevRight + (int) ((right - prevRight) * weight / sampleRate));
            }
            outCount++;
        }
        prevLeft = left;
        prevRight = right;
        // Counted after emitting, so the next call measures positions from this frame.
        inCount++;
    }

    private void writeSample(int sample) throws IOException {
        if (bytesPerSample == 1) {
            // Keeps the high byte and shifts it to unsigned 8-bit; for example, -32768 becomes 0
            // and 32767 becomes 255.
            out.write((sample >> 8) + 128);
        } else {
            // OutputStream.write keeps only the low 8 bits, so these two calls emit the sample
            // little-endian.
            out.write(sample);
            out.write(sample >> 8);
        }
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        // DataInputStream reads big-endian; reversing the bytes gives the file's little-endian
        // value.
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShortLE(DataInputStream in) throws IOException {
        // Masked to 0..65535 so that the 0xFFFE format tag compares as unsigned.
        return Short.reverseBytes(in.readShort()) & 0xffff;
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            // skip can return 0 at end of stream; throwing EOFException stops what would otherwise
            // loop forever.
            if (skipped <= 0) {
                throw new EOFException();
            }
            n -= skipped;
        }
    }
}
