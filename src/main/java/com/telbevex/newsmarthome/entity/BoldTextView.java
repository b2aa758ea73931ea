/*
 * A TextView that draws its text faux bold, by setting the fake-bold flag on its own paint once at
 * construction.
 */
package com.telbevex.newsmarthome.entity;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView{

	private TextPaint paint;

	public BoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = super.getPaint();
		paint.setFakeBoldText(true);
	}
}
