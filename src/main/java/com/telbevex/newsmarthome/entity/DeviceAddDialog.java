/*
 * Lists the current user's devices with a checkbox each and returns the checked ones as one
 * string. initDeviceList reads the location keys and their comma-separated devices from
 * devsConfig.txt, names each location from locationNames.txt, and rebuilds devicesList with every
 * item unchecked. The adapter shows that list and writes each checkbox click back to the item's
 * "state" ("0" or "1"), which getAddedDevs then reads.
 */
package com.telbevex.newsmarthome.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevex.newsmarthome.mp.AppOpenActivity;
import com.telbevex.newsmarthome.mp.R;
import com.telbevex.newsmarthome.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceAddDialog extends LinearLayout {
	// 控件
	private ListView devicesLV;
	// 成员变量
	private Context context;
	/**
	 * One map per row, with "deviceName" and "state" keys; state is "1" when the row is checked.
	 */
	private ArrayList<Map<String, String>> devicesList = new ArrayList<Map<String, String>>();
	private DeviceAdapter deviceAdapter;
	private String editTimerName = "";
	// 构造方法
	public DeviceAddDialog(Context context) {
		super(context);
		this.context = context;
		View.inflate(context, R.layout.dialog_timer_devices, this);
		devicesLV = (ListView) findViewById(R.id.devicesLV);
		setDeviceAdapter();
	}
	
	/**
	 * 设置设备列表选择状态的适配器
	 */
	private void setDeviceAdapter() {
		initDeviceList();
		deviceAdapter = new DeviceAdapter();
		devicesLV.setAdapter(deviceAdapter);
	}
	
	/**
	 * 初始化设备列表信息
	 */
	private void initDeviceList() {
		devicesList.clear();
		FileUtil devsConfigFile = new FileUtil(AppOpenActivity.UserName, "devsConfig.txt");
		ArrayList<String> dealLocationNames = devsConfigFile.readKeysfromSDFile();
		for (int i = 0; i < dealLocationNames.size(); i++) {
			String tmpNameInDeal = dealLocationNames.get(i);
			String devs = devsConfigFile.readContentFromSDFile(tmpNameInDeal);
			String[] devices = devs.split(",");
			// A location without an entry in locationNames.txt is left out of the list.
			String disLocationName = getDisLocationName(tmpNameInDeal);
			if(disLocationName == null){
				continue;
			}
			for (int j = 0; j < devices.length; j++) {
				Map<String,String> deviceItem = new HashMap<String,String>();
				// The row name is the location's display name directly followed by the device
				// text, with no separator.
				deviceItem.put("deviceName", disLocationName + devices[j]);
				deviceItem.put("state", "0");
				devicesList.add(deviceItem);
			}
		}
	}

	/**
	 * 获取显示的的位置名称
	 * @param dealLocationName
	 * @return
	 */
	private String getDisLocationName(String dealLocationName) {
		// Reads the file again on every call, so once per location key; the display name is the
		// first comma-separated field of the matching entry.
		FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
		ArrayList<String> dealLocationNames = locationNameFile.readKeysfromSDFile();
		for (int i = 0; i < dealLocationNames.size(); i++) {
			String tmpDealLocationNames = dealLocationNames.get(i);
			if (dealLocationName.equals(tmpDealLocationNames)) {
				String tmpNames = locationNameFile.readContentFromSDFile(tmpDealLocationNames);
				String[] names = tmpNames.split(",");
				return names[0];
			}
		}
		return null;
	}
	
	/**
	 * 设置编辑的定时器名称信息
	 * @param name
	 */
	public void setEditTimerName(String name){
		editTimerName = name;
	}
	
	/**
	 * 获取编辑的定时器名称信息
	 * @return
	 */
	public String getEditTimerName(){
		return editTimerName;
	}
	
	/**
	 * 获取已选择的设备信息
	 * @return
	 */
	public String getAddedDevs(){
		// Each checked name gets a "0" prefix and a trailing comma, and the last comma is then
		// cut. Checked "A" and "B" give "0A,0B"; nothing checked gives null.
		String devices = "";
		for(int i = 0; i < devicesList.size(); i++){
			if(devicesList.get(i).get("state").equals("1")){
				devices += "0" + devicesList.get(i).get("deviceName") + ",";
			}
		}
		if(!devices.equals("")){
			devices = devices.substring(0, devices.length() - 1);
		} else {
			devices = null;
		}
		return devices;
	}
	
	/**
	 * 重置设备选择状态列表信息
	 */
	public void resumeDevicesLV(){
		// Rebuilding from the files resets every selection to unchecked.
		initDeviceList();
		deviceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 设备选择的适配器类，实现ListView中设备的选择功能
	 */
	class DeviceAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return devicesList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int itemPos = position;
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_timer_device_item, null);
				viewHolder.deviceNameTV = (TextView) convertView.findViewById(R.id.dialog_deviceNameTV);
				viewHolder.deviceStateCB = (CheckBox) convertView.findViewById(R.id.dialog_deviceStateCB);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The listener is set again on every bind, so a recycled row toggles the item it now
			// shows rather than the one it was made for.
			viewHolder.deviceStateCB
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(devicesList.get(itemPos).get("state").equals("0")){
								devicesList.get(itemPos).put("state", "1");
							}else if(devicesList.get(itemPos).get("state").equals("1")){
								devicesList.get(itemPos).put("state", "0");
							}
						}
					});
			// Sets the box from the stored state, so a recycled row does not keep the previous
			// item's check mark.
			if(devicesList.get(itemPos).get("state").equals("0")){
				viewHolder.deviceStateCB.setChecked(false);
			} else if(devicesList.get(itemPos).get("state").equals("1")){
				viewHolder.deviceStateCB.setChecked(true);
			}
			viewHolder.deviceNameTV.setText(devicesList.get(position).get("deviceName"));
			
			return convertView;
		}
	}
	
	/**
	 * 设备选择的适配器类的缓存对象
	 */
	static class ViewHolder {

		private TextView deviceNameTV;
		private CheckBox deviceStateCB;

	}
}
