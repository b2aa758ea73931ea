/*
 * Supplies a HeaderRefreshGridView, built from the same XML attributes, as the pull-to-refresh
 * layout's child and hands it the layout's header.
 */
package com.telbevex.pulltorefreshview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telbevex.newsmarthome.entity.HeaderRefreshGridView;

/**
 * 可下拉刷新的网格，布局中的 GridView 属性（如 numColumns）用于内部的 HeaderRefreshGridView。
 */
public class PullToRefreshGridView extends PullToRefreshBase<HeaderRefreshGridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HeaderRefreshGridView createRefreshableView(Context context, AttributeSet attrs) {
		HeaderRefreshGridView gridView = new HeaderRefreshGridView(context, attrs);
		// Both views are built from the same attributes, so without this the grid would carry the
		// outer layout's id as well.
		gridView.setId(View.NO_ID);// id 属于外层
		gridView.setHeaderView(headerLay);
		return gridView;
	}
}
