/*
 * Two-column hour and minute picker: each column is a ScrollView over a text holding three
 * back-to-back copies of its cycle, and a viewport three rows tall shows the selected value in its
 * middle row. After the first layout, the height of one row is measured and both columns are
 * placed on pHour and pMinute. Lifting a finger or pressing an arrow button posts a message to
 * scrollHandler. The handler checks again every 50 ms until the scroll offset stops changing, then
 * snaps to the nearest row, updates pHour or pMinute and rebuilds timeText. locationto keeps the
 * offset inside the middle copy, so the wheel can turn without end.
 */
package com.telbevex.newsmarthome.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telbevex.newsmarthome.mp.R;

/**
 * 
 * @ClassName: TimeCircle
 * @Description: 自定义时间选择控件
 * 
 */

public class TimeCircle extends LinearLayout implements OnTouchListener {

	/**
	 * Used both as Message.what for scrollHandler and as the column selector in locationto and
	 * scrollView.
	 */
	private final int HourScrollFlag = 1;
	private final int MinuteScrollFlag = 2;
	/**
	 * direction_Up moves the content one row toward larger values, and direction_Down moves it
	 * toward smaller ones.
	 */
	private final int direction_Up = 1;
	private final int direction_Down = 2;

	private LinearLayout hourverticallay;
	private LinearLayout minuteverticallay;

	private ScrollView hourScrollView;
	private ScrollView minuteScrollView;

	private TextView hourTV, minuteTV;

	/**
	 * scrollHandler keeps pHour in 0..23 and pMinute in 0..59 through its modulo steps; the
	 * setters store values without any range check.
	 */
	private int pHour;
	private int pMinute;
	/**
	 * Scroll offset seen at the last check; scrollHandler treats an unchanged offset as the end of
	 * a fling.
	 */
	private int hour_last_Y, minute_last_Y;

	/**
	 * Height of one row in pixels; it stays zero until the first global layout.
	 */
	private int itemHeight;

	private ImageView hourSetUpIV, hourSetDownIV, minuteSetUpIV,
			minuteSetDownIV;

	private int flag;

	/**
	 * Formatted as HH:mm, and empty until setdisTime first runs.
	 */
	private String timeText = "";

	public int getpHour() {
		return pHour;
	}

	public int getpMinute() {
		return pMinute;
	}

	// 校正滚动位置
	public void correctPos() {
		// Posts immediate checks for both columns. A column is snapped only if its offset matches
		// the last recorded one; otherwise it is checked again.
		scrollHandler.sendMessage(scrollHandler.obtainMessage(
				HourScrollFlag, hourScrollView));
		scrollHandler.sendMessage(scrollHandler.obtainMessage(
				MinuteScrollFlag, minuteScrollView));
	}

	// 设置按钮动作监听
	private void setlisteners() {
		hourSetUpIV.setOnTouchListener(this);
		hourSetDownIV.setOnTouchListener(this);
		minuteSetDownIV.setOnTouchListener(this);
		minuteSetUpIV.setOnTouchListener(this);
	}

