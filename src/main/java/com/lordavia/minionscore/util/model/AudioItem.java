/*
 * Holds one audio entry from the media store as a plain bean that is filled through its setters
 * and read through its getters. getTitle works on the display name, so setDisplayName must be
 * called before it.
 */
package com.lordavia.minionscore.util.model;

import android.net.Uri;

/**
 * One audio row of the MediaStore.
 */
public class AudioItem {
    private long id;
    private String path;
    private long dateAdded;
    private long duration;
    private long size;
    private String displayName;
    private String artist;
    private String album;
    private boolean ringtone;
    private boolean notification;
    private boolean music;
    private boolean alarm;
    private Uri uri;

    public void setId(long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * In ms.
     */
    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The file name, with its extension.
     */
    public String getName() {
        return displayName;
    }

    /**
     * Time added to the store, in ms.
     */
    public long getCreateTime() {
        // Returns dateAdded exactly as it was set, with no unit conversion, so the value given to
        // setDateAdded must already be in ms.
        return dateAdded;
    }

    /**
     * In ms.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * The file name without its extension.
     */
    public String getTitle() {
        // Cuts at the last dot, so only the final extension is dropped: "take.2.wav" gives
        // "take.2". A dot at index 0, as in ".wav", is not treated as an extension. A name with no
        // dot (lastIndexOf gives -1) is returned whole.
        int dot = displayName.lastIndexOf('.');
        return dot > 0 ? displayName.substring(0, dot) : displayName;
    }
}
