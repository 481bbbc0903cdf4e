package com.lordavia.drum.recording.codec.convert;

/**
 * Conversions between 16-bit samples and their two bytes.
 */
public class AudioConverter {

    public static byte[] toBytes(short[] samples, boolean bigEndian) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            byte lo = (byte) samples[i];
            byte hi = (byte) (samples[i] >> 8);
            bytes[2 * i] = bigEndian ? hi : lo;
            bytes[2 * i + 1] = bigEndian ? lo : hi;
        }
        return bytes;
    }

    /**
     * b0 and b1 are the sample's bytes in stream order.
     */
    public static short toShort(byte b0, byte b1, boolean bigEndian) {
        return bigEndian ? (short) ((b0 << 8) | (b1 & 0xff)) : (short) ((b1 << 8) | (b0 & 0xff));
    }

    /**
     * A trailing odd byte is ignored.
     */
    public static Short[] toShorts(byte[] bytes, boolean bigEndian) {
        Short[] samples = new Short[bytes.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = toShort(bytes[2 * i], bytes[2 * i + 1], bigEndian);
        }
        return samples;
    }
}
