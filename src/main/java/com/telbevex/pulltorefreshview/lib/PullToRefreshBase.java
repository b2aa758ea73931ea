/*
 * Stacks a header, which starts at zero height, above a child view that the subclass builds; the
 * child takes all the remaining height. Touches pass through to the child as usual, and the layout
 * only notes where a touch went down. On release it compares how far the finger moved. A long
 * enough pull shows the header with its refreshing text, sets the refreshing flag and calls the
 * listener. The header stays until onRefreshComplete clears the flag and collapses it.
 */
package com.telbevex.pulltorefreshview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 竖直排列的头部（LinearLayout，高度 0 时收起）和可刷新的视图。
 * 向下拉后松手调用 onRefresh，头部显示“正在刷新”直到 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	protected LinearLayout headerLay;
	private TextView headerTV;
	private T refreshableView;
	private OnRefreshListener onRefreshListener;
	/**
	 * Set on a release that starts a refresh and cleared only by onRefreshComplete; while it is
	 * true, releases leave the header alone.
	 */
	private boolean refreshing = false;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerLay = new LinearLayout(context);
		headerLay.setGravity(Gravity.CENTER);
		headerTV = new TextView(context);
		headerTV.setText("下拉刷新");
		headerLay.addView(headerTV);
		// headerLay is assigned before createRefreshableView runs, so a subclass may use it there;
		// that call comes from this constructor, before any subclass field initializers have run.
		addView(headerLay, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the child all height the header does not use.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnDownPullRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		refreshing = false;
		headerTV.setText("下拉刷新");
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) headerLay.getLayoutParams();
		params.height = height;
		headerLay.setLayoutParams(params);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (!refreshing && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			// The child gets the release first, so its own click or scroll handling finishes
			// before the header changes.
			boolean result = super.dispatchTouchEvent(ev);
			// 下拉超过 40dp 松手即刷新，否则收起头部
			if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY > 40 * getResources().getDisplayMetrics().density) {
				// With density 2 the threshold is 80 px: down at y 100 and up at y 200 give 100 >
				// 80 and start a refresh, while a cancel always collapses. The flag is set before
				// the listener runs, so a listener that calls onRefreshComplete at once leaves the
				// header collapsed.
				refreshing = true;
				headerTV.setText("正在刷新");
				setHeaderHeight(LayoutParams.WRAP_CONTENT);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
			}
			return result;
		}
		// Down events end here too after downY is saved, as do moves and every event during a
		// refresh.
		return super.dispatchTouchEvent(ev);
	}
}
