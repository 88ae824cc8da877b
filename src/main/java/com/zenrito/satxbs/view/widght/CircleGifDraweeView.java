/*
 * Clips drawing to a circle centred in the view whose diameter is the shorter side. A 200 by 100
 * view therefore shows a 100 px circle in its middle.
 */
package com.zenrito.satxbs.view.widght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/** A SimpleDraweeView whose image is drawn inside the largest centred circle, for avatars. */
public class CircleGifDraweeView extends SimpleDraweeView {
    /**
     * Reused on every draw and rebuilt from the current size, so onDraw allocates nothing.
     */
    private final Path circle = new Path();

    public CircleGifDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                Path.Direction.CW);
        // Restoring to the saved count limits the clip to this view's own drawing.
        int saved = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
