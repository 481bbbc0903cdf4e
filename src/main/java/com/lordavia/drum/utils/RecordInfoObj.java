/*
 * Record with public fields: a long time, an Integer array of tunes, a path string, a boolean type
 * and a float speed. toString prints the array's contents through Arrays.toString.
 */
package com.lordavia.drum.utils;

import java.util.Arrays;

public class RecordInfoObj {
    public long time;
    public Integer[] tunes;
    public String path;
    public boolean type;
    public float speed;

    @Override
    public String toString() {
        return "RecordInfoObj{" +
                "time=" + time +
                ", tunes=" + Arrays.toString(tunes) +
                ", path='" + path + '\'' +
                ", type=" + type +
                ", speed=" + speed +
                '}';
    }

}
