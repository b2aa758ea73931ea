package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevex.newsmarthome.entity.Client;
import com.telbevex.newsmarthome.entity.ExitApplication;
import com.telbevex.newsmarthome.entity.Rotate3DAnimation;
import com.telbevex.newsmarthome.entity.SendCodesThread;
import com.telbevex.newsmarthome.entity.VoiceBackPlayer;
import com.telbevex.newsmarthome.entity.VoiceData;
import com.telbevex.newsmarthome.entity.VoiceDataUpload;
import com.telbevex.newsmarthome.util.Const;
import com.telbevex.newsmarthome.util.DensityUtil;
import com.telbevex.newsmarthome.util.FileUtil;
import com.telbevex.newsmarthome.util.JsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {
	public static String DevStateChangeAction="com.telbevex.newsmarthome.mp.devStateChangeAction";
	public static String RoomStateChangeAction="com.telbevex.newsmarthome.mp.roomStateChangeAction";
	public static Client client;
	class GridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return sceneList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=View.inflate(HomeActivity.this,R.layout.scene_griditem, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth/4, (sceneGridHeight-DensityUtil.dip2px(HomeActivity.this,60))/2));
				viewHolder=new ViewHolder();
				viewHolder.sceneIconIV=(ImageView) convertView.findViewById(R.id.grid_view_image);
				viewHolder.sceneNameTV=(TextView) convertView.findViewById(R.id.grid_view_text);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.sceneIconIV.setImageResource((Integer) sceneList.get(position).get("iconId"));
			viewHolder.sceneNameTV.setText((String) sceneList.get(position).get("sceneName"));
			return convertView;
		}
		
	}
	static class ViewHolder{
		private ImageView sceneIconIV;
		private TextView sceneNameTV;
	}
	private ImageView weatherIconIV;
	private TextView weatherIndexTV,dateTV,windTV,regionTemTV,revTemTV,searchProTV;
	private int screenWidth;
	private GridView sceneGrid;
	private GridAdapter gridAdapter=null;
	private Handler weatherHandler;
	private JsonUtil jsonUtil;
	private List<Map<String,Object>> sceneList=new ArrayList<Map<String,Object>>();
	private Queue<String> locationCodeQueue=new LinkedList<String>();		//待搜索的房间码
    private ImageView searchIV;
    private RelativeLayout searchlay;
    private LinearLayout controllay;
    private DevSearchReceiver devSearchReceiver;
	final private int DEVICE_SEARCH_OVER=3;
	
	final private int But_State_Change=1;
	final private int Spec_Dev_Response=2;
	final private int Room_state_msg=3;
    private String[] locationNames=Const.locationName;
    private String[] deviceNames=Const.deviceName;
    private final String weatherUrl="http://m.weather.com.cn/data/";
    private LinearLayout weatherIconsLay=null;
    private final int weaTherSetRequest=1;
    private final int weatherSetResponse=2;
    private final int sceneSetRequest=3;
    private final int sceneSetResponse=4;
    private int screenHeight;
    private PopupWindow scenePopWindow;
    private TextView sceneNameTV;
    private int pos;
    
    private Handler handler;
    private int sceneGridHeight=0;
    private VoiceBackPlayer voiceBackPlayer;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		ExitApplication.getInstance().addActivity(this);
		initActivity();
		ViewTreeObserver  observer=sceneGrid.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				sceneGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				sceneGridHeight=sceneGrid.getMeasuredHeight();
				setSceneGV();
			}
		});
	}
	private void initActivity(){
		screenWidth=this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight=this.getWindowManager().getDefaultDisplay().getHeight();
		voiceBackPlayer=new VoiceBackPlayer("appid=YOUR_APP_ID",this);
		voiceBackPlayer.reInitPlayer(null, 100, 50, "vixy");
		clientInit();
		findViews();
		initPopWindow();
		setListeners();
		devSearchReceiver=new DevSearchReceiver();
		IntentFilter filter=new IntentFilter("com.telbevex.newsmarthome.mp.devSearchAction");
		registerReceiver(devSearchReceiver, filter);
		initWeatherHandler();
		jsonUtil=new JsonUtil(weatherHandler);
		initWeatherData();
		conWeatherServer();
	}
	private void initWeatherData() {
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
		weatherIndexTV.setText(preferences.getString("weatherIndex", "阵雨转多云"));
		windTV.setText(preferences.getString("wind","微风"));
		regionTemTV.setText(preferences.getString("regionTem", "33 ℃~26 ℃"));
		revTemTV.setText(preferences.getString("revTem", "30°"));
		Calendar calendar=Calendar.getInstance();
		
		String mMonth=String.valueOf(calendar.get(Calendar.MONTH)+1);
		String mDay=String.valueOf(calendar.get(Calendar.DATE));
		String mWay=String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));

		switch (Integer.parseInt(mWay)) {
		case 1:
			dateTV.setText(mMonth+"月"+mDay+"日"+" 星期日");
			break;
		case 2:
			dateTV.setText(mMonth+"月"+mDay+"日"+" 星期一");
			break;
		case 3:
			dateTV.setText(mMonth+"月"+mDay+"日"+" 星期二");
			break;
		case 4:
			dateTV.setText(mMonth+"月"+mDay+"日"+" 星期三");
			break;
		case 5:
			dateTV.setText(mMonth+"月"+mDay+"日"+" 星期四");
			break;
		case 6:
			dateTV.setText(mMonth+"月"+mDay+"日"+" 星期五");
			break;
		case 7:
			dateTV.setText(mMonth+"月"+mDay+"日"+" 星期六");
			break;
		default:
			break;
		}
		
		switch (Integer.parseInt(preferences.getString("weatherIcon", "1"))) {
		case 1:
			weatherIconIV.setImageResource(R.drawable.weather1);
			break;
		case 2:
			weatherIconIV.setImageResource(R.drawable.weather2);
			break;
		case 3:
			weatherIconIV.setImageResource(R.drawable.weather3);
			break;
		case 4:
			weatherIconIV.setImageResource(R.drawable.weather4);
			break;
		case 5:
			weatherIconIV.setImageResource(R.drawable.weather5);
			break;
		default:
			break;
		}
	}
	class RecvDealThread extends Thread{
		private String recvCode;
		private Handler recvDealHandler;
		public RecvDealThread(String recvCode){
			this.recvCode=recvCode;
			recvDealHandler=new Handler(){

				@Override
				public void handleMessage(Message msg) {
					Intent intent=new Intent();
					intent.putExtra("devCatagory", msg.what);
					switch (msg.what) {
					case But_State_Change:
						intent.putExtra("position", msg.arg1);
						intent.putExtra("state", msg.arg2);
						intent.setAction(DevStateChangeAction);
						sendBroadcast(intent);
						break;
					case Spec_Dev_Response:
						intent.putExtras(msg.getData());
						intent.setAction("com.telbevex.newsmarthome.mp.SpecDevResponse");
						sendBroadcast(intent);
						break;
					case Room_state_msg:
						intent.putExtras(msg.getData());
						intent.setAction(RoomStateChangeAction);
						sendBroadcast(intent);
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
				
			};
		}
		public void run() {
			do{
				if(recvCode.length()>110){
					String tmpCodes=recvCode.substring(0,110);
					recvCode=recvCode.substring(110);
					recvDeal(tmpCodes);
				}
			}while(recvCode.length()>110);
			recvDeal(recvCode);
			super.run();
		}
		private void recvDeal(String tmpCodes){
			String[] s=tmpCodes.split("\u0003");
			for (int i=0;i<s.length;i++){
				String[] ss=s[i].split("\u0002");
				if(ss.length==2){
					dealSingleCode(ss[1]);
				}
			}
			
		}
		private boolean locationCheck(String deviceCode){
			String[] locationNames=getResources().getStringArray(R.array.location_name);
			if (deviceCode.length()>=8){
				String locationCode=deviceCode.substring(6, 8);
				String recvlocationName=null;
				for(int i=0;i<locationNames.length;i++){
					if(locationCode.equals(locationNames[i].substring(0,2))){
						recvlocationName=locationNames[i].substring(2);
						break;
					}
				}
				if(recvlocationName!=null&&recvlocationName.equals(RegionControlActivity.selectRegionKey)){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
		private void dealSingleCode(String code) {
			if ((!RegionControlActivity.selectRegion.equals(""))&&locationCheck(code)) {// 判断当前所在的哪个房间
				if(code.length()>16){
					String devicenameCode=code.substring(8, 10);
					String[] deviceNames=getResources().getStringArray(R.array.device_name);
					String deviceName=null;
					for (int i=0;i<deviceNames.length;i++){
						if(devicenameCode.equals(deviceNames[i].substring(0, 2))){
							deviceName=deviceNames[i].substring(2);
							break;
						}
					}
					if(deviceName!=null){
						if(deviceName.equals("温度")|deviceName.equals("湿度")|deviceName.equals("亮度")|deviceName.equals("空气质量")){
							Message roomStatusMsg=recvDealHandler.obtainMessage();
							roomStatusMsg.what=Room_state_msg;
							Bundle data=new Bundle();
							data.putString("devName", deviceName);
							data.putString("status",code.substring(12,16));
							roomStatusMsg.setData(data);
							recvDealHandler.sendMessage(roomStatusMsg);
						}else{
							
							FileUtil devsConfigFile=new FileUtil(AppOpenActivity.UserName,"devsConfig.txt");
							String locationConfig=devsConfigFile.readContentFromSDFile(RegionControlActivity.selectRegionKey);
							ArrayList<String> genDevsList=new ArrayList<String>();
							int position=-1;
							String[] devices=locationConfig.split(",");
							for(int i=0;i<devices.length;i++){
								if((!devices[i].equals("温度"))&&(!devices[i].equals("湿度"))&&(!devices[i].equals("亮度"))&&(!devices[i].equals("空气质量"))){
									genDevsList.add(devices[i]);
								}
							}
							for(int i=0;i<genDevsList.size();i++){
								if(genDevsList.get(i).equals(deviceName)){
									position=i;
									break;
								}
							}
							if(position!=-1){
								if(deviceName.equals("电视机")|deviceName.equals("空调")){
									Message specDevMsg=recvDealHandler.obtainMessage();
									specDevMsg.what=Spec_Dev_Response;
									Bundle data=new Bundle();
									data.putString("devName", deviceName);
									data.putString("Code", code.substring(12,16));
									specDevMsg.setData(data);
									recvDealHandler.sendMessage(specDevMsg);
								}
								Message msg=recvDealHandler.obtainMessage();
								if (code.substring(12,16).equals("0100")) { // 状态开
									msg.what = But_State_Change;
									msg.arg1 = position;
									msg.arg2 = 1;
									recvDealHandler.sendMessage(msg);
								} else if (code.substring(12,16).equals("0200")) {
									msg.what = But_State_Change;
									msg.arg1 = position;
									msg.arg2 = 0;
									recvDealHandler.sendMessage(msg);
								}
							}
						}
					}
				}
				
			}// 报警状态解析
			alarmCodeCheck(code);
		}
		private void alarmCodeCheck(String code) {
			if(code.startsWith("B42D00999999")){
				
				if(code.substring(12, 14).equals("02")){
					//alarm  报警
					if (code.substring(14, 16).equals("01")) {
						alarm_deal(1);
					}else if (code.substring(14, 16).equals("02")) {
						alarm_deal(2);
					}else if (code.substring(14, 16).equals("03")) {
						alarm_deal(3);
					}else if (code.substring(14, 16).equals("04")) {
						alarm_deal(4);
					}else if (code.substring(14, 16).equals("05")) {
						alarm_deal(5);
					}else if (code.substring(14, 16).equals("06")) {
						alarm_deal(6);
					}else if (code.substring(14, 16).equals("07")) {
						alarm_deal(7);
					}else if (code.substring(14, 16).equals("08")) {
						alarm_deal(8);
					}
				}else if(code.substring(12, 14).equals("00")){
					//disarming  撤防
					if (code.substring(14, 16).equals("01")) {
						disarmingDeal(1);
					}else if (code.substring(14, 16).equals("02")) {
						disarmingDeal(2);
					}else if (code.substring(14, 16).equals("03")) {
						disarmingDeal(3);
					}else if (code.substring(14, 16).equals("04")) {
						disarmingDeal(4);
					}else if (code.substring(14, 16).equals("05")) {
						disarmingDeal(5);
					}else if (code.substring(14, 16).equals("06")) {
						disarmingDeal(6);
					}else if (code.substring(14, 16).equals("07")) {
						disarmingDeal(7);
					}else if (code.substring(14, 16).equals("08")) {
						disarmingDeal(8);
					}
				}else if(code.substring(12, 14).equals("01")){
					//arming	 布防
					if (code.substring(14, 16).equals("01")) {
						armingDeal(1);
					}else if (code.substring(14, 16).equals("02")) {
						armingDeal(2);
					}else if (code.substring(14, 16).equals("03")) {
						armingDeal(3);
					}else if (code.substring(14, 16).equals("04")) {
						armingDeal(4);
					}else if (code.substring(14, 16).equals("05")) {
						armingDeal(5);
					}else if (code.substring(14, 16).equals("06")) {
						armingDeal(6);
					}else if (code.substring(14, 16).equals("07")) {
						armingDeal(7);
					}else if (code.substring(14, 16).equals("08")) {
						armingDeal(8);
					}
				}
			}
		}
		private void disarmingDeal(int alarmNub) {
			SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
			Editor editor=preferences.edit();
			editor.putString(AppOpenActivity.UserName+"_guard_area"+alarmNub, "disarming");
			editor.commit();
			sendBroadcast(new Intent().setAction(AlarmActivity.disarming_Action).putExtra("alarmArea", alarmNub));
			voiceBackPlayer.playVoice(preferences.getString("defense_area"+alarmNub, "防区"+alarmNub)+"撤防！");
		}
		private void armingDeal(int alarmNub) {
			SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
			Editor editor=preferences.edit();
			editor.putString(AppOpenActivity.UserName+"_guard_area"+alarmNub, "arming");
			editor.commit();
			sendBroadcast(new Intent().setAction(AlarmActivity.arming_Action).putExtra("alarmArea", alarmNub));
			voiceBackPlayer.playVoice(preferences.getString("defense_area"+alarmNub, "防区"+alarmNub)+"布防！");
		}
		private void alarm_deal(int alarmNub){
			SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
			Editor editor=preferences.edit();
			editor.putString(AppOpenActivity.UserName+"_guard_area"+alarmNub, "alarm");
			editor.commit();
			sendBroadcast(new Intent().setAction(AlarmActivity.alarm_Action).putExtra("alarmArea", alarmNub));
			voiceBackPlayer.playVoice(preferences.getString("defense_area"+alarmNub, "防区"+alarmNub)+"报警！");
		}
	}
	//客户端连接初始化
	private void clientInit() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==Client.RECV_DATA){//接收到报文
					if(HomeActivityGroup.searchMode){//搜索设备状态下
						String locationConfig=msg.obj.toString();
						do{
							if(locationConfig.length()>110){
								String tmpConfig=locationConfig.substring(0,110);
								locationConfig=locationConfig.substring(110);
								devicesSave(tmpConfig);
							}
						}while(locationConfig.length()>110);
						devicesSave(locationConfig);
					}else{
						String recvCode=msg.obj.toString();
						if(!recvCode.equals("-1")){
							new RecvDealThread(recvCode).start();
						}
					}
				}else if(msg.what==DEVICE_SEARCH_OVER){
					setSearchModeOver();
					fileSave();
				}
			}
			private void fileSave() {
				FileUtil devsConfigFile=new FileUtil(AppOpenActivity.UserName,"devsConfig.txt");
				FileUtil locationNameFile=new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
				FileUtil sceneConfigFile=new FileUtil(AppOpenActivity.UserName,"locSceneConfig.txt");
				ArrayList<String> locationNames=devsConfigFile.readKeysfromSDFile();//获取所有的房间名
				for(int i=0;i<locationNames.size();i++){
					if(locationNameFile.readContentFromSDFile(locationNames.get(i))==null){
						String nameConfig=getNameConfig(locationNames.get(i));
						locationNameFile.writeToSDFile(locationNames.get(i), nameConfig);
						sceneConfigFile.writeToSDFile(locationNames.get(i), "");
					}
				}
				sceneConfigFile.writeToSDFile("主页","情景一,s4;情景二,s8;情景三,s2");	//初始情景配置
				//通知地区控制Activity更新界面
				Intent intent=new Intent();
				intent.putExtra("Conmand","resume");
				intent.setAction("com.telbevex.newsmarthome.mp.LocResumeAction");
				sendBroadcast(intent);
				//上传语音数据
				VoiceData voiceData=new VoiceData(HomeActivity.this);
				voiceData.writeAbnfFile();
				String grammarText=voiceData.readAbnfFile();
				new VoiceDataUpload(HomeActivity.this).dataUpload(VoiceDataUpload.GRAMAR_ABNF_DATA, grammarText);
				setSceneGV();
			}
			protected String getNameConfig(String locName) {
				String nameConfig="";
				nameConfig+=locName+",";
				if (locName.equals("前庭") || locName.equals("客厅")
						|| locName.equals("主厅") || locName.equals("门厅")) {
					nameConfig = nameConfig + "a1,b1";
				} else if (locName.equals("主卧室") || locName.equals("主人房")) {
					nameConfig = nameConfig + "a2,b2";
				} else if (locName.equals("书房") || locName.equals("人事部")) {
					nameConfig = nameConfig + "a3,b3";
				} else if (locName.equals("梳洗间") || locName.equals("主浴室")
						|| locName.equals("浴室")) {
					nameConfig = nameConfig + "a4,b4";
				} else if (locName.equals("餐厅") || locName.equals("饭厅")) {
					nameConfig = nameConfig + "a5,b5";
				} else if (locName.equals("办公区")) {
					nameConfig = nameConfig + "a6,b6";
				} else if (locName.equals("财务室")) {
					nameConfig = nameConfig + "a7,b7";
				} else if (locName.equals("起居室") || locName.equals("茶艺间")) {
					nameConfig = nameConfig + "a8,b8";
				} else if (locName.equals("厨房")) {
					nameConfig = nameConfig + "a9,b9";
				} else if (locName.equals("大堂") || locName.equals("大厅")) {
					nameConfig = nameConfig + "a10,b10";
				} else if (locName.equals("地窖") || locName.equals("地下室")) {
					nameConfig = nameConfig + "a11,b11";
				} else if (locName.equals("电梯间")) {
					nameConfig = nameConfig + "a12,b12";
				} else if (locName.equals("多用途间")) {
					nameConfig = nameConfig + "a13,b13";
				} else if (locName.equals("儿童房")) {
					nameConfig = nameConfig + "a14,b14";
				} else if (locName.equals("房间A") || locName.equals("房间B")
						|| locName.equals("房间C") || locName.equals("房间D")
						|| locName.equals("房间E")) {
					nameConfig = nameConfig + "a15,b15";
				} else if (locName.equals("服务间")) {
					nameConfig = nameConfig + "a16,b16";
				} else if (locName.equals("工人房")) {
					nameConfig = nameConfig + "a17,b17";
				} else if (locName.equals("工作间")) {
					nameConfig = nameConfig + "a18,b18";
				} else if (locName.equals("花园") || locName.equals("后园")) {
					nameConfig = nameConfig + "a19,b19";
				} else if (locName.equals("会所间")) {
					nameConfig = nameConfig + "a20,b20";
				} else if (locName.equals("接待室")) {
					nameConfig = nameConfig + "a21,b21";
				} else if (locName.equals("楼上") || locName.equals("楼下")
						|| locName.equals("楼梯") || locName.equals("梯口")
						|| locName.equals("梯间") || locName.equals("梯下")) {
					nameConfig = nameConfig + "a22,b22";
				} else if (locName.equals("大门") || locName.equals("前门")
						|| locName.equals("中门") || locName.equals("傍门")
						|| locName.equals("后门") || locName.equals("侧门")
						|| locName.equals("边门") || locName.equals("横门")) {
					nameConfig = nameConfig + "a23,b23";
				} else if (locName.equals("屋内")) {
					nameConfig = nameConfig + "a24,b24";
				} else if (locName.equals("屋外") || locName.equals("天井")) {
					nameConfig = nameConfig + "a25,b25";
				} else if (locName.equals("停车房")) {
					nameConfig = nameConfig + "a26,b26";
				} else if (locName.equals("卫生间")) {
					nameConfig = nameConfig + "a27,b27";
				} else if (locName.equals("卧室") || locName.equals("睡房")
						|| locName.equals("客房")) {
					nameConfig = nameConfig + "a28,b28";
				} else if (locName.equals("鞋帽间")) {
					nameConfig = nameConfig + "a29,b29";
				} else if (locName.equals("天台") || locName.equals("阁楼")
						|| locName.equals("屋檐") || locName.equals("阳台")) {
					nameConfig = nameConfig + "a30,b30";
				} else if (locName.equals("营销室")) {
					nameConfig = nameConfig + "a31,b31";
				} else if (locName.equals("游乐室")) {
					nameConfig = nameConfig + "a32,b32";
				} else if (locName.equals("总经理室") || locName.equals("副总办公室")) {
					nameConfig = nameConfig + "a33,b33";
				} else if (locName.equals("走廊") || locName.equals("过道")) {
					nameConfig = nameConfig + "a34,b34";
				} else {
					nameConfig = nameConfig + "a15,b15";
				}
				return nameConfig;
			}
			private void devicesSave(String tmpConfig){
				FileUtil devsConfigFile=new FileUtil(AppOpenActivity.UserName,"devsConfig.txt");
				String[] s=tmpConfig.split("\u0003");
				for (int i=0;i<s.length;i++){
					String[] ss=s[i].split("\u0002");
					if(ss.length==2){
						String deviceCode=ss[1];
						if (deviceCode.length()==20){
							deviceSave(devsConfigFile,deviceCode);
						}
					}
				}
			}
			private void deviceSave(FileUtil devsConfigFile,
					String deviceCode) {
				String locationCode=deviceCode.substring(6, 8);
				String devicenameCode=deviceCode.substring(8, 10);
				String[] locationNames=getResources().getStringArray(R.array.location_name);
				String[] deviceNames=getResources().getStringArray(R.array.device_name);
				String deviceName=null,locationName=null;
				for (int i=0;i<deviceNames.length;i++){
					if(devicenameCode.equals(deviceNames[i].substring(0, 2))){
						deviceName=deviceNames[i].substring(2);
						break;
					}
				}
				for(int i=0;i<locationNames.length;i++){
					if(locationCode.equals(locationNames[i].substring(0,2))){
						locationName=locationNames[i].substring(2);
						break;
					}
				}
				if(locationName!=null&&deviceName != null){
					String values=devsConfigFile.readContentFromSDFile(locationName);
					boolean recover=false;
					if(values!=null){
						String[] currentDevices=values.split(",");
						for(int i=0;i<currentDevices.length;i++){
							if(deviceName.equals(currentDevices[i])){
								recover=true;
								break;
							}
						}
					}
					if(values!=null&&deviceName != null&&!recover){
						devsConfigFile.writeToUpdateKeyname(locationName, locationName, values+","+deviceName);
					}else if(values==null&&deviceName != null){
						devsConfigFile.writeToSDFile(locationName, deviceName);
					}
				}
			}
		};
		if(client!=null){
			client.setHandler(handler);
		}else{
			client=new Client(handler);
			Intent intent=new Intent();
			intent.setAction("com.telbevex.newsmarthome.mp.clientComandAction");
			intent.putExtra("conmand", 1);
			sendBroadcast(intent);
		}
	}
	//关闭搜索模式
	private void setSearchModeOver() {
		HomeActivityGroup.searchMode=false;
		searchlay.setVisibility(View.GONE);
		controllay.setVisibility(View.VISIBLE);
		AnimationDrawable frameAnimation = (AnimationDrawable) searchIV.getBackground();    
	    if (frameAnimation.isRunning()) {   
	        frameAnimation.stop();  
	    } 		
	    searchIV.setBackgroundDrawable(null);
	}
	private void setSceneGV() {
		setSceneList();
		gridAdapter=new GridAdapter();
		sceneGrid.setAdapter(gridAdapter);
	}
	//读取主页场景，向sceneList添加数据
	private void setSceneList() {
		sceneList.clear();
		FileUtil sceneConfigFile=new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
		String config=sceneConfigFile.readContentFromSDFile("主页");
		if(config!=null){
			String[] s=config.split(";");
			for(int i=0;i<s.length;i++){
				String[] sceneConfig=s[i].split(":");
				if(sceneConfig.length>=1){
					String[] s1=sceneConfig[0].split(",");
					if(s1.length==2){
						Map<String,Object> sceneItem=new HashMap<String, Object>();
						sceneItem.put("sceneName", s1[0]);
						sceneItem.put("iconId", getResources().getIdentifier(s1[1], "drawable", getPackageName()));
						if(sceneConfig.length==2){
							sceneItem.put("devConfig", sceneConfig[1]);
						}else{
							sceneItem.put("devConfig", "");
						}
						sceneList.add(sceneItem);
					}
				}
			}
		}
		Map<String, Object> sceneItem=new HashMap<String, Object>();
		sceneItem.put("sceneName","");
		sceneItem.put("iconId",getResources().getIdentifier("sceneadd", "drawable", getPackageName()));
		sceneItem.put("devConfig", "");
		sceneList.add(sceneItem);
	}
	//播放搜索动画
	private void playSearchAnimation() {
		searchlay.setVisibility(View.VISIBLE);
		controllay.setVisibility(View.GONE);
		searchIV.setBackgroundResource(R.drawable.search_anim);
		AnimationDrawable frameAnimation=(AnimationDrawable) searchIV.getBackground();
		frameAnimation.start();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	//设置监听器
	private void setListeners() {
		sceneGrid.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				if(position!=sceneList.size()-1){//不是添加按钮
					pos=position;
					Log.d("SmartHome",pos+"!!!!");
					sceneNameTV.setText(sceneList.get(position).get("sceneName").toString());
					showPopWindowAtScreenCenter(view);
					view.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.shake));
				}
				return true;
			}
		});
		sceneGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
				final int pos=position;
				if(position==sceneList.size()-1){//点击最后一项，则创建一个自定义场景
					Intent intent=new Intent();
					intent.putExtra("locName", "主页");
					intent.putExtra("pos", pos);
					intent.setClass(HomeActivity.this, SceneSetActivity.class);
					startActivityForResult(intent,sceneSetRequest);
				}else{
					Rotate3DAnimation rotateAnimation=new Rotate3DAnimation(view.getWidth()/2,view.getHeight()/2, 310f, 0,180f, true);
					rotateAnimation.setDuration(200);
					rotateAnimation.setFillAfter(true);
					rotateAnimation.setInterpolator(new AccelerateInterpolator());
					rotateAnimation.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							Rotate3DAnimation rotateAnimation=new Rotate3DAnimation(view.getWidth()/2,view.getHeight()/2, 310f, 180f,360f, false);
							rotateAnimation.setDuration(200);
							rotateAnimation.setFillAfter(true);
							rotateAnimation.setInterpolator(new AccelerateInterpolator());
							view.startAnimation(rotateAnimation);
						}
					});
					view.startAnimation(rotateAnimation);
					sendSceneCode(pos);
				}
			}
		});
		weatherIconsLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HomeActivity.this,WeatherSetActivity.class);
				startActivityForResult(intent,weaTherSetRequest);
			}
		});
	}
	protected void sendSceneCode(int scenePos) {
		FileUtil sceneConfigFile=new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
		String mainPageConfig=sceneConfigFile.readContentFromSDFile("主页");
		String[] scenes=mainPageConfig.split(";");
		String currentSceneConfig;
		String[] s;
		String devConfig;
		if(scenes.length>scenePos){
			currentSceneConfig=scenes[scenePos];
			s=currentSceneConfig.split(":");
			if(s.length==2){
				devConfig=s[1];
				String[][] codesAndTimes=getCodesAndTimes(devConfig);
				codesAndTimes=sortCodes(codesAndTimes);
				if(codesAndTimes!=null){
					new SendCodesThread(codesAndTimes).start();
				}
			}
		}
	}
	private String[][] sortCodes(String[][] codesAndTimes){
		if(codesAndTimes!=null){
			for(int i=0;i<codesAndTimes[1].length-1;i++){
				for(int j=i+1;j<codesAndTimes[1].length;j++){
					if(Integer.parseInt(codesAndTimes[1][j])<Integer.parseInt(codesAndTimes[1][i])){
						String tmpConfig=codesAndTimes[1][i];
						codesAndTimes[1][i]=codesAndTimes[1][j];
						codesAndTimes[1][j]=tmpConfig;
						tmpConfig=codesAndTimes[0][i];
						codesAndTimes[0][i]=codesAndTimes[0][j];
						codesAndTimes[0][j]=tmpConfig;
					}
				}
			}
			return codesAndTimes;
		}else{
			return null;
		}
	}
	private String[][] getCodesAndTimes(String devConfig){
		int hoppingCount=0;
		String[] deviceConfigs=devConfig.split(",");
		String[] devAndDelay;
		if(deviceConfigs.length>0){
			String[][] codesAndTimes=new String[2][deviceConfigs.length*2];
			for(int i=0;i<deviceConfigs.length;i++){
				devAndDelay=deviceConfigs[i].split("&");
				
				if(devAndDelay.length==2){
					if(devAndDelay[1].substring(0, 1).equals("1")){
						codesAndTimes[0][i+hoppingCount]=getCode(devAndDelay[0]);
						codesAndTimes[1][i+hoppingCount]=devAndDelay[1].substring(1);
					}else if(devAndDelay[1].substring(0, 1).equals("2")){
						codesAndTimes[0][i+hoppingCount]=getCode(devAndDelay[0]);
						codesAndTimes[1][i+hoppingCount]="0";
						hoppingCount++;
						if(devAndDelay[0].substring(0, 1).equals("0")){
							codesAndTimes[0][i+hoppingCount]=getCode("1"+devAndDelay[0].substring(1));
							codesAndTimes[1][i+hoppingCount]=String.valueOf(Integer.parseInt(devAndDelay[1].substring(1))*60);
						}else if(devAndDelay[0].substring(0, 1).equals("1")){
							codesAndTimes[0][i+hoppingCount]=getCode("0"+devAndDelay[0].substring(1));
							codesAndTimes[1][i+hoppingCount]=String.valueOf(Integer.parseInt(devAndDelay[1].substring(1))*60);
						}
					}
				}else{
					codesAndTimes[0][i+hoppingCount]=getCode(devAndDelay[0]);
					codesAndTimes[1][i+hoppingCount]="0";
				}
				
			}
			String[][] ss=new String[2][deviceConfigs.length+hoppingCount];
			for(int i=0;i<deviceConfigs.length+hoppingCount;i++){
				ss[0][i]=codesAndTimes[0][i];
				ss[1][i]=codesAndTimes[1][i];
			}
			return ss;
		}else{
			return null;
		}
	}
	private String getCode(String tmpDeviceConfig) {
		String code;
		String tmpLocCode = null;
		String tmpDevCode = null;
		String tmpActionCode=null;
		String tmpDealLocName;
		String tmpDisLocName;
		if(tmpDeviceConfig.length()>0){
			if(tmpDeviceConfig.substring(0,1).equals("0")){
				tmpActionCode="0200";
			}else{
				tmpActionCode="0100";
			}
			FileUtil locationNameFile=new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
			ArrayList<String> dealLocationNames=locationNameFile.readKeysfromSDFile();
			for(int i=0;i<dealLocationNames.size();i++){
				tmpDealLocName=dealLocationNames.get(i);
				tmpDisLocName=getDisLocationName(tmpDealLocName);
	 			if(tmpDeviceConfig.substring(1).startsWith(tmpDisLocName)){
	 				for(int j=0;j<locationNames.length;j++){
						if (locationNames[j].substring(2).equals(tmpDealLocName)){
							tmpLocCode=locationNames[j].substring(0,2);
							break;
						}
					}
	 				break;
	 			}	
			}
			// 匹配到“灯”时继续查找更具体的设备名
			for(int i=0;i<deviceNames.length;i++){
				if (tmpDeviceConfig.endsWith(deviceNames[i].substring(2))){
					tmpDevCode=deviceNames[i].substring(0,2);
					if(!deviceNames[i].substring(2).equals("灯")){
						break;
					}
				}
			}
		}else{
			return null;
		}

		if(tmpActionCode!=null&&tmpDevCode!=null&&tmpLocCode!=null){
			code="B41E00"+tmpLocCode+tmpDevCode+"01"+tmpActionCode+"07";
			code=code+getCheckSum(code);
			code=code.toUpperCase();
		}else{
			return null;
		}
		return code;
	}
	private String getDisLocationName(String dealLocationName) {
		String disLotionName;
		FileUtil locationNameFile=new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
		ArrayList<String> dealLocationNames=locationNameFile.readKeysfromSDFile();
		for(int i=0;i<dealLocationNames.size();i++){
			String tmpDealLocationName=dealLocationNames.get(i);
			if(dealLocationName.equals(tmpDealLocationName)){
				disLotionName=locationNameFile.readContentFromSDFile(tmpDealLocationName);
				if(disLotionName.split(",").length==3){
					disLotionName=disLotionName.split(",")[0];
				}
				return disLotionName;
			}
		}
		return null;
	}
	//寻找View
	private void findViews() {
		sceneGrid=(GridView) findViewById(R.id.scene_grid);
		sceneGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		searchlay=(RelativeLayout) findViewById(R.id.searchlay);
		searchIV=(ImageView) findViewById(R.id.searchIV);
		searchProTV=(TextView) findViewById(R.id.searchProTV);
		controllay=(LinearLayout) findViewById(R.id.controllay);
		weatherIndexTV=(TextView) findViewById(R.id.weatherIndexTV);
		windTV=(TextView) findViewById(R.id.windindexTV);
		regionTemTV=(TextView) findViewById(R.id.regionTemTV);
		revTemTV=(TextView) findViewById(R.id.temTV);
		dateTV=(TextView) findViewById(R.id.dateTV);
		weatherIconIV=(ImageView) findViewById(R.id.weatherIconIV);
		weatherIconsLay=(LinearLayout) findViewById(R.id.weatherIconlay);
	}
	private void initPopWindow() {
		LinearLayout sceneSetlay=(LinearLayout) getLayoutInflater().inflate(R.layout.dialog_scene_set, null);
		sceneNameTV=(TextView) sceneSetlay.findViewById(R.id.definesceneTV);
		RelativeLayout editScenelay=(RelativeLayout) sceneSetlay.findViewById(R.id.editlay);
		RelativeLayout deleteScenelay=(RelativeLayout) sceneSetlay.findViewById(R.id.deletelay);
		scenePopWindow=new PopupWindow(sceneSetlay,getResources().getDimensionPixelSize(R.dimen.scene_set_popwindow_width),getResources().getDimensionPixelSize(R.dimen.scene_set_popwindow_height));
		scenePopWindow.setBackgroundDrawable(new BitmapDrawable());
		scenePopWindow.setFocusable(true);
		scenePopWindow.setOutsideTouchable(true);
		scenePopWindow.setAnimationStyle(R.style.redifineloc_pop_anim_style);
		editScenelay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scenePopWindow.dismiss();
				Intent intent=new Intent();
				intent.putExtra("locName", "主页");
				intent.putExtra("pos", pos);
				intent.setClass(HomeActivity.this, SceneSetActivity.class);
				startActivityForResult(intent, sceneSetRequest);
			}
		});
		deleteScenelay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileUtil sceneConfigFile=new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
				String[] scenes=sceneConfigFile.readContentFromSDFile("主页").split(";");
				String config="";
				for(int i=0;i<scenes.length;i++){
					if(i!=pos){
						config+=scenes[i]+";";
					}
				}
				if(!config.equals("")){
					config=config.substring(0, config.length()-1);
				}
				sceneConfigFile.writeToUpdateKeyname("主页", "主页", config);
				setSceneGV();
				scenePopWindow.dismiss();
			}
		});
	}
	private void showPopWindowAtScreenCenter(View v) {
		scenePopWindow.showAtLocation(v, Gravity.NO_GRAVITY, screenWidth/2-scenePopWindow.getWidth()/2, screenHeight/2-scenePopWindow.getHeight()/2);
	}
	private String getSearchCode(){
		String searchCode="B41E00"+locationCodeQueue.poll()+"0001700007";
		if(searchCode.length()==18){
			searchCode=searchCode+getCheckSum(searchCode);
			searchCode=searchCode.toUpperCase();
			searchCode="\u0002"+searchCode+"\u0003";
		}else{
			searchCode=null;
		}
		return searchCode;
	}
	private String getCheckSum(String code){
		int checkSum=0;
		for(int i=0;i<code.length();i+=2){
			checkSum+=Integer.parseInt(code.substring(i,i+2),16);
		}
		String checkString= Integer.toString(0x1000000-checkSum,16);
		return checkString.substring(checkString.length()-2);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(devSearchReceiver);
		if(HomeActivityGroup.searchMode){
			locationCodeQueue.clear();
		}
		
		Log.d("SmartHome","HomeActivityDestroyed...");
		super.onDestroy();
	}
	class SendSearchCodeThread extends Thread{
		private int process=0;
		private Handler myHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if(process<=100){
					searchProTV.setText(process+"%");
				}
				super.handleMessage(msg);
			}
			
		};
		public void run() {
			String code;
			client.SendMsg("\u00028700000000000402076C\u0003");
			while((code=getSearchCode())!=null){
				process++;
				client.SendMsg(code);
				myHandler.sendEmptyMessage(0);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			android.os.Message msg=new android.os.Message();
			msg.what=DEVICE_SEARCH_OVER;
			handler.sendMessage(msg);
			super.run();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==weaTherSetRequest&&resultCode==weatherSetResponse){
			boolean isCityChanged=data.getBooleanExtra("isCityChanged", true);
			if(isCityChanged){
				conWeatherServer();
			}
		}else if(requestCode==sceneSetRequest&&resultCode==sceneSetResponse){
			setSceneGV();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void conWeatherServer() {
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
		String cityName=preferences.getString("cityName", "福州");
		String cityId=getCityId(cityName);
		String url=getUrl(cityId);
		jsonUtil.connServerForResult(url);
	}
	private String getUrl(String cityId) {
		return weatherUrl+cityId+".html";
	}
	private String getCityId(String cityName) {
		String[] cityNames=getResources().getStringArray(R.array.city_weather_Name);
		String[] cityIds=getResources().getStringArray(R.array.city_weather_Id);
		for(int i=0;i<cityNames.length;i++){
			if(cityName.equals(cityNames[i])){
				return cityIds[i];
			}
		}
		return null;
	}
	class DevSearchReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.telbevex.newsmarthome.mp.devSearchAction")){
				if(HomeActivityGroup.searchMode){
					playSearchAnimation();
					String[] s=getResources().getStringArray(R.array.location_name);
					locationCodeQueue.clear();
					for(int i=0;i<s.length;i++){
						locationCodeQueue.add(s[i].substring(0, 2));
					}
					searchProTV.setText("0%");
					new SendSearchCodeThread().start();
				}
			}
		}
		
	}
	private void initWeatherHandler() {
		weatherHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				try {
					String result=jsonUtil.getResult();
					jsonUtil.setJsonObject(new JSONObject(result).getJSONObject("weatherinfo"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String weather=jsonUtil.getParseData("weather1");
				weatherIndexTV.setText(weather);
				String wind=jsonUtil.getParseData("wind1");
				windTV.setText(wind);
				
				String city=jsonUtil.getParseData("city");
				String tempRange=jsonUtil.getParseData("temp1");
				regionTemTV.setText(city+" "+tempRange);
				
				int count = 0;   
			    int tem_p1=0,tem_p2=0;   
				Pattern p=Pattern.compile("-?\\d{1,2}");  
			    Matcher m=p.matcher(tempRange);   
			    while(m.find() && count < 2){   
			        count++;   
			        if(count==1){
			            tem_p1=Integer.parseInt(tempRange.substring(m.start(), m.end()));
			        }else if(count==2){
				        tem_p2=Integer.parseInt(tempRange.substring(m.start(), m.end())); 
			        }
			    }  
				int tem=(tem_p1+tem_p2)/2;
				revTemTV.setText(tem+"°");
				SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
				Editor editor=preferences.edit();
				editor.putString("weatherIndex", weather);
				editor.putString("wind",wind);
				editor.putString("regionTem", city+" "+tempRange);
				editor.putString("revTem", tem+"°");
				if(weather.contains("雷")){
					weatherIconIV.setImageResource(R.drawable.weather4);
					editor.putString("weatherIcon", "4");
				}else if(weather.contains("雪")){
					weatherIconIV.setImageResource(R.drawable.weather5);
					editor.putString("weatherIcon", "5");
				}else if(weather.contains("雨")){
					weatherIconIV.setImageResource(R.drawable.weather3);
					editor.putString("weatherIcon", "3");
				}else if(weather.contains("多云")){
					weatherIconIV.setImageResource(R.drawable.weather2);
					editor.putString("weatherIcon", "2");
				}else{
					weatherIconIV.setImageResource(R.drawable.weather1);
					editor.putString("weatherIcon", "1");
				}
				editor.commit();
				super.handleMessage(msg);
			}
			
		};
	}
}