	// 滚动条滚到指定目标
	private void locationto(int position, ScrollView scrollView, int category) {
		// Keeps the offset inside the middle copy by jumping one whole cycle with an instant
		// scrollTo, which leaves the shown value the same. For example, with itemHeight 40, an
		// hour offset of 400 (row 10) becomes 1360 (row 34, and 34 % 24 = 10). Only an offset that
		// is already in range is animated.
		switch (category) {

		case HourScrollFlag:
			if (position < itemHeight * 24) {
				System.out.println(position);
				scrollView.scrollTo(0, itemHeight * 24 + position);
			} else if (position > itemHeight * 48) {
				scrollView.scrollTo(0, position - itemHeight * 24);

			} else {
				scrollView.smoothScrollTo(0, position);
			}

			break;
		case MinuteScrollFlag:

			// Same scheme for minutes, with a 60-row cycle and the middle copy running from row 60
			// to row 120.
			if (position < itemHeight * 60) {
				scrollView.scrollTo(0, itemHeight * 60 + position);
			} else if (position > itemHeight * 120) {
				scrollView.scrollTo(0, position - itemHeight * 60);
			} else {
				scrollView.smoothScrollTo(0, position);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Stores the value only; the column moves to it at the first layout or in onResume.
	 */
	public void setpHour(int pHour) {
		this.pHour = pHour;
	}

	public void setpMinute(int pMinute) {
		this.pMinute = pMinute;
	}

	private void setMinuteText(TextView minuteTextView) {
		StringBuilder minutesStringBuilder = new StringBuilder();
		// Builds 180 zero-padded two-digit entries, three copies of 00 to 59; the layout listener
		// divides the text height by this count.
		for (int p = 0; p < 3; p++) {
			for (int i = 0; i < 60; i++) {
				if (i <= 9) {
					minutesStringBuilder.append("0" + i);
				} else {
					minutesStringBuilder.append(i + "");
				}
			}
		}
		minuteTextView.setText(minutesStringBuilder.toString());
	}

	protected void setdisTime() {

		// Zero-pads each part, so pHour 7 and pMinute 5 give "07:05".
		String hourString = pHour + "";
		String minuteString = pMinute + "";
		if (pHour < 10) {

			hourString = "0" + pHour;
		}
		if (pMinute < 10) {

			minuteString = "0" + pMinute;
		}
		timeText = hourString + ":" + minuteString;
	}

	public String getTimeText() {
		return timeText;
	}

	public TimeCircle(Context context) {
		super(context);
		View.inflate(context, R.layout.dialog_set_time, this);
		findViews();

		setlisteners();
		flag = HourScrollFlag;
		setHourText(hourTV);
		setMinuteText(minuteTV);

		ViewTreeObserver vto = hourScrollView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// The minute text holds 180 rows, so its height divided by 180 gives one row, e.g.
				// 7200 px gives 40.
				int totalheight = minuteTV.getHeight();
				itemHeight = totalheight / 180;
				// Removed after its first run, so sizes and starting positions are applied once;
				// later repositioning goes through onResume.
				if (hourScrollView.getViewTreeObserver().isAlive()) {
					hourScrollView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
				// Three rows tall, so one row shows above the selected value and one below it.
				LinearLayout.LayoutParams timelayParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, itemHeight * 3);
				hourverticallay.setLayoutParams(timelayParams);
				minuteverticallay.setLayoutParams(timelayParams);

				// Puts the middle-copy row for pHour one row below the top, which is the middle of
				// the viewport; e.g. pHour 3 with itemHeight 40 scrolls to 26 × 40 = 1040.
				hourScrollView.scrollTo(0, (pHour + 24 - 1) * itemHeight);
				minuteScrollView.scrollTo(0, (pMinute + 60 - 1) * itemHeight);
				setdisTime();
			}
		});
		hourScrollView.setOnTouchListener(scrollTouchListener);
		minuteScrollView.setOnTouchListener(scrollTouchListener);

	}

