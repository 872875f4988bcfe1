/*
 * Paints a translucent black line along the bottom edge of each laid-out row except the last
 * child, spanning the list's width inside its horizontal padding.
 */
package com.renmeno.mdc.communicator.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws a thin line under every row of a list but the last. */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
	private final Paint paint = new Paint();

	public ListDividerDecoration() {
		paint.setColor(0x1F000000);
		paint.setStrokeWidth(1f);
	}

	public ListDividerDecoration(Context context) {
		this();
		// Scales the stroke with screen density, clamped to at least one pixel: density 3 gives 3
		// px, and 0.75 gives 1 px.
		paint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
	}

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount() - 1; i++) {
			View child = parent.getChildAt(i);
			float y = child.getBottom();
			canvas.drawLine(parent.getPaddingLeft(), y, parent.getWidth() - parent.getPaddingRight(), y, paint);
		}
	}
}
