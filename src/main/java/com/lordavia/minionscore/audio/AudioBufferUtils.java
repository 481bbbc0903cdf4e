/*
 * Works out the byte size of a mono recording or playback buffer: the larger of 0.1 s of audio and
 * the platform minimum, rounded up to a whole multiple of 160 samples.
 */
package com.lordavia.minionscore.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

public class AudioBufferUtils {
    public static int getBufferSize(int sampleRate, PcmEncoding pcmEncoding) {
        //最小的缓冲大小（单位：字节）
        int minBufferSize=AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO /*单通道*/,
                pcmEncoding.getEncoding());
        int bufferSize = sampleRate * pcmEncoding.getBytesPerSample()/10;//0.1秒的数据量
        // A negative error code from getMinBufferSize never wins this comparison, so the 0.1 s
        // size is kept.
        if(minBufferSize > bufferSize){
            bufferSize = minBufferSize;
        }
        int bytesPerSample = pcmEncoding.getBytesPerSample();
        int remainder = (bufferSize / bytesPerSample) % 160;
        // Example: 44100 Hz at 16 bit gives 8820 bytes, which is 4410 samples with remainder 90.
        // That becomes (4410 + 70) * 2 = 8960 bytes, which is 28 blocks of 160 samples.
        if (remainder != 0) {
            bufferSize = (bufferSize / bytesPerSample + (160 - remainder)) * bytesPerSample;//向上取整为160个采样的整数倍
        }
        return bufferSize;
    }

    public enum PcmEncoding {
        PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
        PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

        private int bytesPerSample;
        private int encoding;
        PcmEncoding(int bytesPerSample, int encoding) {
            this.bytesPerSample = bytesPerSample;
            this.encoding = encoding;
        }
        public int getEncoding(){
            return encoding;
        }
        public int getBytesPerSample() {
            return bytesPerSample;
        }
    }
}