	private OnTouchListener scrollTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Settling starts only when the finger lifts; the column may still be flinging, hence
			// the delayed check.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				ScrollView sView = (ScrollView) v;
				if (sView == hourScrollView) {
					flag = HourScrollFlag;
					hour_last_Y = sView.getScrollY();
				} else {
					flag = MinuteScrollFlag;
					minute_last_Y = sView.getScrollY();
				}
				scrollHandler.sendMessageDelayed(scrollHandler
						.obtainMessage(flag, sView), 50);
			}
			// Returns false so the ScrollView still handles the gesture itself.
			return false;
		}

	};
	private Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			ScrollView scrollView = (ScrollView) msg.obj;

			if (msg.what == HourScrollFlag) {

				// An offset equal to the one 50 ms earlier means the column has stopped.
				if (hour_last_Y == scrollView.getScrollY()) {
					// Rounds to the nearest row and maps the top row to the value in the middle
					// row. For example, itemHeight 40 and offset 1050 give num 26 with 10 px over,
					// which is under half a row, so the column snaps to 1040 and pHour becomes 27
					// % 24 = 3.
					int num = hour_last_Y / itemHeight;
					int over_px = hour_last_Y % itemHeight;

					if (over_px >= itemHeight / 2) {

						locationto((num + 1) * itemHeight, scrollView,
								HourScrollFlag);
						pHour = (num + 1+ 1) % 24;
					} else if (over_px < itemHeight / 2) {

						locationto(num * itemHeight, scrollView, HourScrollFlag);
						pHour = (num+1 ) % 24;
					}

					setdisTime();
				} else {
					// Still moving, so this offset is remembered and checked again in 50 ms.
					hour_last_Y = scrollView.getScrollY();
					scrollHandler.sendMessageDelayed(scrollHandler
							.obtainMessage(HourScrollFlag, scrollView), 50);
				}
			} else if (msg.what == MinuteScrollFlag) {

				if (minute_last_Y == scrollView.getScrollY()) {

					// Same rounding as for hours, with a 60-row cycle. For example, itemHeight 40
					// and offset 2590 give num 64 with 30 px over, so the column snaps to 2600 and
					// pMinute becomes 66 % 60 = 6.
					int num = minute_last_Y / itemHeight;
					int over_px = minute_last_Y % itemHeight;

					if (over_px >= itemHeight / 2) {

						locationto((num + 1) * itemHeight, scrollView,
								MinuteScrollFlag);
						pMinute = (num + 1 + 1) % 60;

					} else if (over_px < itemHeight / 2) {

						locationto(num * itemHeight, scrollView,
								MinuteScrollFlag);
						pMinute = (num+ 1) % 60;

					}

					setdisTime();
				} else {
					minute_last_Y = scrollView.getScrollY();
					scrollHandler.sendMessageDelayed(scrollHandler
							.obtainMessage(MinuteScrollFlag, scrollView), 50);
				}
			}

			super.handleMessage(msg);
		}

	};

	private void setHourText(TextView hourTextView) {
		StringBuilder hourStringBuilder = new StringBuilder();
		// Three copies of 00 to 23 (72 entries), so the hour column wraps the same way as the
		// minutes.
		for (int p = 0; p < 3; p++) {
			for (int i = 0; i < 24; i++) {
				if (i <= 9) {
					hourStringBuilder.append("0" + i);
				} else {
					hourStringBuilder.append(i + "");
				}
			}
		}
		hourTextView.setText(hourStringBuilder.toString());

	}

	/**
	 * Moves one row with animation; the caller then posts a check that snaps the column and
	 * updates the value once it stops.
	 */
	private void scrollView(int category, int direction) {
		switch (category) {
		case HourScrollFlag:
			if (direction == direction_Up) {
				hourScrollView.smoothScrollBy(0, itemHeight);
			} else if (direction == direction_Down) {
				hourScrollView.smoothScrollBy(0, -itemHeight);
			}
			break;
		case MinuteScrollFlag:
			if (direction == direction_Up) {
				minuteScrollView.smoothScrollBy(0, itemHeight);
			} else if (direction == direction_Down) {
				minuteScrollView.smoothScrollBy(0, -itemHeight);
			}
			break;
		default:
			break;
		}
	}

	private void findViews() {
		hourTV = (TextView) findViewById(R.id.hourTV);
		minuteTV = (TextView) findViewById(R.id.minuteTV);

		hourScrollView = (ScrollView) findViewById(R.id.hourScroll);
		minuteScrollView = (ScrollView) findViewById(R.id.minuteScroll);

		hourverticallay = (LinearLayout) findViewById(R.id.hourverticallay);
		minuteverticallay = (LinearLayout) findViewById(R.id.minuteverticallay);

		hourSetUpIV = (ImageView) findViewById(R.id.hourSetUpIV);
		hourSetDownIV = (ImageView) findViewById(R.id.hourSetDownIV);
		minuteSetUpIV = (ImageView) findViewById(R.id.minuteSetUpIV);
		minuteSetDownIV = (ImageView) findViewById(R.id.minuteSetDownIV);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes events only for the four arrow buttons; any other view gets false.
		boolean result = true;
		switch (v.getId()) {
		case R.id.hourSetUpIV:

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// Each press moves one row; the check posted after 50 ms keeps repeating until the
				// smooth scroll has ended.
				scrollView(HourScrollFlag, direction_Up);

				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(
						HourScrollFlag, hourScrollView), 50);

				hourSetUpIV.setImageResource(R.drawable.timesetup);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				hourSetUpIV.setImageResource(R.drawable.timesetup);
			}
			break;
		case R.id.hourSetDownIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				scrollView(HourScrollFlag, direction_Down);
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(
						HourScrollFlag, hourScrollView), 50);
				hourSetDownIV.setImageResource(R.drawable.timesetdown);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				hourSetDownIV.setImageResource(R.drawable.timesetdown);
			}

			break;
		case R.id.minuteSetUpIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				scrollView(MinuteScrollFlag, direction_Up);
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(
						MinuteScrollFlag, minuteScrollView), 50);

				minuteSetUpIV.setImageResource(R.drawable.timesetup);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				minuteSetUpIV.setImageResource(R.drawable.timesetup);
			}
			break;
		case R.id.minuteSetDownIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				scrollView(MinuteScrollFlag, direction_Down);
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(
						MinuteScrollFlag, minuteScrollView), 50);
				minuteSetDownIV.setImageResource(R.drawable.timesetdown);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				minuteSetDownIV.setImageResource(R.drawable.timesetdown);
			}

			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	public void onResume() {
		// Skipped before the first layout, while itemHeight is still zero; the layout listener
		// positions the columns in that case.
		if (itemHeight > 0) {
			hourScrollView.scrollTo(0, itemHeight * (pHour + 24 - 1));
			hourScrollView.smoothScrollTo(0, itemHeight * (pHour + 24 - 1));
			minuteScrollView.scrollTo(0, itemHeight * (pMinute + 60 - 1));
			minuteScrollView.smoothScrollTo(0, itemHeight * (pMinute + 60 - 1));
			setdisTime();
		}

	}

}
