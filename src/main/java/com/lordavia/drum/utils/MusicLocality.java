/*
 * Holds a content Uri, a boolean type flag and a float speed through plain getters and setters;
 * toString labels the Uri as "path". A new instance has a null Uri, false and 0.
 */
package com.lordavia.drum.utils;

import android.net.Uri;

public class MusicLocality {
    private Uri uri;
    private boolean type;
    private float speed;

    public Uri getUri() {
        return uri;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MusicLocality{" +
                "path='" + uri + '\'' +
                ", type=" + type +
                ", speed=" + speed +
                '}';
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
