package com.telbevex.newsmarthome.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Grows a header view as the grid is dragged. setHeaderView must be called before the first move.
 */
public class HeaderRefreshGridView extends GridView{
	
	private LinearLayout headView = null; 
	private float startY;// 记录初始点击的位置
	private float currentY;// 记录当前移动的位置
	private float distanceY = 0;// 滑动的距离
	private Scroller scroller;
	
	public HeaderRefreshGridView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}
	
    public HeaderRefreshGridView(Context context, AttributeSet attrs) {   
        super(context, attrs);   
        scroller = new Scroller(context);
    }
    
    public void setHeaderView(LinearLayout headView){
    	this.headView = headView;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: // 获得初始点击的位置
			startY = ev.getY();
			break;
			
		case MotionEvent.ACTION_MOVE:
			currentY = ev.getY();
			// Only the step since the last event is added. For example, moving from 100 to 130 to
			// 160 gives 60. The total never goes below 0, so an upward swipe leaves the header
			// shut; it is never reset, so it carries over between gestures.
			distanceY = Math.max(0, distanceY + currentY - startY);
			startY = currentY;
			// The header must sit in a LinearLayout, or this cast fails.
			LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) headView.getLayoutParams();
			headParams.height = (int) distanceY;
			headView.setLayoutParams(headParams);
			break;
		default:
			break;
		}
        // The event still reaches the grid, so it scrolls as the header resizes.
        return super.dispatchTouchEvent(ev);   
    }
}
