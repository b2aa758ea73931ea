package com.telbevex.newsmarthome.mp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.telbevex.newsmarthome.entity.Client;
import com.telbevex.newsmarthome.util.Const;
import com.telbevex.newsmarthome.util.FileUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeReceiver extends BroadcastReceiver {

	private String[] locationNames = Const.locationName;
	private String[] deviceNames = Const.deviceName;
	private Context context;

	public TimeReceiver(Context context) {
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("receive data");
		FileUtil timerNameFile = new FileUtil(AppOpenActivity.UserName, "timerName.txt");
		// 获取timerName.txt中的所有定时ID
		ArrayList<String> timerIDs_temp = timerNameFile.readKeysfromSDFile();
		for (int i = 0; i < timerIDs_temp.size(); i++) {
			// 从timerName.txt文件中读取每个定时ID对应的配置
			String timerSetting = timerNameFile.readContentFromSDFile(timerIDs_temp.get(i));
			// 获取每个定时的三个信息：0:时间，1:星期，2:是否开启
			String[] timerSettingSplits = timerSetting.split(";");
			// 如果定时名配置信息正确
			if (timerSettingSplits.length == 3) {
				// timerSettingSplits[0]为时间，timerSettingSplits[1]为星期
				// timerSettingSplits[2]是否开启定时，"1"=是，"0"=否
				String Time = timerSettingSplits[0];
				String TimeWeek = timerSettingSplits[1];
				if (timerSettingSplits[2].equals("1")) {
					// 如果时间正确
					if (rightTime(Time, TimeWeek)) {
						// 如果是单次定时，执行后将其关闭
						if (TimeWeek.equals("0000000")) {
							timerNameFile.writeToUpdateKeyname(timerIDs_temp.get(i), timerIDs_temp.get(i), (timerSetting.substring(0, timerSetting.length() - 1) + 0));
						}
						// 组合命令
						startComand(timerIDs_temp.get(i));
					}
				}
			}
		}
	}

	/*
	 * 发送定时命令
	 */
	private void startComand(String timerID) {
		// 获取每个定时的操作命令以及定时的时间
		String[][] myCodesAndTimes = getCodesAndTimes(timerID);
		myCodesAndTimes = sortCodes(myCodesAndTimes);
		if (myCodesAndTimes != null) {
			new TimerSendCodesThread(myCodesAndTimes).start();
		}
	}

	/**
	 * 按照延时时间的升序排列定时动作的顺序
	 * 
	 * @param myCodesAndTimes
	 * @return
	 */
	private String[][] sortCodes(String[][] myCodesAndTimes) {
		String tempConfig;
		if (myCodesAndTimes != null) {
			for (int i = 0; i < myCodesAndTimes[1].length - 1; i++) {
				for (int j = i + 1; j < myCodesAndTimes[1].length; j++) {
					if (Integer.parseInt(myCodesAndTimes[1][j]) < Integer.parseInt(myCodesAndTimes[1][i])) {
						tempConfig = myCodesAndTimes[1][i];
						myCodesAndTimes[1][i] = myCodesAndTimes[1][j];
						myCodesAndTimes[1][j] = tempConfig;
						tempConfig = myCodesAndTimes[0][i];
						myCodesAndTimes[0][i] = myCodesAndTimes[0][j];
						myCodesAndTimes[0][j] = tempConfig;
					}
				}
			}
			return myCodesAndTimes;
		}
		return null;
	}

	/**
	 * 从timerDevices.txt文件中，读取定时命令以及对应的延时时间
	 * 
	 * @param timerID
	 * @return
	 */
	private String[][] getCodesAndTimes(String timerID) {
		FileUtil timerDevicesFile = new FileUtil(AppOpenActivity.UserName, "timerDevices.txt");
		String tempTimerConfigs = timerDevicesFile.readContentFromSDFile(timerID);
		if (tempTimerConfigs == null || tempTimerConfigs.equals("")) {
			return null;
		}
		String[] tempTimerConfig = tempTimerConfigs.split(",");
		if (tempTimerConfig.length > 0) {
			String[][] myCodesAndTimes = new String[2][2 * tempTimerConfig.length];
			String[] split;
			int sum = 0;
			for (int i = 0; i < tempTimerConfig.length; i++) {
				split = tempTimerConfig[i].split("&");
				if (split.length == 2) {
					if (split[1].substring(0, 1).equals("1")) {// 延时的命令
						myCodesAndTimes[0][i + sum] = getCode(split[0]);
						myCodesAndTimes[1][i + sum] = split[1].substring(1);
					} else if (split[1].substring(0, 1).equals("2")) {// 恒温模式下的命令
						myCodesAndTimes[0][i + sum] = getCode(split[0]);
						myCodesAndTimes[1][i + sum] = "0";
						sum++;
						if (split[0].substring(0, 1).equals("0")) {
							myCodesAndTimes[0][i + sum] = getCode("1" + split[0].substring(1));
							myCodesAndTimes[1][i + sum] = (Integer.parseInt(split[1].substring(1)) * 60) + "";
						} else if (split[0].substring(0, 1).equals("1")) {
							myCodesAndTimes[0][i + sum] = getCode("0" + split[0].substring(1));
							myCodesAndTimes[1][i + sum] = (Integer.parseInt(split[1].substring(1)) * 60) + "";
						}
					}
				} else {
					myCodesAndTimes[0][i + sum] = getCode(split[0]);
					myCodesAndTimes[1][i + sum] = "0";
				}
			}
			String[][] tempCodesAndTimes = new String[2][tempTimerConfig.length + sum];
			for (int i = 0; i < tempTimerConfig.length + sum; i++) {
				tempCodesAndTimes[0][i] = myCodesAndTimes[0][i];
				tempCodesAndTimes[1][i] = myCodesAndTimes[1][i];
			}
			return tempCodesAndTimes;
		}
		return null;
	}

	/**
	 * 组合定时命令
	 * 
	 * @param tempDeviceConfig
	 * @return
	 */
	private String getCode(String tempDeviceConfig) {
		if (tempDeviceConfig.length() > 0) {
			String tempLocCode = null, tempDevCode = null, tempActionCode = null;
			if (tempDeviceConfig.substring(0, 1).equals("0")) {// 关
				tempActionCode = "0200";
			} else {// 开
				tempActionCode = "0100";
			}
			FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
			ArrayList<String> dealLocationNames = locationNameFile.readKeysfromSDFile();
			String tempDealLocName = null;
			String tempDisLocName = null;
			for (int i = 0; i < dealLocationNames.size(); i++) {
				tempDealLocName = dealLocationNames.get(i);
				tempDisLocName = getDisLocationName(tempDealLocName);
				if (tempDeviceConfig.substring(1).startsWith(tempDisLocName)) {
					for (int j = 0; j < locationNames.length; j++) {
						if (locationNames[j].substring(2).equals(tempDealLocName)) {
							tempLocCode = locationNames[j].substring(0, 2);
							break;
						}
					}
					break;
				}
			}
			for (int i = 0; i < deviceNames.length; i++) {
				if (tempDeviceConfig.endsWith(deviceNames[i].substring(2))) {
					tempDevCode = deviceNames[i].substring(0, 2);
					if (!deviceNames[i].substring(2).equals("灯")) {
						break;
					}
				}
			}
			if (tempActionCode == null || tempDevCode == null || tempLocCode == null) {
				return null;
			} else {
				String command = "B41E00" + tempLocCode + tempDevCode + "01" + tempActionCode + "07";
				return (command + getCheckSum(command)).toUpperCase();
			}
		}
		return null;

	}

	/**
	 * 校验计算
	 * 
	 * @param code
	 * @return
	 */
	private String getCheckSum(String code) {
		int sum = 0;
		for (int i = 0; i < code.length(); i = i + 2) {
			sum = sum + Integer.parseInt(code.substring(i, i + 2), 16);
		}
		String complementHex = Integer.toString((256 * 256 * 256 - sum), 16);
		return complementHex.substring(complementHex.length() - 2, complementHex.length());
	}

	/**
	 * 根据位置名获取显示的位置名
	 * 
	 * @param tempDecConfig
	 * @return
	 */
	private String getDisLocationName(String tempDecConfig) {
		FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
		ArrayList<String> dealLocationNames = locationNameFile.readKeysfromSDFile();
		String tempDealName = null;
		for (int i = 0; i < dealLocationNames.size(); i++) {
			tempDealName = dealLocationNames.get(i);
			if (tempDecConfig.equals(tempDealName)) {
				String tempDisName = locationNameFile.readContentFromSDFile(tempDealName);
				if (tempDisName.split(",").length == 3) {
					return tempDisName.split(",")[0];
				}
				return tempDisName;
			}
		}
		return null;
	}

	/**
	 * 判断当前时间是否符合定时设置
	 * 
	 * @param Time
	 * @param TimeWeek
	 * @return
	 */
	private boolean rightTime(String Time, String TimeWeek) {
		Calendar nowTime = Calendar.getInstance();
		int nowHour_temp = nowTime.get(Calendar.HOUR_OF_DAY);
		int nowMinute_temp = nowTime.get(Calendar.MINUTE);

		// 将设置的时间转换为int格式
		String[] time = Time.split(":");
		int tempHour = Integer.parseInt(time[0]);
		int tempMinute = Integer.parseInt(time[1]);
		if (TimeWeek.equals("0000000")) {// 单次
			if (nowHour_temp == tempHour && nowMinute_temp == tempMinute) {// 时间一致
				return true;
			}
		} else {// week
			int week = nowTime.get(Calendar.DAY_OF_WEEK) - 1;// 获取今天是星期几
			if (week == 0) {
				if (TimeWeek.substring(6, 7).equals("1") && nowHour_temp == tempHour && nowMinute_temp == tempMinute) {
					return true;
				}
			} else {
				if (TimeWeek.substring(week - 1, week).equals("1") && nowHour_temp == tempHour && nowMinute_temp == tempMinute) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 发射
	 * 
	 */
	private class TimerSendCodesThread extends Thread {
		private String[][] myCodesAndTimes;

		public TimerSendCodesThread(String[][] tempCodes) {
			this.myCodesAndTimes = tempCodes;
		}

		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			int delayTime;
			int i = 0;
			while (i < myCodesAndTimes[1].length) {
				delayTime = Integer.parseInt(myCodesAndTimes[1][i]) * 1000;
				while (true) {
					long currentTime = System.currentTimeMillis();
					long passedTime = currentTime - startTime;
					if (delayTime <= passedTime) {
						if (myCodesAndTimes[0][i] == null) {// 没有对应设备的命令不发送
						} else if (HomeActivity.client != null) {
							if (HomeActivity.client.isConnect()) {
								HomeActivity.client.SendMsg("\u0002" + myCodesAndTimes[0][i] + "\u0003");
							} else {
								new ConnectThread(myCodesAndTimes[0][i]).start();
							}
						} else {
							new ConnectThread(myCodesAndTimes[0][i]).start();
						}
						i++;
						break;
					}
					try {
						Thread.sleep(delayTime - passedTime);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private class ConnectThread extends Thread {
		private String code;

		public ConnectThread(String tempcode) {
			this.code = tempcode;
		}

		@Override
		public void run() {
			WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			Client client = new Client(); // each thread its own connection, closed at its end
			FileUtil netSetFile = new FileUtil(AppOpenActivity.UserName, "netSet.txt");
			if (mWifiManager.isWifiEnabled()) {
				String addr = netSetFile.readContentFromSDFile("innerIP_setting");
				String port = netSetFile.readContentFromSDFile("innerPort_setting");
				if (addr == null || port == null) {
					client.setServerAddr(mSharedPreferences.getString("innerIP_setting", "192.168.1.252"), Integer.parseInt(mSharedPreferences.getString("innerPort_setting", "8003")));
				} else {
					client.setServerAddr(addr, Integer.parseInt(port));
				}
			} else {
				String addr = netSetFile.readContentFromSDFile("domainName_setting");
				String port = netSetFile.readContentFromSDFile("domainPort_setting");
				if (addr == null || port == null) {
					client.setServerAddr(mSharedPreferences.getString("domainName_setting", "xxxx.net"), Integer.parseInt(mSharedPreferences.getString("domainPort_setting", "8003")));
				} else {
					client.setServerAddr(addr, Integer.parseInt(port));
				}
			}
			int count = 0;
			while (count < 10) {
				count++;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				if (client.isConnect()) {
					client.SendMsg("\u0002" + code + "\u0003");
					break;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			client.CloseConn(true);
			super.run();
		}

	}

}
