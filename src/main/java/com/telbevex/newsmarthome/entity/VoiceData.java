/*
 * Builds speech-recognition data from two key/value files, locationNames.txt and devsConfig.txt,
 * which share keys; all file access goes through FileUtil with AppOpenActivity.UserName. getKeys
 * turns them into a keyword list of location, device and on/off phrases. writeAbnfFile writes a
 * gb2312 ABNF grammar from the same names to dialog.abnf. readAbnfFile reads that grammar back,
 * and readDefaultAbnfFile reads the copy bundled in the assets.
 */
package com.telbevex.newsmarthome.entity;

import android.content.Context;

import com.telbevex.newsmarthome.mp.AppOpenActivity;
import com.telbevex.newsmarthome.util.FileUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 
 * @ClassName: VoiceData
 * @Description: 语音数据工具
 * 
 */

public class VoiceData {

	private Context context;

	public VoiceData(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Pairs the first name of each location with every device under the same key and adds the 开
	 * and 关 forms. For example, location "Hall" with devices "Lamp,Fan" yields
	 * "HallLamp开,HallLamp关,HallFan开,HallFan关".
	 */
	public String getKeys() {
		String devInfos = "";

		FileUtil locationsFile = new FileUtil(
				AppOpenActivity.UserName, "locationNames.txt");
		FileUtil devConfigFile = new FileUtil(
				AppOpenActivity.UserName, "devsConfig.txt");

		ArrayList<String> keys = locationsFile.readKeysfromSDFile();
		for (String key : keys) {
			String[] locNames = locationsFile.readContentFromSDFile(key).split(
					",");
			String locName = locNames[0];
			String devinfo = devConfigFile.readContentFromSDFile(key);
			String[] devs = devinfo.split(",");
			for (int i = 0; i < devs.length; i++) {
				devInfos += locName + devs[i] + "开," + locName + devs[i] + "关,";
			}
		}
		// Drops the trailing comma; with no keys the result stays empty.
		if (!devInfos.equals("")) {
			devInfos = devInfos.substring(0, devInfos.length() - 1);
		}

		return devInfos;
	}

	public String readDefaultAbnfFile() {

		String abnf = "";

		try {
			InputStream is = context.getAssets().open("dialog.abnf");
			// Uses available() as the whole file size; on any exception the method returns an
			// empty string.
			int size = is.available();
			byte[] buffer = new byte[size];
			@SuppressWarnings("unused")
			int len = is.read(buffer, 0, size);
			is.close();
			// Decoded as gb2312, the charset declared in the header that writeAbnfFile writes.
			abnf = new String(buffer, "gb2312");

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return abnf;
	}

	public void writeAbnfFile() {
		FileUtil fileUtil = new FileUtil(AppOpenActivity.UserName,
				"dialog.abnf");
		StringBuilder abnfbuilder = new StringBuilder();
		abnfbuilder.append("#ABNF 1.0 gb2312;").append("\r\n");
		abnfbuilder.append("language zh-CN;").append("\r\n");
		abnfbuilder.append("mode voice;").append("\r\n");
		abnfbuilder.append("\r\n");
		abnfbuilder.append("root $main;").append("\r\n");
		// A command is a location, a device and an action in either order, e.g. "location device
		// 开" or "开 location device".
		abnfbuilder.append("$main = $location $device $action | $action $location $device;")
				.append("\r\n");
		abnfbuilder.append(getDialogLocationText()).append("\r\n");
		abnfbuilder.append(getDialogDeviceText()).append("\r\n");
		abnfbuilder.append("$action = 开 | 关 ;").append("\r\n");

		fileUtil.writeGeneralFile(abnfbuilder.toString());
	}

	public String readAbnfFile() {
		String abnf = "";
		FileUtil fileUtil = new FileUtil(AppOpenActivity.UserName,
				"dialog.abnf");
		byte[] buffer = fileUtil.readGeneralFile();
		try {
			// gb2312 matches the charset in the grammar header; on failure an empty string is
			// returned.
			abnf = new String(buffer, "gb2312");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return abnf;
	}

	private String getDialogDeviceText() {

		FileUtil devConfigFile = new FileUtil(
				AppOpenActivity.UserName, "devsConfig.txt");

		ArrayList<String> locNames = devConfigFile.readKeysfromSDFile();
		ArrayList<String> dialogdevices = new ArrayList<String>();
		for (String locNamekey : locNames) {

			String[] devices = devConfigFile.readContentFromSDFile(locNamekey)
					.split(",");
			for (String device : devices) {
				dialogdevices.add(device);
			}
		}

		// 重复的设备名标记为 "0"
		for (int i = 0; i < dialogdevices.size(); i++) {
			for (int j = 0; j < i; j++) {

				if (dialogdevices.get(i).equals(dialogdevices.get(j))) {
					dialogdevices.set(i, "0");
					break;
				}
			}
		}

		// Skips the "0" markers, so each device name appears once, in first-seen order; a device
		// actually named "0" is also left out.
		String rule = "$device =";
		for (String device : dialogdevices) {

			if (!device.equals("0")) {
				rule += " " + device + " |";
			}
		}
		// Cuts the trailing " |" and closes the rule; for example, devices Lamp, Fan, Lamp give
		// "$device = Lamp | Fan;".
		rule = rule.substring(0, rule.length() - 2);
		rule += ";";
		return rule;
	}

	private String getDialogLocationText() {
		FileUtil locationNamesFile = new FileUtil(
				AppOpenActivity.UserName, "locationNames.txt");

		ArrayList<String> locationkeys = locationNamesFile.readKeysfromSDFile();
		String rule = "$location =";
		for (String key : locationkeys) {

			String[] locations = locationNamesFile.readContentFromSDFile(key)
					.split(",");
			// Only the first comma-separated name of each location enters the grammar.
			rule += " " + locations[0] + " |";
		}
		// For example, entries starting with "Hall" and "Bedroom" give "$location = Hall |
		// Bedroom;".
		rule = rule.substring(0, rule.length() - 2);
		rule += ";";
		return rule;

	}

}
