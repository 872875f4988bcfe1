// Stand-in for com.github.lzyzsd.circleprogress.ArcProgress (the library is not on Maven Central):
// an arc that fills with the progress (0..max), with the percentage inside and a text below.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
	private int progress;
	private int max = 100;
	private String bottomText = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	/**
	 * The library's ArcProgress reads its own XML attributes from attrs, such as max, colours,
	 * text sizes and bottom text; this stub ignores them and keeps its defaults.
	 */
	public ArcProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setBottomText(String bottomText) {
		this.bottomText = bottomText;
		invalidate();
	}

	public String getBottomText() {
		return bottomText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = getWidth() / 12f;
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 135, 270, false, paint);
		paint.setColor(Color.rgb(0x42, 0x85, 0xf4));
		canvas.drawArc(oval, 135, 270f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 5f);
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, paint);
		paint.setTextSize(getHeight() / 12f);
		if (bottomText != null) canvas.drawText(bottomText, getWidth() / 2f, getHeight() - stroke, paint);
	}
}
