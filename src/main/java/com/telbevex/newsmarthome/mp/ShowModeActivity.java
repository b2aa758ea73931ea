/*
 * Shows a five-page swipeable guide on first launch and otherwise goes straight to
 * HomeActivityGroup. onCreate calls showModeCheck, which reads the "isFirstUse" string preference:
 * if it is "true" it builds the guide through initActivity and stores "false", else it starts the
 * home screen and finishes. initActivity inflates the pages into viewList, which guidePagerAdapter
 * serves by position, and a page listener keeps the indicator image in step with the page. The
 * preference is stored when the guide opens, so leaving it early still skips it next time.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/*
 * 显示模式阅读引导参数
 * 包含ViewPager适配器，存放在LinearLayout中的引导页面，ViewPager中的引导页面，导航点，和结尾的进入Button
 */
public class ShowModeActivity extends Activity {
	// 滑动窗口组件
	private ViewPager viewPager;
	// 引导页面布局
	private LinearLayout guide1, guide2, guide3, guide4;
	private RelativeLayout guide5;
	// 第五个引导页面“按下Enjoy”按钮
	private Button enjoyBT;
	// 引导导航点
	private ImageView guide_pointIV;
	// ViewPage的内容
	private List<View> viewList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置层视图文件
		setContentView(R.layout.show_mode);
		// 获取软件设置中"首次启动"项的配置
		showModeCheck();
	}

	/**
	 * 初始化组件
	 */
	private void initActivity() {
		// 得到滑动窗口组件
		viewPager = (ViewPager) findViewById(R.id.pager);
		// 获取LayoutInflater的单例
		LayoutInflater layoutInflate = LayoutInflater.from(ShowModeActivity.this);
		// 实例化储存介绍界面引导页面的布局
		guide1 = (LinearLayout) layoutInflate.inflate(R.layout.guide1, null);
		guide2 = (LinearLayout) layoutInflate.inflate(R.layout.guide2, null);
		guide3 = (LinearLayout) layoutInflate.inflate(R.layout.guide3, null);
		guide4 = (LinearLayout) layoutInflate.inflate(R.layout.guide4, null);
		guide5 = (RelativeLayout) layoutInflate.inflate(R.layout.guide5, null);
		// 获得引导指针
		guide_pointIV = (ImageView) findViewById(R.id.guide_pointIV);
		// 装载布局
		viewList = new ArrayList<View>();
		// The order of adding fixes page order: index 0 to 4 here matches cases 0 to 4 in
		// onPageSelected and the adapter positions.
		viewList.add(guide1);
		viewList.add(guide2);
		viewList.add(guide3);
		viewList.add(guide4);
		viewList.add(guide5);
		// 设置ViewPage适配器
		viewPager.setAdapter(guidePagerAdapter);
		// 设置自定义ViewPage滑动监听器
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int choosePage) {
				// Each position picks its own indicator drawable, for example page 2 shows
				// guide_point3; with five pages the default branch is not reached.
				switch (choosePage) {
				case 0:
					guide_pointIV.setBackgroundResource(R.drawable.guide_point1);
					break;
				case 1:
					guide_pointIV.setBackgroundResource(R.drawable.guide_point2);
					break;
				case 2:
					guide_pointIV.setBackgroundResource(R.drawable.guide_point3);
					break;
				case 3:
					guide_pointIV.setBackgroundResource(R.drawable.guide_point4);
					break;
				case 4:
					guide_pointIV.setBackgroundResource(R.drawable.guide_point5);
					break;
				default:
					break;
				}
			}
		});
		// 给RelativeLayout中的Button注册监听器，启动HomeActivityGroup
		enjoyBT = (Button) guide5.findViewById(R.id.enjoyBT);
		// The button is found in guide5 rather than the activity layout because it lives in the
		// inflated fifth page.
		enjoyBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowModeActivity.this, HomeActivityGroup.class);
				startActivity(intent);
				// Finishing removes the guide from the back stack, so Back on the home screen does
				// not return here.
				finish();
			}
		});
	}

	// ViewPage的适配器，用以滑动窗口
	private PagerAdapter guidePagerAdapter = new PagerAdapter() {
		// 获得当前item的布局
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The adapter must add the page to the container itself; returning the same View as
			// the key lets isViewFromObject match by identity.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		// 判断页面视图是否与对象对应
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		// 删除当前的布局
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The same stored View instance is removed, so it can be added again if the user
			// swipes back to that page.
			container.removeView(viewList.get(position));
		}

		// 引导页面的数量
		@Override
		public int getCount() {
			return viewList.size();
		}

	};

	/**
	 * 通过软件设置界面参数选择性的启动阅读新手引导与帮助界面。
	 */
	private void showModeCheck() {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ShowModeActivity.this);
		// 如果配置参数为"true"，就是第一次启动系统，启动引导界面(ShowModeActivity)
		if (mSharedPreferences.getString("isFirstUse", "true").equals("true")) {
			// 初始化组件
			initActivity();
			// 修改配置参数为false，下次启动不再引导
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString("isFirstUse", "false");
			mEditor.commit();
		} else {
			// 不是第一次启动系统则直接进入主界面
			Intent intent = new Intent(ShowModeActivity.this, HomeActivityGroup.class);
			startActivity(intent);
			finish();
		}
	}
}
