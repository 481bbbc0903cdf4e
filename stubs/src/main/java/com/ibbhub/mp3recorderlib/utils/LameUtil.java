package com.ibbhub.mp3recorderlib.utils;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * Stand-in for the native LAME wrapper of the recorder library: the same calls, handed on to the
 * pure Java encoder jump3r. Its low-level classes are wired directly, as its LameEncoder front
 * needs javax.sound, which Android lacks. One encoder at a time, as init/encode/flush are static.
 */
public class LameUtil {
    private static Lame lame;
    private static LameGlobalFlags flags;

    /**
     * Starts a new constant bit rate stream. quality runs from 0 (best) to 9 (fastest).
     */
    public static void init(int inSampleRate, int inChannels, int outSampleRate, int outBitrate, int quality) {
        lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);

        flags = lame.lame_init();
        flags.num_channels = inChannels;
        flags.in_samplerate = inSampleRate;
        flags.out_samplerate = outSampleRate;
        flags.brate = outBitrate;
        flags.quality = quality;
        // Plain frames only: no ID3 tag, no blank VBR header frame left unfilled
        flags.write_id3tag_automatic = false;
        flags.bWriteVbrTag = false;
        lame.lame_init_params(flags);
    }

    /**
     * Encodes samples 16-bit samples per channel; returns the bytes written to mp3buf, or a
     * negative value when mp3buf is too small.
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        int[] left = new int[samples];
        int[] right = new int[samples];
        for (int i = 0; i < samples; i++) {
            // jump3r takes full-scale 32-bit samples
            left[i] = bufferLeft[i] << 16;
            right[i] = bufferRight[i] << 16;
        }
        return lame.lame_encode_buffer_int(flags, left, right, samples, mp3buf, 0, mp3buf.length);
    }

    /**
     * Writes the frames still held by the encoder; returns the bytes written.
     */
    public static int flush(byte[] mp3buf) {
        return lame.lame_encode_flush(flags, mp3buf, 0, mp3buf.length);
    }
}
