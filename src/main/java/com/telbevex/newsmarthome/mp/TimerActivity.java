/*
 * Shows the current user's timers as a vertical list of foldable rows, read through FileUtil from
 * the per-user files timerName.txt and timerDevices.txt. onResume rebuilds every row, and each row
 * fills its device sub-list with initTimerdevsContainerlay, which is run again after any change to
 * that timer's devices. Two full-screen dialogs share state with the rows: the add-device dialog
 * and the delay dialog both act on cur_timerName and cur_timerItemdevsConlay, which a row's button
 * or device badge sets just before it shows the dialog. Adding or editing a timer is handed off by
 * broadcast once settimerItemName is set. Folding is animated by OpenThread and CloseThread, which
 * post heights back to the UI thread.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telbevex.newsmarthome.entity.DelayCircle;
import com.telbevex.newsmarthome.entity.DeviceAddDialog;
import com.telbevex.newsmarthome.entity.ExitApplication;
import com.telbevex.newsmarthome.util.DensityUtil;
import com.telbevex.newsmarthome.util.FileUtil;

import java.util.ArrayList;

public class TimerActivity extends Activity{

	private Dialog deviceDialog;			// 设备对话栏
	private TextView  dialog_DevicesCancelTV;  // 取消添加设备
	private TextView  dialog_DevicesEnsureTV;  //添加设备确定
	/**
	 * Hosts delayCircle, where the switching category and time of one device of a timer are
	 * chosen.
	 */
	private Dialog devDelayDialog;
	private DelayCircle delayCircle;
	private TextView delayEnsureTV; 
	private TextView delayCancelTV; 
	private DeviceAddDialog deviceDialoglayout;
	private ScrollView timerlayConSV;	//定时管理的滑动ScrollView
	private LinearLayout timerlayContainer;
	/**
	 * Device list of the row whose add-device button or category badge was used last; the dialog
	 * handlers refresh this list after they save.
	 */
	private LinearLayout cur_timerItemdevsConlay = null;
	private String cur_timerName  ="";
	private TextView timerAddTV;
	/**
	 * Index, within the comma-separated device entries of cur_timerName, of the entry whose
	 * category the delay dialog is editing.
	 */
	private int devPos;
	private ScrollView cur_devs_SV = null;
	/**
	 * Read by the add/edit screen to know which timer to edit; the empty string means a new timer
	 * is being added.
	 */
	public static String  settimerItemName = "";    
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer);
		ExitApplication.getInstance().addActivity(this);
		initeActivity();
		
	}

	/**
	 * The list is rebuilt on every resume, so timers saved on the add/edit screen appear on
	 * return.
	 */
	@Override
	protected void onResume() {
		initTimerlayContainer();
		super.onResume();
	}

	private void initTimerlayContainer() {
		// Cleared first so that repeated resumes do not stack duplicate rows.
		timerlayContainer.removeAllViews();
		final FileUtil timerNameFile = new FileUtil(AppOpenActivity.UserName,"timerName.txt");
		final FileUtil timerDevicesFile = new FileUtil(AppOpenActivity.UserName,"timerDevices.txt");
		final ArrayList<String> timerNames = timerNameFile.readKeysfromSDFile();
		for(int i =0;i<timerNames.size();i++){
			final FrameLayout timerItemlay = (FrameLayout)getLayoutInflater().inflate(R.layout.timer_itemlay, null);
			final ScrollView timerItemdevsSV = (ScrollView)timerItemlay.findViewById(R.id.timer_devs_SV);
			// Rows start folded at 55dp; the fold checkbox animates them to 315dp and back.
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
					DensityUtil.dip2px(this,55));
			
			timerItemlay.setLayoutParams(frameParams);
			final TextView timerNameTV = (TextView)timerItemlay.findViewById(R.id.timerNameTV);
			final TextView timertimeTV = (TextView)timerItemlay.findViewById(R.id.timertimeTV);
			final CheckBox timerfoldCB = (CheckBox)timerItemlay.findViewById(R.id.timerfoldCB);
			final CheckBox timerItemCB = (CheckBox)timerItemlay.findViewById(R.id.timerItemCB);
			final ImageView deleteTimerIV = (ImageView)timerItemlay.findViewById(R.id.timerdeleteIV);
			final ImageView editTimerIV = (ImageView)timerItemlay.findViewById(R.id.timereditIV);
			final String timerName = timerNames.get(i);
			
			timerNameTV.setText(timerName);
			// The name as tag lets the delete handler find this row among the container's
			// children.
			timerItemlay.setTag(timerName);
			final LinearLayout timerItemdevsContainlay = (LinearLayout)timerItemlay.findViewById(R.id.timerItemdevsContainlay);
			initTimerdevsContainerlay(timerItemdevsContainlay,timerName);
			final ImageView addTimerdevIV = (ImageView)timerItemlay.findViewById(R.id.addtimerdevIV);
			
			// A timer's config is a ";"-separated string whose first field is the time as "h:m"
			// and, when there are exactly three fields, whose third is the enable flag 1 or 0; any
			// other flag leaves the checkbox as inflated.
			final String config = timerNameFile.readContentFromSDFile(timerNames.get(i));
			String []s = config.split(";");
			if(s.length>0){
				String disTime = getdistime(s[0]);
				timertimeTV.setText(disTime);
			}
			if(s.length==3){
				if(Integer.parseInt(s[2])==1){
					timerItemCB.setChecked(true);
				}else if(Integer.parseInt(s[2])==0){
					timerItemCB.setChecked(false);
				}
			}
			// The device list scrolls inside the outer ScrollView, so while a finger is on it the
			// outer view is told not to intercept, and ACTION_UP gives control back; returning
			// false still lets the inner ScrollView handle the event.
			timerItemdevsSV.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						timerlayConSV.requestDisallowInterceptTouchEvent(false);
					}else{
						timerlayConSV.requestDisallowInterceptTouchEvent(true);
					}
					return false;
				}
			});
			// The row index is kept as text and read back by the handler to pick the name from
			// timerNames.
			timerItemCB.setTag(i+"");
			timerItemCB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(timerItemCB.isChecked()){
						int i = Integer.parseInt((String)timerItemCB.getTag());
						// Only the last character of the config read when the row was built is
						// replaced, so "…;0" is written back as "…;1" under the same name with the
						// rest unchanged.
						timerNameFile.writeToUpdateKeyname(timerNames.get(i),timerNames.get(i), 
								config.substring(0,config.length()-1)+"1"); //设定启动定时
					}else if(!timerItemCB.isChecked()){
						int i = Integer.parseInt((String)timerItemCB.getTag());
						timerNameFile.writeToUpdateKeyname(timerNames.get(i),timerNames.get(i), 
								config.substring(0,config.length()-1)+"0"); //取消定时
					}
					
				}
			});
					
			timerfoldCB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(timerfoldCB.isChecked()){
						// Each thread creates its Handler in its constructor, which runs here on
						// the UI thread, so the height updates are applied on that thread.
						new OpenThread(timerItemlay,DensityUtil.dip2px(TimerActivity.this,315.0f),DensityUtil.dip2px(TimerActivity.this,55.0f)).start();
					}else if(!timerfoldCB.isChecked()){
						new CloseThread(timerItemlay,DensityUtil.dip2px(TimerActivity.this,315.0f),DensityUtil.dip2px(TimerActivity.this,55.0f)).start();
					}
				}
			});
			
			deleteTimerIV.setOnTouchListener( new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean b = false;
					// Deletion runs on press rather than release: the timer's entries in both
					// files are removed, then the row whose tag equals the name is taken out of
					// the list.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						deleteTimerIV.setImageResource(R.drawable.timerdelete2);
						timerNameFile.deleteContent(timerName);
						timerDevicesFile.deleteContent(timerName);
						for(int j=0;j<timerlayContainer.getChildCount();j++){
							if(timerlayContainer.getChildAt(j).getTag().equals(timerName)){
								 timerlayContainer.removeViewAt(j);
								 b= true;
								 break;
							}
						}
						
						b= true;
					}else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
						deleteTimerIV.setImageResource(R.drawable.timerdelete);
						b = true;
					}
					return b;
				}
			});
			
			editTimerIV.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean b = false;
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						editTimerIV.setImageResource(R.drawable.timeredit2);
						b = true;
					}else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
						editTimerIV.setImageResource(R.drawable.timeredit);
						
						// Set before the broadcast so the receiving screen knows which timer to
						// edit.
						settimerItemName=timerName ;//设置当前修改的定时信息名
						Intent intent = new Intent();
						// The same broadcast, carrying R.id.timerAddlay under "activityId", is
						// sent by the add button with an empty name.
						intent.setAction("com.telbevex.newsmarthome.mp.ActivitychangeAction");
						intent.putExtra("activityId", R.id.timerAddlay);
						sendBroadcast(intent);
						b = true;
					}
					return b;
				}
			});
			
			addTimerdevIV.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean b= false;
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						addTimerdevIV.setImageResource(R.drawable.adddevice2);
						b= true;
					}else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
						addTimerdevIV.setImageResource(R.drawable.adddevice);
						// The dialog learns which timer it is adding to, and the cur_ fields let
						// the confirm handler refresh this row's device list afterwards.
						deviceDialoglayout.setEditTimerName(timerName);
						deviceDialoglayout.resumeDevicesLV();
						cur_timerItemdevsConlay =timerItemdevsContainlay;
						cur_timerName = timerName;
						cur_devs_SV = timerItemdevsSV;
						deviceDialog.show();
						b= true;
					}
					return b;
				}
			});
			
			timerlayContainer.addView(timerItemlay);
			
		}
		
	}
	/**
	 * Shrinks a row from the opened to the closed height off the UI thread, sending each new
	 * height to the Handler, which sets it as LinearLayout params because the rows sit in a
	 * LinearLayout.
	 */
	private class CloseThread extends Thread{

		private FrameLayout frameLayout;
		private int frameOpendHeight,frameClosedHeight;
		private Handler handler;
		
		
		public CloseThread(final FrameLayout frameLayout, int frameOpendHeight,
				int frameCloseHeight) {
			super();
			this.frameLayout = frameLayout;
			this.frameOpendHeight = frameOpendHeight;
			this.frameClosedHeight = frameCloseHeight;
			handler = new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				    // The height arrives in the message's Bundle under "height".
				    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, msg.getData().getInt("height"));
				    frameLayout.setLayoutParams(params);
				}
			};
		}


		@Override
		public void run() {
			super.run();
			int i =frameOpendHeight;
			do {
				// The step is a 120th of the height difference, by integer division, and the last
				// step may pass below the closed height.
				i -= (frameOpendHeight-frameClosedHeight)/120;
				try {
					Thread.sleep(6);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("height", i);//参数：条目高度
				msg.setData(bundle);
				handler.sendMessage(msg);
			} while (i>frameClosedHeight);
			// When the last step overshot, one more message sets the exact closed height.
			if(i!=frameClosedHeight){
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("height", frameClosedHeight);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			
		}
		
	}
	/**
	 * Mirror of CloseThread: grows a row from the closed to the opened height with the same step
	 * size and final correction.
	 */
	private class OpenThread extends Thread{

		private FrameLayout frameLayout;
		private int frameOpendHeight,frameClosedHeight;
		private Handler handler;
		
		
		public OpenThread(final FrameLayout frameLayout, int frameOpendHeight,
				int frameClosedHeight) {
			super();
			this.frameLayout = frameLayout;
			this.frameOpendHeight = frameOpendHeight;
			this.frameClosedHeight = frameClosedHeight;
			handler = new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, msg.getData().getInt("height"));
				    frameLayout.setLayoutParams(params);
				}
			};
		}


		@Override
		public void run() {
			super.run();
			int i =frameClosedHeight;
			Message msg;
			do {
				i += (frameOpendHeight-frameClosedHeight)/120;
				try {
					Thread.sleep(6);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("height", i);//参数：条目高度
				msg.setData(bundle);
				handler.sendMessage(msg);
			} while (i<frameOpendHeight);
			// With closed 110 and opened 640 px the step is 530/120 = 4, the loop stops at 642,
			// and this message then sets 640.
			if(i!=frameOpendHeight){
				 msg = handler.obtainMessage();
				 Bundle bundle = new Bundle();
				bundle.putInt("height", frameOpendHeight);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			
		}
		
	}
	
	/**
	 * Both dialogs must exist before findViews, because it looks up the confirm and cancel buttons
	 * inside deviceDialog and delayCircle, and setListeners then needs those views.
	 */
	private void initeActivity() {
		deviceDialog = new Dialog(this, R.style.FullScreenDialog);
		deviceDialoglayout = new DeviceAddDialog(this);
		deviceDialog.setContentView(deviceDialoglayout);
		devDelayDialog  = new Dialog(this, R.style.FullScreenDialog);
		delayCircle = new DelayCircle(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		devDelayDialog.addContentView(delayCircle, params);
		findViews();
		setListeners();
		
		
	}

	
	/**
	 * Pads both parts of "h:m" to two digits, so "7:5" gives "07:05" and "12:30" stays as it is; a
	 * string that does not split into exactly two parts returns null.
	 */
	private String  getdistime(String s) {
		// 补零后显示的时间
		String distime = null ;
		String []ss = s.split(":");
	
		if(ss.length ==2){
			if(Integer.parseInt(ss[0])<10){
				distime ="0"+ss[0]+":";
			}else{
				distime = ss[0]+":";
			}
			if(Integer.parseInt(ss[1])<10){
				distime +="0"+ss[1];
			}else{
				distime +=ss[1];
			}
		}
		return distime;
	}
	
	private void setListeners() {
		timerAddTV.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				settimerItemName="";//表示是添加定时信息
				Intent intent = new Intent();
				intent.setAction("com.telbevex.newsmarthome.mp.ActivitychangeAction");
				intent.putExtra("activityId", R.id.timerAddlay);
				sendBroadcast(intent);
			}
		});
		dialog_DevicesCancelTV.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret= false;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// The highlight shows while the finger is down; the dialog closes on release.
					dialog_DevicesCancelTV.setBackgroundColor(0xff00ff00);
					ret= true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					dialog_DevicesCancelTV.setBackgroundColor(Color.TRANSPARENT);
					deviceDialog.cancel();
					ret= true;
				}
				return ret;

			}

		});


		dialog_DevicesEnsureTV.setOnTouchListener(new View.OnTouchListener() {

			@Override	
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret= false;
				// Merging and saving run on press, while release only closes the dialog; a null
				// from getAddedDevs leaves the file and the list untouched.
				if(event.getAction() == MotionEvent.ACTION_DOWN){

					dialog_DevicesEnsureTV.setBackgroundColor(0xff00ff00);
					String editTimerName = deviceDialoglayout.getEditTimerName();
					String addDevsCfg = deviceDialoglayout.getAddedDevs();
					if(addDevsCfg != null){
						FileUtil timerDevicesFile = new FileUtil(AppOpenActivity.UserName,"timerDevices.txt");
						String curtimerCfg = timerDevicesFile.readContentFromSDFile(editTimerName);
						if(curtimerCfg!=null && !curtimerCfg.equals("")){// 原本文件中存在设备信息
							// Both strings are comma-separated entries of a state digit and a
							// device name, stored entries possibly followed by "&", a category
							// digit and a number.
							String []curDevscfg = curtimerCfg.split(",");
							String []addDevices = addDevsCfg.split(",");
							//将curDevscfg与addDevices相同的设备记录改成"0"
							for(int i=0;i<addDevices.length;i++){
								for(int j=0;j<curDevscfg.length;j++){
									// Devices already listed are matched on the name after the
									// state digit (before any "&"), so the existing entry, its
									// state and delay are kept. For example, "1Lamp,0Fan&230" plus
									// "1Fan,1TV" gives "1Lamp,0Fan&230,1TV".
									if(addDevices[i].substring(1).equals(curDevscfg[j].split("&")[0].substring(1))){
										// "0" marks an added device that is already stored; the
										// next loop appends only unmarked ones.
										addDevices[i] = "0";
										break;
									}
								}
							}
							for(int i=0;i<addDevices.length;i++){
								if(!addDevices[i].equals("0")){
									curtimerCfg +=","+addDevices[i];
								}
							}
							timerDevicesFile.writeToSDFile(editTimerName,curtimerCfg);
						}else{// 不存在设备信息
							// The timer has no stored devices yet, so the added list is saved as
							// it is.
							timerDevicesFile.writeToSDFile(editTimerName,addDevsCfg);
						}
						// The list is refreshed only if a row's add button set the cur_ fields;
						// post defers the scroll to the bottom until the rebuilt list is laid out,
						// so the new devices are in view.
						if(cur_timerItemdevsConlay!=null && !cur_timerName.equals("")  ){
								initTimerdevsContainerlay(cur_timerItemdevsConlay,cur_timerName);
								if(cur_devs_SV != null){
										cur_devs_SV.post(new Runnable() {
											
											@Override
											public void run() {
												cur_devs_SV.fullScroll(ScrollView.FOCUS_DOWN);
											}
										});
									
								}
							} 
					}
					ret= true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					dialog_DevicesEnsureTV.setBackgroundColor(Color.TRANSPARENT);
					deviceDialog.cancel();
					ret= true;
				}
				return ret;

			}

		});
		delayCancelTV.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					delayCancelTV.setBackgroundColor(Color.rgb(0, 170, 232));
					ret = true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					delayCancelTV.setBackgroundColor(Color.TRANSPARENT);
					devDelayDialog.cancel();
					ret = true;
				}
				return ret;
			}
		});
		delayEnsureTV.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					delayEnsureTV.setBackgroundColor(Color.rgb(0, 170, 232));
					ret = true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					delayEnsureTV.setBackgroundColor(Color.TRANSPARENT);
					// The category and delay from delayCircle replace those of entry devPos of
					// cur_timerName, then that row's list is rebuilt to show the new badge.
					int devCategory = delayCircle.getCategory();
					int delayTime = delayCircle.getDelayTime();
					//修改定时设备的类型和时间
					changeTimerDevCategory(cur_timerName, devCategory, devPos,delayTime);
					initTimerdevsContainerlay(cur_timerItemdevsConlay, cur_timerName);
					devDelayDialog.cancel();
					ret = true;
				}
				return ret;
			}
		});
		
	}
	
	/**
	 * Rebuilds the device list, replacing only the entry at position with its part before "&" plus
	 * "&", the category digit and the delay; since a string is on the left, "+" joins the numbers
	 * as text, so "1Fan&15" with category 2 and delay 30 becomes "1Fan&230". A position past the
	 * last entry writes the list back unchanged, and a null config writes nothing.
	 */
	protected void changeTimerDevCategory(String timerName, int devCategory,
			int position, int delayTime) {
		FileUtil timerDevicesFile = new FileUtil(AppOpenActivity.UserName,"timerDevices.txt");
		String config = timerDevicesFile.readContentFromSDFile(timerName);
		if(config != null){
			String[] configDevices = config.split(",");
			config = "";
			for(int j=0;j<configDevices.length;j++){
				if(j==position){
					String []devAndDelay = configDevices[j].split("&");
					config +=devAndDelay[0]+"&"+devCategory+delayTime+",";
				}else{
					config += configDevices[j]+",";
				}
			}
			
			// Drops the trailing comma; an empty list is written as an empty string.
			if(!config.equals("")){
				config = config.substring(0,config.length()-1);
			}
			timerDevicesFile.writeToUpdateKeyname(timerName, timerName, config);;
		}
	}

	/**
	 * Clears one timer's device rows and refills them from timerDevices.txt, where each entry is a
	 * state digit (0 off, anything else on) and a name, optionally with "&", a category digit and
	 * a number; "0Fan&230" shows "Fan" with the off icon and a "30/min" badge. A missing or empty
	 * config leaves the list empty.
	 */
	private void initTimerdevsContainerlay(final LinearLayout timerItemdevsContainlay,final String timerName) {
		timerItemdevsContainlay.removeAllViews();
		FileUtil timerDevicesFile = new FileUtil(AppOpenActivity.UserName,"timerDevices.txt");
		String config = timerDevicesFile.readContentFromSDFile(timerName);
		
		if(config != null && !config.equals("")){
			final String []devices= config.split(",");
			for(int i =0;i<devices.length;i++){
				// pos and devices are captured per row so each listener knows its entry; they hold
				// the text read when the list was built until it is rebuilt.
				final int pos = i;
				final LinearLayout timer_dev_itemlay = (LinearLayout) getLayoutInflater().inflate(R.layout.timer_dev_item, null);
				final TextView devTV =(TextView) timer_dev_itemlay.findViewById(R.id.devTV);
				final ImageView devStateIV = (ImageView) timer_dev_itemlay.findViewById(R.id.devStateIV);
				final ImageView devDelIV = (ImageView) timer_dev_itemlay.findViewById(R.id.devDelIV);
				final RelativeLayout devDelRel= (RelativeLayout) timer_dev_itemlay.findViewById(R.id.devDelRey);
				final TextView devCategoryTV = (TextView) timer_dev_itemlay.findViewById(R.id.devCatagoryTV);
				String []devAndDelay = devices[i].split("&");
				// Category 1 shows the number with "/s" and category 2 with "/min"; other digits
				// keep the inflated badge. The tag keeps the category digit and number for the
				// delay dialog, and is null when the entry has no "&".
				if(devAndDelay.length==2){//为定时设备增加状态切换类型和分钟数
					if(devAndDelay[1].substring(0, 1).equals("1")){//延迟拨
						devCategoryTV.setBackgroundResource(R.drawable.bg_delay);
						devCategoryTV.setText(devAndDelay[1].substring(1)+"/s");
					}else if(devAndDelay[1].substring(0, 1).equals("2")){//左右跳
						devCategoryTV.setBackgroundResource(R.drawable.bg_hopping);
						devCategoryTV.setText(devAndDelay[1].substring(1)+"/min");
					}
					devCategoryTV.setTag(devAndDelay[1]);
				}else{
					devCategoryTV.setTag(null);
				}
				devTV.setText(devAndDelay[0].substring(1));
				if(devices[i].substring(0, 1).equals("0")){
					devStateIV.setImageResource(R.drawable.timer_dev_close);
					devStateIV.setTag("0");
				}else{
					devStateIV.setImageResource(R.drawable.timer_dev_open);
					devStateIV.setTag("1");
				}
				devDelRel.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean ret = false;
						// Runs on press: every entry whose text after the state digit, "&" suffix
						// included, equals this one's is dropped, so its state does not matter,
						// then this list is rebuilt.
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							devDelIV.setImageResource(R.drawable.delete_dev_item2);
							//删除文件中的当前设备
							FileUtil timerDevicesFile = new FileUtil(AppOpenActivity.UserName,"timerDevices.txt");
							String config = timerDevicesFile.readContentFromSDFile(timerName);
							if(config != null){
								String[] configDevices = config.split(",");
								config = "";
								for(int j=0;j<configDevices.length;j++){
									if(!configDevices[j].substring(1).equals(devices[pos].substring(1))){
										config += configDevices[j]+",";
									}
								}
								if(!config.equals("")){
									config = config.substring(0,config.length()-1);
								}
								timerDevicesFile.writeToUpdateKeyname(timerName, timerName, config);;
								initTimerdevsContainerlay(timerItemdevsContainlay,timerName);
							}
							ret =true;
						}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
							devDelIV.setImageResource(R.drawable.delete_dev_item);
							ret =true;
						}
						return ret;
					}
				});
				
				devStateIV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The tag mirrors the shown state, so toggling does not reread the file.
						if((devStateIV.getTag()).equals("0")){
							devStateIV.setImageResource(R.drawable.timer_dev_open);
							devStateIV.setTag("1");
							changeDevConfig(timerName,devices[pos],1);
						}else{
							devStateIV.setImageResource(R.drawable.timer_dev_close);
							devStateIV.setTag("0");
							changeDevConfig(timerName,devices[pos],0);
						}

					}

					// Rewrites matching entries with the new state digit, matching on everything
					// after the first character so an entry still matches after its state flips;
					// any "&" suffix is kept, and a null config writes nothing.
					private void changeDevConfig(String timerName,String deviceName, int state) {
						final FileUtil timerDevicesFile = new FileUtil(AppOpenActivity.UserName,"timerDevices.txt");
						String config = timerDevicesFile.readContentFromSDFile(timerName);
						if(config != null){
							String[] configDevices = config.split(",");
							config = "";
							for(int j=0;j<configDevices.length;j++){
								if(configDevices[j].substring(1).equals(deviceName.substring(1))){
									if(state == 1){
										config += "1"+configDevices[j].substring(1)+",";
									}else{
										config += "0"+configDevices[j].substring(1)+",";
									}
								}else{
									config += configDevices[j]+",";
								}
							}
							if(!config.equals("")){
								config = config.substring(0,config.length()-1);
							}
							timerDevicesFile.writeToUpdateKeyname(timerName, timerName, config);;
						}
					}
				});
				devCategoryTV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Records the timer, list and entry that the dialog is editing for its
						// confirm handler; a tag of "230" sets the circle to category 2 and delay
						// 30, while an entry without a tag leaves the circle at the values it last
						// had.
						devDelayDialog.show();	
						cur_timerName = timerName;
						cur_timerItemdevsConlay = timerItemdevsContainlay;
						devPos = pos;
						if(devCategoryTV.getTag()!=null){
							delayCircle.setCategory(Integer.parseInt(((String)devCategoryTV
									.getTag()).substring(0, 1)));
							delayCircle.setDelayTime(Integer.parseInt(((String)devCategoryTV
									.getTag()).substring(1)));
							delayCircle.resetDelayCircle();
						}
					}
				});
				timerItemdevsContainlay.addView(timer_dev_itemlay);
			}
		}
			
	}
	
	/**
	 * The dialog buttons are looked up inside deviceDialog and delayCircle, not in the activity's
	 * own layout.
	 */
	private void findViews() {
		timerAddTV = (TextView) findViewById(R.id.addTV);
		timerlayContainer = (LinearLayout) findViewById(R.id.timerlayContainer);
		timerlayConSV = (ScrollView) findViewById(R.id.timerlayConSV);
		dialog_DevicesCancelTV = (TextView) deviceDialog.findViewById(R.id.dialog_device_cancelTV);
		dialog_DevicesEnsureTV = (TextView) deviceDialog.findViewById(R.id.dialog_device_ensureTV);
		delayEnsureTV = (TextView) delayCircle.findViewById(R.id.delaySetEnsureTV);
		delayCancelTV = (TextView) delayCircle.findViewById(R.id.delaySetCancelTV);
	}
}
