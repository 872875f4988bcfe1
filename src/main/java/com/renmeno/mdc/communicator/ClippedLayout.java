package com.renmeno.mdc.communicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.RelativeLayout;

/**
 * Relative layout that can clip its children, stretching the bottom edge of the clip rectangle by
 * clipOffset pixels.
 */
final class ClippedLayout extends RelativeLayout {
    private boolean clipEnabled = true;
    private int clipOffset;
    
    public ClippedLayout(Context context) {
        super(context);
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // The clip is set before the children draw, so anything below bottom plus offset is cut
        // off.
        if (clipEnabled == true) {
            // clip the view to it's bounds plus the translation Y
            canvas.clipRect(new Rect(0, 0, getWidth(), getHeight() + clipOffset));
        }
        
        super.dispatchDraw(canvas);
    }
    
    /**
     * Offset in pixels. It may be negative, which shrinks the visible area.
     */
    public final void setClipOffset(int offset) {
        clipOffset = offset;
    
        // redraw with the new clip bounds
        invalidate();
    }
    
}
