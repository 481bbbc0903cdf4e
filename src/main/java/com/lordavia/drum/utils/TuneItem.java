/*
 * Pairs an int tunes value with an Android View. The no-argument constructor leaves tunes at 0 and
 * view null, and toString shows only tunes.
 */
package com.lordavia.drum.utils;

import android.view.View;

public class TuneItem {
    private int tunes;
    private View view;

    public TuneItem(){

    }
    public TuneItem(int tunes, View view) {
        this.tunes = tunes;
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public int getTunes() {
        return tunes;
    }

    @Override
    public String toString() {
        return "{" +
                "tunes=" + tunes +
                '}';
    }
}
