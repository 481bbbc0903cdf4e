/*
 * Builds the 44-byte header of a RIFF/WAVE file for 16-bit PCM. The constructor stores the format,
 * works out the frame size and fills the header straight away, so createHeader can return it
 * directly. Every multi-byte field is written low byte first, and only the low 32 bits of the size
 * fields are kept.
 */
package com.lordavia.drum.wav;

public class WavHeader {
 
	private int sampleRate;
	private int channels;
	private long frameCount;

	private int blockAlign; // Number of bytes per sample * number of channels
	private byte[] header;
 
	public WavHeader(int sampleRate, int channels, long frameCount) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.frameCount = frameCount;
		// Two bytes per sample, which matches the 16 bits per sample written at offset 34. Stereo
		// gives 4.
		this.blockAlign = this.channels * 2;
		this.header = null;
		buildHeader();
	}
	
	public static byte[] createHeader(int sampleRate, int channels, long frameCount) {
		WavHeader h = new WavHeader(sampleRate, channels, frameCount);
		return h.header;
	}
	
	@Override
	public String toString() {
		// With no header this returns "". Otherwise a newline goes before every 32nd byte and a
		// space before every other 4th byte.
		if (this.header == null) {
			return "";
		}
 
		String s = "";

		int i = 0;
		for (byte b : this.header) {
			boolean isRowBegin = (i > 0 && (i % 32 == 0));
			boolean isLineBegin = (i > 0 && (i % 4 == 0)) && !isRowBegin;
			if (isRowBegin)
				s += "\n";
			if (isLineBegin)
				s += " ";
			s += String.format("", b);
			i++;
		}
 
		return s;
	}
	
	private void buildHeader() {
		byte[] out = new byte[44];
		// RIFF header
		System.arraycopy("RIFF".getBytes(), 0, out, 0, 4);
		// The RIFF chunk size leaves out its first 8 bytes. For example, 1000 stereo frames give
		// 4000 data bytes and 44 + 4000 - 8 = 4036.
		long fileSize = /* header size */ 44L + /* data size */ this.frameCount * this.blockAlign - 8;
		out[4] = (byte) ((fileSize) & 0xFF);
		out[5] = (byte) ((fileSize >> 8) & 0xFF);
		out[6] = (byte) ((fileSize >> 16) & 0xFF);
		out[7] = (byte) ((fileSize >> 24) & 0xFF);
		System.arraycopy("WAVE".getBytes(), 0, out, 8, 4);
		System.arraycopy("fmt ".getBytes(), 0, out, 12, 4);
		// PCM fmt header
		System.arraycopy(new byte[] { 16, 0, 0, 0 }, 0, out, 16, 4); // Size of PCM
														// header
		System.arraycopy(new byte[] { 1, 0 }, 0, out, 20, 2); // Format tag =
														// PCM
		out[22] = (byte) (this.channels & 0xFF); // Number of
														// channels
		out[23] = (byte) ((this.channels >> 8) & 0xFF);
		out[24] = (byte) ((this.sampleRate) & 0xFF); // Sample rate
		out[25] = (byte) ((this.sampleRate >> 8) & 0xFF);
		out[26] = (byte) ((this.sampleRate >> 16) & 0xFF);
		out[27] = (byte) ((this.sampleRate >> 24) & 0xFF);
		// Bytes per second: 44100 Hz stereo gives 44100 * 4 = 176400.
		int byteRate = this.sampleRate * this.blockAlign;
		out[28] = (byte) ((byteRate) & 0xFF); // Number
																// of
																// bytes/sec
		out[29] = (byte) ((byteRate >> 8) & 0xFF);
		out[30] = (byte) ((byteRate >> 16) & 0xFF);
		out[31] = (byte) ((byteRate >> 24) & 0xFF);
		out[32] = (byte) ((this.blockAlign) & 0xFF); // Block align =
													// number of
													// bytes/sample
													// * number of
													// channels
		out[33] = (byte) ((this.blockAlign >> 8) & 0xFF);
		// Bits per sample, fixed at 16.
		System.arraycopy(new byte[] { 16, 0 }, 0, out, 34, 2);
		// PCM data header
		System.arraycopy("data".getBytes(), 0, out, 36, 4);
		// The same 4000 bytes in the example above; together with the 44 header bytes this is the
		// whole file.
		long dataSize = this.frameCount * this.blockAlign;
		out[40] = (byte) ((dataSize) & 0xFF); // Size of PCM data
														// chunk
		out[41] = (byte) ((dataSize >> 8) & 0xFF);
		out[42] = (byte) ((dataSize >> 16) & 0xFF);
		out[43] = (byte) ((dataSize >> 24) & 0xFF);
 
		this.header = out;
	}
}
