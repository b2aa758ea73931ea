/*
 * EditText that draws a gray line under each line of text before the text itself is drawn, so the
 * text paints over the lines; only this XML constructor exists.
 */
package com.telbevex.newsmarthome.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 在每行文字下画一条横线的输入框
 */
public class UnderlineEditText extends EditText {

	private Paint paint = new Paint();
	private Rect rect = new Rect();

	public UnderlineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff808080);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < getLineCount(); i++) {
			// getLineBounds fills rect with the line's box and returns its baseline y; the rule
			// sits 4 px below it, and only lines counted by getLineCount get one.
			int baseline = getLineBounds(i, rect);
			canvas.drawLine(rect.left, baseline + 4, rect.right, baseline + 4, paint);
		}
		super.onDraw(canvas);
	}
}
