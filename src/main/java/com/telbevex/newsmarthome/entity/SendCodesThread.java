package com.telbevex.newsmarthome.entity;

import com.telbevex.newsmarthome.mp.HomeActivity;

/**
 * 按延时发送场景命令。codesAndTimes[0] 为命令（不含帧头帧尾），codesAndTimes[1] 为延时秒数（已升序）。
 * 到时且已连接时加上 STX/ETX 经 HomeActivity.client 发出；命令为 null 的跳过。
 */
public class SendCodesThread extends Thread {

	private String[][] codesAndTimes;

	public SendCodesThread(String[][] codesAndTimes) {
		this.codesAndTimes = codesAndTimes;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		for (int i = 0; i < codesAndTimes[1].length; i++) {
			long wait = Integer.parseInt(codesAndTimes[1][i]) * 1000L - (System.currentTimeMillis() - startTime);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (codesAndTimes[0][i] != null && HomeActivity.client != null && HomeActivity.client.isConnect()) {
				HomeActivity.client.SendMsg("\u0002" + codesAndTimes[0][i] + "\u0003");
			}
		}
	}
}
