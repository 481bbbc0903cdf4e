package com.lordavia.drum.recording.codec.error;

/**
 * Thrown when an audio file cannot be decoded or converted.
 */
public class ConversionException extends Exception {
    public ConversionException(Throwable cause) {
        super(cause);
    }
}
