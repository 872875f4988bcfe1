// Stand-in for the document renderer the secure container's file view uses (an outside library):
// a plain View that opens a document from memory and draws its text. It takes plain-text
// documents (UTF-8, no NUL bytes); anything else is refused with a non-zero error code.
package org.docview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.nio.charset.StandardCharsets;

public class DocumentView extends View
{
	/** openMemory: the bytes are not a document this renderer can show. */
	public static final int ERROR_FORMAT = 3;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] lines = new String[0];
	private String text;

	public DocumentView(Context context)
	{
		this(context, null);
	}

	public DocumentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	/** Opens a document held in memory; 0 when it can be shown, otherwise an error code. */
	public int openMemory(byte[] data)
	{
		if (data == null)
			return ERROR_FORMAT;
		for (byte b : data)
			if (b == 0)
				return ERROR_FORMAT;
		final String decoded = new String(data, StandardCharsets.UTF_8);
		post(new Runnable()
		{
			public void run()
			{
				text = decoded;
				lines = decoded.split("\r?\n");
				invalidate();
			}
		});
		return 0;
	}

	/** The text of the open document, or null. */
	public String getText()
	{
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float lineHeight = paint.getFontSpacing();
		float y = getPaddingTop() + lineHeight;
		for (String line : lines)
		{
			canvas.drawText(line, getPaddingLeft(), y, paint);
			y += lineHeight;
		}
	}
}
