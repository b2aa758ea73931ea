/*
 * Animates a LinearLayout's width between 0 and widthPx: run() steps the width on a worker thread
 * and sends each value to a Handler, which applies it on the thread that built the object. Call
 * setAction before start(); as a Thread it starts only once, so each slide needs a new instance.
 */
package com.telbevex.newsmarthome.entity;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 侧边菜单滑开/收起：在线程里逐步改变菜单的宽度（0 到 widthPx），每步由 UI 线程的 Handler 设置。
 * 菜单布局的初始宽度应为 0（收起）。
 */
public class HorizontalOpenOrCloseThread extends Thread {

	private int widthPx;
	private int action;// 1:打开 0:关闭
	private Handler handler;

	public HorizontalOpenOrCloseThread(int widthPx, final LinearLayout menu) {
		this.widthPx = widthPx;
		// 在 UI 线程中创建，布局修改在 UI 线程执行
		handler = new Handler() {
			public void handleMessage(Message msg) {
				ViewGroup.LayoutParams params = menu.getLayoutParams();
				params.width = msg.arg1;
				menu.setLayoutParams(params);
			}
		};
	}

	public void setAction(int action) {
		this.action = action;
	}

	@Override
	public void run() {
		// Gives about 20 steps per slide, e.g. widthPx 300 gives step 15 and roughly 200 ms at 10
		// ms a step; the minimum of 1 keeps small widths moving.
		int step = Math.max(1, widthPx / 20);
		int w = action == 1 ? 0 : widthPx;
		int target = action == 1 ? widthPx : 0;
		while (w != target) {
			// Clamping to target makes the last step land exactly on it, which ends the loop;
			// action 0, the default, closes.
			w = action == 1 ? Math.min(w + step, target) : Math.max(w - step, target);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendMessage(handler.obtainMessage(0, w, 0));
		}
	}
}
