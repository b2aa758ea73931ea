/*
 * A scrolling picker for a value from 0 to 59, plus a choice between two categories, delay and
 * hopping. The text holds the sixty two-digit values three times over, and the window shows three
 * rows. locationto keeps the view in the middle copy, so the wheel seems endless. On release a 50
 * ms poll waits for scrolling to stop; then the view snaps to the nearest row and pDelayTime takes
 * the value in the middle row.
 */
package com.telbevex.newsmarthome.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telbevex.newsmarthome.mp.R;

public class DelayCircle extends LinearLayout {
	// 控件
	private ScrollView delaySV;
	private LinearLayout delayTVLay;
	private TextView delayTV;
	private ImageButton delayIB;
	private ImageButton hoppingIB;
	private Handler scrollHandler;
	// 成员变量
	private final int DelayCategory = 1, HoppingCategory = 2;
	/**
	 * itemHeight stays 0 until the first layout, and resetDelayCircle checks for this.
	 */
	private int scrollLastY,itemHeight, pDelayTime, category = DelayCategory;
	 
	public DelayCircle(Context context) {
		super(context);
		View.inflate(context, R.layout.dialog_hopping_delay, this);
		findViews();
		setDelayText();
		ViewTreeObserver myVto = delaySV.getViewTreeObserver();
		myVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int height = delayTV.getHeight();
				// This is the height of one of the 180 entries: a text 5400 px tall gives 30 px
				// per row.
				itemHeight = height / 3 / 60;
				if(delaySV.getViewTreeObserver().isAlive()){						
					delaySV.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				LinearLayout.LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * 3);
				delayTVLay.setLayoutParams(p);
				// Puts row pDelayTime + 59 at the top, so that pDelayTime sits in the middle row
				// of the middle copy. With pDelayTime 5 and 30 px rows, the scroll is 64 * 30 =
				// 1920.
				delaySV.scrollTo(0, ((pDelayTime + 60) - 1) * itemHeight);
			}
		});
		// 松开控件时停留处理
		delaySV.setOnTouchListener(new OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) { // 松开时处理在定格位置
					scrollLastY = delaySV.getScrollY();			
					scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 50);
				}
				return false;
			}
		});
		
		// 设置定格运行的代码
		scrollHandler = new Handler() {
			// The handler is assigned after the touch listener is set, and the listener uses it
			// only once the view is touched. Each message compares the scroll position with the
			// one saved 50 ms before; while they differ, it saves the new position and polls
			// again.
			public void handleMessage(Message msg) {
				if (scrollLastY == delaySV.getScrollY()) {// 松开后停留处理
					int num = scrollLastY / itemHeight;
					int over_px = scrollLastY % itemHeight;
					// Rounds to the nearer row and takes the value of the row below the top one.
					// At scroll 1935 with 30 px rows, num is 64 and the remainder 15 rounds up to
					// 1950, giving (65 + 1) % 60 = 6.
					if (over_px >= (itemHeight / 2)) {
						locationto((num + 1) * itemHeight);
						pDelayTime = ((num + 1) + 1) % 60;
					} else if (over_px < (itemHeight / 2)) {
						locationto(num * itemHeight);
						pDelayTime = (num + 1) % 60;
					}
				} else {
					scrollLastY = delaySV.getScrollY();
					scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 50);
				}
				super.handleMessage(msg);
			};
		};
		
		setListeners();
	}
	
	private void setListeners(){
		delayIB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (category != DelayCategory) {
					delayIB.setBackgroundResource(R.drawable.weekdaychecked);
					hoppingIB.setBackgroundResource(R.drawable.weekdayuncheck);
					category = DelayCategory;
				}
			}
		});
		
		hoppingIB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (category != HoppingCategory) {
					hoppingIB.setBackgroundResource(R.drawable.weekdaychecked);
					delayIB.setBackgroundResource(R.drawable.weekdayuncheck);
					category = HoppingCategory;
				}
			}
		});
	}
	
	/**
	 * A target above the middle copy jumps 60 rows down, and one past the start of the last copy
	 * jumps 60 rows up, both without animation; only a target in between gets a smooth scroll.
	 */
	protected void locationto(int y) {
		if (y < (itemHeight * 60)) {
			delaySV.scrollTo(0, y + (itemHeight * 60));
		} else if (y > (itemHeight * 120)) {
			delaySV.scrollTo(0, y - (itemHeight * 60));
		} else {
			delaySV.smoothScrollTo(0, y);
		}
	}

	private void findViews(){
		delaySV = (ScrollView)this.findViewById(R.id.delaySV);
		delayTVLay = (LinearLayout) this.findViewById(R.id.delayTVLay);
		delayTV = (TextView) this.findViewById(R.id.delayTV);
		delayIB = (ImageButton) this.findViewById(R.id.delayIB);
		hoppingIB = (ImageButton) this.findViewById(R.id.hoppingIB);
	}
	
	private void setDelayText(){
		StringBuilder mMinutes = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 60; j++) {
				if (j <= 9) {
					mMinutes.append("0" + j);
				} else {
					mMinutes.append(j + "");
				}
			}
		}
		
		delayTV.setText(mMinutes.toString());
	}
	
	public int getDelayTime(){
		return pDelayTime;
	}
	
	public int getCategory(){
		return category;
	}
	
	/**
	 * Only stores the value; the view follows at the first layout or on resetDelayCircle.
	 */
	public void setDelayTime(int pDelayTime){
		this.pDelayTime = pDelayTime;
	}
	
	/**
	 * Values other than the two categories are ignored.
	 */
	public void setCategory(int category){
		switch (category) {
		case DelayCategory:
			delayIB.setBackgroundResource(R.drawable.weekdaychecked);
			hoppingIB.setBackgroundResource(R.drawable.weekdayuncheck);
			this.category = category;
			break;
		case HoppingCategory:
			hoppingIB.setBackgroundResource(R.drawable.weekdaychecked);
			delayIB.setBackgroundResource(R.drawable.weekdayuncheck);
			this.category = category;
			break;
		default:
			break;
		}
	}
	
	public void resetDelayCircle(){
		if (itemHeight > 0) {
			delaySV.scrollTo(0, itemHeight * ((pDelayTime + 60) - 1));
			delaySV.smoothScrollTo(0, itemHeight * ((pDelayTime + 60) - 1));
		}
	}
}
