package com.zenrito.satxbs.view.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** Shows how far the reader is through a passage's questions; only the code moves it. */
public class SATSeekBar extends SeekBar {

    public SATSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes no touch, so dragging never moves the thumb; setProgress still does.
        return false;
    }
}
