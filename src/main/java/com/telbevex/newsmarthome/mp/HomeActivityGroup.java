/*
 * Hosts the smart-home main screen: a single activity group that embeds one child activity at a
 * time in a container, with a row of location tabs, a slide-out page menu and a voice button
 * around it. At startup it seeds the per-user text files (location names, scene config, device
 * lists), then builds the views, registers a broadcast receiver, binds MainService and shows the
 * home page. Tab clicks, menu items and broadcasts all route through switchActivity, which swaps
 * the embedded child. Spoken commands are matched against the location and device files, turned
 * into a hex frame with a checksum and sent over the shared HomeActivity.client connection.
 * Connection attempts run through ConnectDelayThread, which tries the inner address first, then
 * falls back to the domain address and records the timeout for connectTip.
 */
package com.telbevex.newsmarthome.mp;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevex.newsmarthome.entity.ExitApplication;
import com.telbevex.newsmarthome.entity.HorizontalOpenOrCloseThread;
import com.telbevex.newsmarthome.entity.UnderlineEditText;
import com.telbevex.newsmarthome.entity.VoiceBackPlayer;
import com.telbevex.newsmarthome.entity.VoiceData;
import com.telbevex.newsmarthome.entity.VoiceDataUpload;
import com.telbevex.newsmarthome.entity.VoiceRecognize;
import com.telbevex.newsmarthome.util.Const;
import com.telbevex.newsmarthome.util.DensityUtil;
import com.telbevex.newsmarthome.util.FileUtil;
import com.dnake.av;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends ActivityGroup so that each page's window can be embedded through getLocalActivityManager
 * inside the Container layout instead of being launched full screen.
 */
public class HomeActivityGroup extends ActivityGroup {
	/**
	 * Key of the embedded page: -1 before the first switch, 1 for the region page, otherwise the
	 * layout or view id that was passed to switchActivity.
	 */
	private int currentActivityId = -1;
	private LinearLayout container;
	private LinearLayout loccontainlay;
	private LinearLayout pageSelectlay;
	private LinearLayout locLay;
	private RelativeLayout voiceLay;
	/**
	 * One map per valid row of locationNames.txt with keys locName, icon1 and icon2; index i
	 * matches the i-th child of loccontainlay, which resetLocStyle and the tab click handlers rely
	 * on.
	 */
	private List<Map<String, Object>> locList = new ArrayList<Map<String, Object>>();
	private ImageView moveIV;
	private ImageView pageSelectIV;
	/**
	 * True until a location tab is first clicked; it decides whether the highlight slides from x =
	 * 0 and gets its background at the end of the animation. It is set back to true when the user
	 * leaves the region pages.
	 */
	private Boolean FirstClickloc = true;
	private Context context;
	private int screenWidth;
	private int screenHeight;
	private String ReginChangeAction = "com.telbevex.newsmarthome.mp.ReginChangeAction";
	/**
	 * Tracks whether the page menu is slid out; each toggle sets it to match the open (1) or close
	 * (0) action it starts.
	 */
	private boolean isPageSelectOpened = false;
	private ImageView voiceIV;
	/**
	 * Index of the tab the highlight rests on, used as the start point of the next slide.
	 */
	private int currentLocPos;
	public static VoiceRecognize voiceRecognize;
	/**
	 * Holds the text of the current recognition session; onEnd reads it and then clears it.
	 */
	private String temText = "";
	private VoiceBackPlayer voiceBackPlayer;
	public static final String ClientComandAction = "com.telbevex.newsmarthome.mp.clientComandAction";
	public static final String LocConmandAction = "com.telbevex.newsmarthome.mp.LocResumeAction";
	public static final String ActivityChangeAction= "com.telbevex.newsmarthome.mp.ActivitychangeAction";
	public static final String UserCallInAction = "com.telbevex.newsmarthome.mp.DoorCallInAction";
	public static final String DevSearchAction = "com.telbevex.newsmarthome.mp.devSearchAction";
	/**
	 * The result codes pair with the request codes below; onActivityResult acts only when both
	 * match.
	 */
	final static int NETSET_RESULT_CODE = 3;
	final static int NETCONFIG_RESULT_CODE = 4;
	private final int NETSET_REQUEST_CODE = 1;
	private final int NETCONFIG_REQUEST_CODE = 2;
	private PopupWindow redifineLocPop;
	private LinearLayout redifineLoclay;
	private String[] locIcons;
	private Spinner locPicsSP;
	private TextView defineNameTV;
	private UnderlineEditText locNameUnEditText;
	private TextView redifineEnsureTV;
	private TextView redifineCancelTV;
	private ReceiverManager receiverManager;
	/**
	 * Set to false at the start of every ConnectDelayThread run and to true when the final
	 * (domain) wait ends; connectTip reads it to choose between a "trying" message and a failure
	 * message.
	 */
	public static boolean tryConnectTimeOver = false;
	/**
	 * 1 while the inner address is in use, 2 for the domain address; ConnectDelayThread compares
	 * it to the mode it started with to know whether it has been superseded.
	 */
	public static int connectMode;
	/**
	 * Holds at most one entry, under the key "thread": the latest ConnectDelayThread, so a new
	 * attempt can mark the old one as stale.
	 */
	private HashMap<String,ConnectDelayThread> conMap = new HashMap<String,ConnectDelayThread>();
	private Intent serviceIntent = null;
	private MainService mService = null;
	private NotificationManager nm = null;
	private PowerManager pm = null;
	private PowerManager.WakeLock wLock = null;
	private KeyguardManager km = null;
	private KeyguardManager.KeyguardLock kLock = null;
	/**
	 * Filled by an ActivityChangeAction broadcast for the special device page and cleared by
	 * switchActivity once copied into the intent, so the values are passed only once.
	 */
	private String specDevName = null;
	private String specDevState = null;
	private AlertDialog exitAlertDialog = null;
	private AlertDialog searchAlertDialog = null;
	
	/**
	 * Only ever set to true in this class, by deviceSearch.
	 */
	public static boolean searchMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_group);  
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);  
        // Registering here lets ExitApplication.exit() close this activity along with the others.
        ExitApplication.getInstance().addActivity(this);

        // The files must exist before initActivity, because initloclay reads locationNames.txt to
        // build the tabs.
        initFiles();
        initActivity();
	}
	
/**
 *  文件初始化 
 */
	private void initFiles() {
		//初始化区域文件
		FileUtil rnFileUtil = new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
		// A null "count" entry is taken to mean the file has not been set up, so the defaults are
		// written; an existing file is left as it is.
		String rcount = rnFileUtil.readContentFromSDFile("count");
		if (rcount==null) {
			// Each value is "display name,icon1,icon2". The key stays fixed while the display name
			// may be renamed, as the fourth row shows with key 浴室 and name 洗浴室. The keys are what
			// sendAction and getLocationCode match against the location_name array.
			rnFileUtil.writeToSDFile("客厅","客厅,a1,b1");
			rnFileUtil.writeToSDFile("主卧","主卧,a2,b2");
			rnFileUtil.writeToSDFile("书房","书房,a3,b3");
			rnFileUtil.writeToSDFile("浴室","洗浴室,a4,b4");
			rnFileUtil.writeToSDFile("厨房","厨房,a5,b5");
			rnFileUtil.writeToSDFile("走廊","走廊,a34,b34");
		}
		
		//初始化locSceneConfig.txt文本操作
		FileUtil locsceFileUtil = new FileUtil(AppOpenActivity.UserName,"locSceneConfig.txt");
		String lcount = locsceFileUtil.readContentFromSDFile("count");
		if (lcount==null) {
			// One key holding semicolon-separated "name,id" pairs.
			locsceFileUtil.writeToSDFile("主页", "情景一,s4;情景二,s8;情景三,s2");					
		}
		
		//初始化devsConfig.txt文本操作
		FileUtil dcFileUtil = new FileUtil(AppOpenActivity.UserName,"devsConfig.txt");
		String dcount = dcFileUtil.readContentFromSDFile("count");
		if (dcount==null) {
			// Device lists are keyed by location key, not display name; analyze reads them by key.
			dcFileUtil.writeToSDFile("客厅", "光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐");
			dcFileUtil.writeToSDFile("主卧", "光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐");
			dcFileUtil.writeToSDFile("书房", "光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐");
			dcFileUtil.writeToSDFile("浴室", "光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐");
			dcFileUtil.writeToSDFile("厨房", "光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐");
			dcFileUtil.writeToSDFile("走廊", "光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐");
		}
	}
	
/**
 *  页面初始化 
 */
	private void initActivity() {
		
		// The screen size sets the container width, the tab size and the popup position.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		context = getApplicationContext();
		nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);		
		
		// findViews must run before initloclay, initPopupWindow, initPageSelectLay and
		// initRedifinelay, since they all use the views and popup it creates.
		initReceiver();
		findViews();
		initloclay();
		initPopupWindow();
		initPageSelectLay();
		// 初始化自定义区域名及图标预览布局设置
		initRedifinelay();
		setListeners();
		initRecognizerDialog(); // 初始化语音对话框
        initVoicePlayer(); // 初始化语音播放器
        initExitDialog();
        initSearchDialog();
                
        // 绑定MainService
        serviceIntent = new Intent(this,MainService.class);
		// After binding, the home page is shown first, so currentActivityId becomes R.id.homelay.
		bindService();
        
		switchActivity(R.id.homelay);
	}
	
	private void initSearchDialog() {
		AlertDialog.Builder searchBuilder = new AlertDialog.Builder(this);
		searchBuilder.setMessage("搜索将重置相关数据！").setTitle("提示")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming a search runs deviceSearch only while the shared client is connected;
				// otherwise the user gets a connection status tip.
				if(HomeActivity.client.isConnect()){					
		        	deviceSearch();
		        }else{
		        	connectTip();
		        }				
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {			
			}
		});
		
		searchAlertDialog = searchBuilder.create();
	}

	private void initExitDialog() {
		AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
		exitBuilder.setMessage("退出程序(后台运行)").setTitle("提示")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Before closing, a persistent notification is posted so the app can be reopened
				// from the status bar, then the dialog is dismissed and ExitApplication closes
				// every registered activity.
				notifyApplication();
				av.stopDecoder();
				exitAlertDialog.dismiss();
				ExitApplication.getInstance().exit();									
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		exitAlertDialog = exitBuilder.create();
	}
	
	private void initScreenState() {
		pm = (PowerManager) getSystemService(POWER_SERVICE);
		wLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenOn");
		wLock.setReferenceCounted(true);
		wLock.acquire();		
		km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		kLock = km.newKeyguardLock("Unlock");
		kLock.disableKeyguard();
	}

	private void bindService() {
		// The action is set on the intent before binding; the same serviceIntent is later used for
		// startService and stopService.
		serviceIntent.setAction("com.android.ams.MainServiceBinderAction");
		this.bindService(serviceIntent, sConnection, BIND_AUTO_CREATE);
	}
	private ServiceConnection sConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service != null) {
				// The binder is cast to MainService.ServiceBinder to get the service instance.
				mService = ((MainService.ServiceBinder) service).getService();
			}
			// If the service reports it is not running, it is also started, so it lives on beyond
			// this binding.
			if (!mService.getServiceState()) {
				startService(serviceIntent);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

	};	
	
	private void initRedifinelay() {
		// Spinner positions follow locIcons order, so a selected position maps straight back to an
		// icon name and a name back to a position.
		locIcons = getResources().getStringArray(R.array.loc_picnames);
		SetSpinner(locPicsSP, locIcons);
		redifineEnsureTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty new name is rejected with a toast and the popup stays open.
				if(!locNameUnEditText.getEditableText().toString().equals("")){
					redifineLoc(defineNameTV.getText().toString());
					redifineLocPop.dismiss();
				}else{
					Toast.makeText(context, "请输入名称", 2000).show();
				}
			}
			
			// Finds the first key whose display name equals definedName, rewrites that row with
			// the new name and icons, and renames the locSceneConfig entry. That entry is keyed by
			// display name, so it moves from the old name to the new one. If no row matches,
			// nothing is written.
			private void redifineLoc(String definedName){
				FileUtil rnFileUtil = new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
				FileUtil lsFileUtil = new FileUtil(AppOpenActivity.UserName,"locSceneConfig.txt");
				String key = null;
				ArrayList<String> list = rnFileUtil.readKeysfromSDFile();
				String[] values = null;
				for(int i = 0;i < list.size();i++){
					values = rnFileUtil.readContentFromSDFile(list.get(i)).split(",");
					if(values[0].equals(definedName)){
						key = list.get(i);
						break;
					}
				}
				
				if(key != null){
					String icon1Name = locIcons[locPicsSP.getSelectedItemPosition()];
					// The pressed icon is icon1 with its first letter replaced by "b": an icon
					// named a3 gives b3.
					String icon2Name = "b"+icon1Name.substring(1);
					rnFileUtil.writeToUpdateKeyname(key, key, locNameUnEditText.getEditableText().toString()+","+icon1Name+","+icon2Name);
					lsFileUtil.writeToUpdateKeyname(definedName, locNameUnEditText.getEditableText().toString(), lsFileUtil.readContentFromSDFile(definedName));
					
					// The tabs are rebuilt so the new name and icon show at once.
					initloclay();				
				}								
			}
		});
		redifineCancelTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				redifineLocPop.dismiss();
			}
		});
	}

	/**
	 * 为下拉列表设置适配器
	 * @param spinner:目标下拉列表
	 */
	private void SetSpinner(Spinner spinner,String[] pics) {
		// Builds one row per name with the drawable id looked up by name in this package;
		// getIdentifier gives 0 for a name it cannot find.
		Resources res = this.getResources();
		List<Map<String,Object>> listems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < pics.length; i++) {			
			Map<String,Object> lisitem = new HashMap<String, Object>();
			lisitem.put("image", res.getIdentifier(pics[i], "drawable", getPackageName()));
			listems.add(lisitem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this,
				listems, R.layout.spinner_item, new String[]{"image"},new int[]{R.id.spinner_image});
		spinner.setAdapter(simpleAdapter);
	}
	
/**
 *  Activity广播监听器初始化 
 */	
	private void initReceiver() {
		// 初始化布局自适应监听广播
				receiverManager = new ReceiverManager();
				IntentFilter receiverManagerFilter = new IntentFilter();
				receiverManagerFilter.addAction(ActivityChangeAction);
				receiverManagerFilter.addAction(LocConmandAction);
				receiverManagerFilter.addAction(ClientComandAction);
				receiverManagerFilter.addAction(UserCallInAction);
				receiverManagerFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				registerReceiver(receiverManager, receiverManagerFilter);
				
		Intent intent = new Intent();
		intent.setClass(this, TimeService.class);
		// TimeService is started (not bound) on each initReceiver call.
		startService(intent);
	}
	
/**
 *  自定义语音播放器初始化 
 */
	private void initVoicePlayer() {
		voiceBackPlayer = new VoiceBackPlayer(Const.Voice_Appid, this);		
	}
		
	
/**
 *  自定义语音识别对话框初始化 
 */
	private void initRecognizerDialog() {
		voiceRecognize = new VoiceRecognize(Const.Voice_Appid, this, 5000);
		RecognizerDialogListener recognizerListener = new RecognizerDialogListener() {
			
			@Override
			public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
				for (int i = 0; i < results.size(); i++) {
					// Each callback overwrites temText with the first result's text, so only the
					// latest text is kept.
					temText = results.get(0).text;					
				}
			}
			
			@Override
			public void onEnd(SpeechError error) {
				// Only a session with no error is shown, logged and parsed; temText is cleared
				// afterwards so the next session starts empty.
				if (error==null) {
					Toast.makeText(HomeActivityGroup.this, temText, 2000).show();
					Log.d("SmartHome", temText);
					analyze(temText);
					temText = "";										
				}
			}		
		};
		
		voiceRecognize.setSampleRate(SpeechConfig.RATE.rate16k);
		voiceRecognize.setListener(recognizerListener);
		// 在SharedPref中读取语法ID
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// An empty grammarID means no grammar has been stored yet: the ABNF file is written, read
		// back and uploaded. Otherwise the stored ID is passed to the recognizer.
		String grammarID = sp.getString("grammarID", "");
		// 如果不存在上传语法并设置语法ID
		if (grammarID.equals("")) {
			// 语法文件写入SD卡
			VoiceData vd = new VoiceData(this);
			vd.writeAbnfFile();
			// 读取语法文件
			String data = vd.readAbnfFile();
			// 上传语法
			VoiceDataUpload vDataUpload = new VoiceDataUpload(this);
			vDataUpload.dataUpload(VoiceDataUpload.GRAMAR_ABNF_DATA, data);
		} else { // 否则设置语法ID
			voiceRecognize.set_Identify_Categories(Const.grammar_recognition,
					null, grammarID);
		}
	}
	
	
/**
 *  语音命令解析
 * @param msg
 */
	private void analyze(String msg) {
		// Finds the longest location display name in the message, then the longest device name in
		// that location's device list, then the first action word. For "打开客厅灯带", 客厅 is the
		// location, both 灯 and 灯带 match but 灯带 is longer, and 开 is the action. Each missing part
		// stops with a spoken message instead of sending.
		FileUtil rnFileUtil = new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
		ArrayList<String> locationNameList = rnFileUtil.readKeysfromSDFile();
		ArrayList<String> locationNameMapList = new ArrayList<String>();
		String locationName = null;
		String deviceName = null;
		String locationName_key = null;
		
		for (int i = 0; i < locationNameList.size(); i++) {
			// Display names are collected in the same order as keys, so index i links a matched
			// name back to its key.
			locationNameMapList.add(rnFileUtil.readContentFromSDFile(locationNameList.get(i)).split(",")[0]);
		}
		
		FileUtil dcFileUtil = new FileUtil(AppOpenActivity.UserName,"devsConfig.txt");
		
		for (int i = 0; i < locationNameMapList.size(); i++) {
			// 名字相互包含时取最长的
			if(msg.contains(locationNameMapList.get(i)) && (locationName == null || locationNameMapList.get(i).length() > locationName.length())){
				locationName = locationNameMapList.get(i);
				locationName_key = locationNameList.get(i);
			}
		}
		if(locationName == null){
			voiceBackPlayer.playVoice("未找到设备!");
		}else{
			// The device list is read by key, as devsConfig.txt is keyed that way.
			String[] tmpDevices = dcFileUtil.readContentFromSDFile(locationName_key).split(",");
			for (int i = 0; i < tmpDevices.length; i++) {
				if(msg.contains(tmpDevices[i]) && (deviceName == null || tmpDevices[i].length() > deviceName.length())) deviceName = tmpDevices[i];
			}
			if(deviceName == null){
				voiceBackPlayer.playVoice("未找到设备!");
			}else{
				String action;
				// The checks run in the order 开, 关, 停, so a message containing both 开 and 关 is
				// taken as 开.
				if(msg.contains("开")) action = "开";
				else if(msg.contains("关")) action ="关";
				else if(msg.contains("停")) action = "停";
				else{
					voiceBackPlayer.playVoice("未输入指令!");
					return;
				}
				sendAction(locationName_key,deviceName,action);
			}
		}
	}
	
	/**
	 * Maps the location key and device name to two-character codes taken from the start of entries
	 * in the location_name and device_name arrays, builds the frame and sends it if the client is
	 * connected. If any code is missing, nothing is sent and nothing is spoken.
	 */
	private void sendAction(String locationName_key, String deviceName,
			String action) {
		String locationCode = null;
		String deviceCode = null;
		String ActionCode = null;
		String[] locationCodes = getResources().getStringArray(R.array.location_name);
		String[] deviceCodes = getResources().getStringArray(R.array.device_name);
		for (int i = 0; i < locationCodes.length; i++) {
			// The length check asks that the entry be exactly two code characters followed by the
			// key, so a longer entry that only ends with the key is skipped.
			if(locationCodes[i].endsWith(locationName_key) && 
					(locationCodes[i].length()-2 == locationName_key.length())){
				locationCode = locationCodes[i].substring(0, 2);
				break;			
			}
		}
		
		for (int i = 0; i < deviceCodes.length; i++) {
			// Device entries are matched on the ending alone, and the first entry that ends with
			// the name is used.
			if(deviceCodes[i].endsWith(deviceName)){
				deviceCode = deviceCodes[i].substring(0, 2);
				break;
			}
		}
		
		if(action.equals("开")) ActionCode = "0100";
		else if(action.equals("关")) ActionCode = "0200";
		else if(action.equals("停")) ActionCode = "A500";
		
		if(locationCode !=null && deviceCode!=null && ActionCode!=null){
			// The frame is the fixed prefix, location code, device code, "01", the action code and
			// "07"; the checksum is added last and the whole string is uppercased. It is sent
			// between character 2 (STX) and character 3 (ETX).
			String deviceBTCode = "B41E00" + locationCode + deviceCode + "01" +ActionCode + "07";
			deviceBTCode = deviceBTCode + getCheckSum(deviceBTCode);
			deviceBTCode = deviceBTCode.toUpperCase();
			if(HomeActivity.client.isConnect()){
				HomeActivity.client.SendMsg((char) 2 + deviceBTCode + (char) 3);
				voiceBackPlayer.playVoice("指令已执行!");
			}else{
				voiceBackPlayer.playVoice("未和服务器建立连接！");
			}
		}				
	}		
	
	/**
	 * Reads the string as pairs of hex digits, adds them up, subtracts the sum from 0x1000000 and
	 * keeps the last two hex digits, which is the low byte of the negated sum. For "B41E", 0xB4 +
	 * 0x1E = 0xD2, 0x1000000 - 0xD2 = 0xFFFF2E, giving "2e"; then 0xD2 + 0x2E = 0x100, so every
	 * byte plus the checksum adds to zero mod 256. The input must have an even length.
	 */
	private String getCheckSum(String code) {
		int checkSum = 0;
		for(int i = 0;i < code.length();i=i+2){
			checkSum = checkSum + Integer.parseInt(code.substring(i, i+2),16);
		}
		String temp = Integer.toString(0x1000000 - checkSum, 16);
		return temp.substring(temp.length()-2);
	}

	/**
	 * Each menu row turns green on ACTION_DOWN. On ACTION_UP it clears the colour, acts, and
	 * slides the menu shut by the same 110 dp distance that opens it.
	 */
	private void initPageSelectLay() {
		final RelativeLayout homeRel = (RelativeLayout) pageSelectlay.findViewById(R.id.homelay);
		final RelativeLayout saveGuardRel = (RelativeLayout) pageSelectlay.findViewById(R.id.saveGuardLay);
		final RelativeLayout timerRel = (RelativeLayout) pageSelectlay.findViewById(R.id.timerLay);
		final RelativeLayout energyEfficiencyRel = (RelativeLayout) pageSelectlay.findViewById(R.id.energyEfficiencyLay);
		final RelativeLayout shareRel = (RelativeLayout) pageSelectlay.findViewById(R.id.shareLay);
		final RelativeLayout configurationRel = (RelativeLayout) pageSelectlay.findViewById(R.id.configurationLay);
		final RelativeLayout netsetRel = (RelativeLayout) pageSelectlay.findViewById(R.id.setLay);
		final RelativeLayout accountRel = (RelativeLayout) pageSelectlay.findViewById(R.id.accountLay);
		final RelativeLayout helpRel = (RelativeLayout) pageSelectlay.findViewById(R.id.helpLay);
		homeRel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					homeRel.setBackgroundColor(Color.rgb(76, 232, 0));
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					homeRel.setBackgroundColor(Color.TRANSPARENT);
					// When leaving the region or special device page, the tab highlight is reset
					// and hidden and FirstClickloc is set to true, so the next tab click slides
					// again from x = 0.
					if(currentActivityId == 1 || currentActivityId ==  R.layout.special_device){
						resetLocStyle();
						FirstClickloc = true;						
						moveIV = (ImageView) findViewById(R.id.movebgIV);
						moveIV.setBackgroundDrawable(null);
						moveIV.setVisibility(View.GONE);	
					}
					
					switchActivity(R.id.homelay);
					HorizontalOpenOrCloseThread openOrCloseThread1 = new HorizontalOpenOrCloseThread(DensityUtil.dip2px(HomeActivityGroup.this, 110), pageSelectlay);
					// Action 0 closes the menu and action 1 opens it, matching the toggle in
					// setListeners.
					openOrCloseThread1.setAction(0);
					openOrCloseThread1.start();
					isPageSelectOpened = false;
					return true;
				}
				return false;
			}
		});
		
		saveGuardRel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					saveGuardRel.setBackgroundColor(Color.rgb(76, 232, 0));
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					saveGuardRel.setBackgroundColor(Color.TRANSPARENT);
					if(currentActivityId == 1 || currentActivityId ==  R.layout.special_device){
						resetLocStyle();
						FirstClickloc = true;
						moveIV = (ImageView) findViewById(R.id.movebgIV);
						moveIV.setBackgroundDrawable(null);
						moveIV.setVisibility(View.GONE);
					}
					switchActivity(R.id.saveGuardLay);
					HorizontalOpenOrCloseThread openOrCloseThread1 = new HorizontalOpenOrCloseThread(DensityUtil.dip2px(HomeActivityGroup.this, 110), pageSelectlay);
					openOrCloseThread1.setAction(0);
					openOrCloseThread1.start();
					isPageSelectOpened = false;
					
					return true;
				}
				return false;
			}
		});
		timerRel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					timerRel.setBackgroundColor(Color.rgb(76, 232, 0));
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					timerRel.setBackgroundColor(Color.TRANSPARENT);
					if(currentActivityId == 1 || currentActivityId ==  R.layout.special_device){
						resetLocStyle();
						FirstClickloc = true;
						moveIV = (ImageView) findViewById(R.id.movebgIV);
						moveIV.setBackgroundDrawable(null);
						moveIV.setVisibility(View.GONE);	
					}				
					switchActivity(R.id.timerLay);
					HorizontalOpenOrCloseThread openOrCloseThread1 = new HorizontalOpenOrCloseThread(DensityUtil.dip2px(HomeActivityGroup.this, 110), pageSelectlay);
					openOrCloseThread1.setAction(0);
					openOrCloseThread1.start();
					isPageSelectOpened = false;
					return true;
				}
				return false;
			}
		});
		energyEfficiencyRel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					energyEfficiencyRel.setBackgroundColor(Color.rgb(76, 232, 0));
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					energyEfficiencyRel.setBackgroundColor(Color.TRANSPARENT);
					if(currentActivityId == 1 || currentActivityId ==  R.layout.special_device){
						resetLocStyle();
						FirstClickloc = true;
						moveIV = (ImageView) findViewById(R.id.movebgIV);
						moveIV.setBackgroundDrawable(null);
						moveIV.setVisibility(View.GONE);	
					}				
					switchActivity(R.id.energyEfficiencyLay);
					HorizontalOpenOrCloseThread openOrCloseThread1 = new HorizontalOpenOrCloseThread(DensityUtil.dip2px(HomeActivityGroup.this, 110), pageSelectlay);
					openOrCloseThread1.setAction(0);
					openOrCloseThread1.start();
					isPageSelectOpened = false;
					return true;
				}
				return false;
			}
		});
		shareRel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					shareRel.setBackgroundColor(Color.rgb(76, 232, 0));
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					shareRel.setBackgroundColor(Color.TRANSPARENT);
					if(currentActivityId == 1 || currentActivityId ==  R.layout.special_device){
						resetLocStyle();
						FirstClickloc = true;
						moveIV = (ImageView) findViewById(R.id.movebgIV);
						moveIV.setBackgroundDrawable(null);
						moveIV.setVisibility(View.GONE);	
					}				
					switchActivity(R.id.shareLay);
					HorizontalOpenOrCloseThread openOrCloseThread1 = new HorizontalOpenOrCloseThread(DensityUtil.dip2px(HomeActivityGroup.this, 110), pageSelectlay);
					openOrCloseThread1.setAction(0);
					openOrCloseThread1.start();
					isPageSelectOpened = false;
					return true;
				}
				return false;
			}
		});
		
		configurationRel.setOnTouchListener(new OnTouchListener() {			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					configurationRel.setBackgroundColor(Color.rgb(76, 232, 0));
					return true;
				}else {
					// Non-short-circuit | evaluates both comparisons. ACTION_CANCEL only clears
					// the highlight and consumes the event, so a cancelled touch launches nothing.
					if(event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL){
						configurationRel.setBackgroundDrawable(null);
						if(event.getAction() == MotionEvent.ACTION_CANCEL) return true;
						// Started for a result: onActivityResult runs deviceSearch when
						// ConfigurationActivity returns NETCONFIG_RESULT_CODE.
						startActivityForResult(new Intent(HomeActivityGroup.this,ConfigurationActivity.class), NETCONFIG_REQUEST_CODE);
						HorizontalOpenOrCloseThread openOrCloseThread1 = new HorizontalOpenOrCloseThread(DensityUtil.dip2px(HomeActivityGroup.this, 110), pageSelectlay);
						openOrCloseThread1.setAction(0);
						openOrCloseThread1.start();
						isPageSelectOpened = false;
						return true;
					}					
				}			
				return false;
			}
		});
		netsetRel.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							netsetRel.setBackgroundColor(Color.rgb(76, 232, 0));
							return true;
						}else {
							if(event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL){
								netsetRel.setBackgroundDrawable(null);
								if(event.getAction() == MotionEvent.ACTION_CANCEL) return true;
								Intent net_intent = new Intent();
								// The current connectMode is passed so NetSetActivity can show it;
								// its result picks the next connection in onActivityResult.
								net_intent.setClass(HomeActivityGroup.this,NetSetActivity.class).putExtra("conCategory",connectMode);
								startActivityForResult(net_intent, NETSET_REQUEST_CODE);
								HorizontalOpenOrCloseThread openOrCloseThread1 = new HorizontalOpenOrCloseThread(DensityUtil.dip2px(HomeActivityGroup.this, 110), pageSelectlay);
								openOrCloseThread1.setAction(0);
								openOrCloseThread1.start();
								isPageSelectOpened = false;
								return true;
							}					
						}			
						return false;
					}
		});
		accountRel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					accountRel.setBackgroundColor(Color.rgb(76, 232, 0));
					return true;
				}else {
					if(event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL){
						accountRel.setBackgroundDrawable(null);		
						if(event.getAction() == MotionEvent.ACTION_CANCEL) return true;
						// Switching account restarts AppOpenActivity with isUserChange and
						// finishes this group, so onDestroy closes the client.
						startActivity(new Intent(HomeActivityGroup.this,AppOpenActivity.class).putExtra("isUserChange", true));
						HorizontalOpenOrCloseThread openOrCloseThread1 = new HorizontalOpenOrCloseThread(DensityUtil.dip2px(HomeActivityGroup.this, 110), pageSelectlay);
						openOrCloseThread1.setAction(0);
						openOrCloseThread1.start();
						isPageSelectOpened = false;
						finish();
						return true;
					}					
				}				
				return false;
			}
		});
		helpRel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					helpRel.setBackgroundColor(Color.rgb(76, 232, 0));
					return true;
				}else {
					if(event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL){
						helpRel.setBackgroundDrawable(null);
						if(event.getAction() == MotionEvent.ACTION_CANCEL) return true;
						// isFirstUse is stored as the string "true" before ShowModeActivity is
						// launched and this group is finished.
						String isFirstUse = "true";
						SharedPreferences mSharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(HomeActivityGroup.this);
						SharedPreferences.Editor editor = mSharedPreferences.edit();

						editor.putString("isFirstUse", isFirstUse);
						editor.commit();
						HorizontalOpenOrCloseThread openOrCloseThread1 = new HorizontalOpenOrCloseThread(DensityUtil.dip2px(HomeActivityGroup.this, 110), pageSelectlay);
						openOrCloseThread1.setAction(0);
						openOrCloseThread1.start();
						isPageSelectOpened = false;
						startActivity(new Intent(HomeActivityGroup.this,ShowModeActivity.class));
						finish();
						return true;
					}					
				}				
				return false;
			}
		});
	}

	private void initPopupWindow() {
		// Focusable and outside-touchable, together with the empty BitmapDrawable background set
		// in findViews, let a tap outside dismiss the popup.
		redifineLocPop.setFocusable(true);
		redifineLocPop.setOutsideTouchable(true);
		redifineLocPop.setAnimationStyle(R.style.redifineloc_pop_anim_style);
	}

	// 方法setListeners()负责注册事件监听器。
	private void setListeners() {
		// The menu toggles on ACTION_DOWN, not on release; the up or cancel event only restores
		// the button image.
		pageSelectIV.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					pageSelectIV.setImageResource(R.drawable.homefunc2);
					if(isPageSelectOpened){
						HorizontalOpenOrCloseThread openOrCloseThread1 = new HorizontalOpenOrCloseThread(DensityUtil.dip2px(HomeActivityGroup.this, 110), pageSelectlay);
						openOrCloseThread1.setAction(0);
						openOrCloseThread1.start();
						isPageSelectOpened = false;
					}else{					
						HorizontalOpenOrCloseThread openOrCloseThread1 = new HorizontalOpenOrCloseThread(DensityUtil.dip2px(HomeActivityGroup.this, 110), pageSelectlay);
						openOrCloseThread1.setAction(1);
						openOrCloseThread1.start();
						isPageSelectOpened = true;
					}
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL){
					pageSelectIV.setImageResource(R.drawable.homefunc1);
					return true;
				}			
				return false;
			}
		});		
		
		// The recognizer dialog opens when the finger lifts, after the pressed image is restored.
		voiceLay.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					voiceIV.setImageResource(R.drawable.talkback2);
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					voiceIV.setImageResource(R.drawable.talkback);
					voiceRecognize.showRecognizeDialog();
					return true;
				}				
				return false;
			}
		});
	}

	// 方法findViews()负责找出并设置布局中的控件
	private void findViews() {
		container = (LinearLayout) findViewById(R.id.Container);
		// The container is forced to the full screen width so embedded pages fill it.
		android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
		params.width = screenWidth;
		container.setLayoutParams(params);
		
		loccontainlay = (LinearLayout) findViewById(R.id.loccontainlay);
		locLay = (LinearLayout) findViewById(R.id.loclay);
		moveIV = (ImageView) findViewById(R.id.movebgIV);
		pageSelectIV = (ImageView) findViewById(R.id.homeFuncIV);			
		voiceIV = (ImageView) findViewById(R.id.voiceIV);
		voiceLay = (RelativeLayout) findViewById(R.id.voicelay);
		pageSelectlay = (LinearLayout) findViewById(R.id.menuLay);
		// The popup layout is inflated with no parent and its views are looked up inside it, not
		// in the activity.
		redifineLoclay = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.redifine_loc, null);
		locPicsSP = (Spinner) redifineLoclay.findViewById(R.id.locPicSP);
		locNameUnEditText = (UnderlineEditText) redifineLoclay.findViewById(R.id.renamelocationET);
		defineNameTV = (TextView) redifineLoclay.findViewById(R.id.definelocTV);
		redifineLocPop = new PopupWindow(redifineLoclay,
				getResources().getDimensionPixelSize(R.dimen.redifineLoc_popwindow_width),
				getResources().getDimensionPixelSize(R.dimen.redifineLoc_popwindow_height));
		redifineEnsureTV = (TextView) redifineLoclay.findViewById(R.id.redifine_ensureTV);
		redifineCancelTV = (TextView) redifineLoclay.findViewById(R.id.redifine_cancelTV);
		redifineLocPop.setBackgroundDrawable(new BitmapDrawable()); // 点击空白处时，隐藏掉pop窗口
	}
	
	/**
	 * Rebuilds the tab row from locationNames.txt: each tab is a fixed-size box holding a TextView
	 * with the name and icon1 above it. Five tabs fit across: with a 1080 px screen and 16 dp = 48
	 * px, widthPx = (1080 - 48) / 5 = 206. The highlight image gets the same size.
	 */
	private void initloclay() {
		initList();
		
		// 先清空loccontainlay
		loccontainlay.removeAllViews();
		
		int widthPx = (screenWidth - DensityUtil.dip2px(HomeActivityGroup.this, 16))/5;
		int heightPx = screenHeight/12;
		moveIV.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(widthPx,heightPx));
		for (int i = 0; i < locList.size(); i++) {
			final int pos = i;
			
			LinearLayout tmpLinearLayout = new LinearLayout(context);
			tmpLinearLayout.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(widthPx,heightPx));
			final TextView tmplocNameTV = new TextView(context);
			// Every tab TextView gets id 1, so resetLocStyle can find it with findViewById(1)
			// inside each child.
			tmplocNameTV.setId(1);
			tmplocNameTV.setWidth(widthPx);
			tmplocNameTV.setHeight(heightPx);
			tmplocNameTV.setGravity(Gravity.CENTER);
			tmplocNameTV.setText((String) locList.get(i).get("locName"));
			tmplocNameTV.setTextSize(10);
			tmplocNameTV.setTextColor(Color.rgb(0, 170, 232));
			tmplocNameTV.setPadding(0, 8, 0, 0);
			
			int iconId = getResources().getIdentifier((String) locList.get(i).get("icon1"), "drawable", getPackageName());
			Drawable tmpDrawable = getResources().getDrawable(iconId);
			// Icons are square, with each side one twentieth of the screen height.
			tmpDrawable.setBounds(0, 0, screenHeight/20, screenHeight/20);
			tmplocNameTV.setCompoundDrawables(null, tmpDrawable, null, null);
			tmplocNameTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 1.先还原所有区域的样式
					resetLocStyle();
					
					// 2.设置此次的点击特效
					tmplocNameTV.setTextColor(Color.rgb(0, 170, 232));
					int iconId = getResources().getIdentifier((String) locList.get(pos).get("icon2"), "drawable", getPackageName());
					Drawable tmpDrawable = getResources().getDrawable(iconId);
					tmpDrawable.setBounds(0, 0, screenHeight/20, screenHeight/20);
					tmplocNameTV.setCompoundDrawables(null, tmpDrawable, null, null);
					
					//3.设置移动背景
					if(FirstClickloc){//第一次点击区域
						// First click: the highlight slides from 0 to pos * widthPx and fillAfter
						// keeps it there; its background is shown only when the animation ends.
						// For pos = 2 and widthPx = 206 it stops at 412.
						TranslateAnimation location = new TranslateAnimation(0, pos*widthPx, 0, 0);
						AnimationListener animationListener = new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {	
							}
							@Override
							public void onAnimationRepeat(Animation animation) {	
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								moveIV.setBackgroundResource(R.drawable.bg_selectloc);
								moveIV.setVisibility(View.VISIBLE);
							}
						};
						location.setFillAfter(true);
						location.setAnimationListener(animationListener);
						moveIV.startAnimation(location);
						FirstClickloc = false;
						currentLocPos = pos;
						
					}else{//后面再点击区域
						// The view's real layout spot stays at 0, so each later slide must start
						// from the stored currentLocPos offset, not from the last end point. From
						// pos 2 to 0 it runs from 412 to 0 over 500 ms.
						TranslateAnimation location = new TranslateAnimation((currentLocPos)*widthPx, pos*widthPx, 0, 0);//相对于移动前的位置，所以很多时候用到上一个位置
						location.setFillAfter(true);
						location.setDuration(500);
						moveIV.startAnimation(location);
						currentLocPos = pos;
					}
					
					// 4.设定选择的区域
					resetLocationCodeAndKey();
					//5.查询选择区域当前所有设备状态
					sendCheckStateCode();
					
					// The region page is embedded only when not already shown; the
					// ReginChangeAction broadcast tells listeners that the selection changed.
					if(currentActivityId != 1)
					  switchActivity(1);
					
					Intent intent = new Intent();
					intent.setAction(ReginChangeAction);
					sendBroadcast(intent);
				}

				private void sendCheckStateCode() {
					// Builds the state query for the selected location with the same checksum and
					// STX/ETX wrapping as sendAction.
					String code = "B41E00" + RegionControlActivity.locationCode + "0001700007";
					code = code + getCheckSum(code);
					code = code.toUpperCase();
					HomeActivity.client.SendMsg((char) 2 + code + (char) 3);
				}
								
				public void resetLocationCodeAndKey() {
					RegionControlActivity.selectRegion = (String) locList.get(pos).get("locName");
					RegionControlActivity.selectRegionKey = getSelectReginKey(RegionControlActivity.selectRegion);
					RegionControlActivity.locationCode = getLocationCode(RegionControlActivity.selectRegionKey);
				}

				// Returns the key whose row starts with the given display name, or "" when none
				// matches.
				private String getSelectReginKey(String selectRegion) {
					FileUtil rnFileUtil = new FileUtil(
							AppOpenActivity.UserName,
							"locationNames.txt");
					String tmpKey = "";
					ArrayList<String> list = rnFileUtil.readKeysfromSDFile();
					for (int i = 0; i < list.size(); i++) {
						if (rnFileUtil
								.readContentFromSDFile(list.get(i))
								.split(",")[0].equals(selectRegion)) {
							tmpKey = list.get(i);
							break;
						}
					}

					return tmpKey;
				}

				// An empty key gives ""; otherwise the same exact two-character-prefix match as
				// sendAction is used.
				private String getLocationCode(String selectRegionKey) {
					String[] locationCodes = getResources().getStringArray(R.array.location_name);
					String locationCode = "";
					if (!selectRegionKey.equals("")) {
						for (int i = 0; i < locationCodes.length; i++) {
							if (locationCodes[i]
									.endsWith(selectRegionKey)
									&& (locationCodes[i].length() - 2 == selectRegionKey
											.length())) {
								locationCode = locationCodes[i].substring(0, 2);
								break;
							}
						}
					}
					return locationCode;
				}
		});
			tmplocNameTV.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// A long press fills the popup with the tab's name and selects the spinner
					// entry whose name equals the tab's icon1; if none matches, the spinner
					// selection is left as it is.
					defineNameTV.setText(tmplocNameTV.getText());
					String icon1Name = (String) locList.get(pos).get("icon1");
					for(int i = 0;i<locIcons.length;i++){
						if(locIcons[i].equals(icon1Name)){
							locPicsSP.setSelection(i);
							break;
						}
					}
					showPopWindowAtScreenCenter(v);		
					return true;
				}
				
				private void showPopWindowAtScreenCenter(View v) {
					// The popup's top-left corner is placed so that its centre sits at the screen
					// centre.
					redifineLocPop.showAtLocation(v, Gravity.NO_GRAVITY, screenWidth/2-redifineLocPop.getWidth()/2, screenHeight/2-redifineLocPop.getHeight()/2);
				}
			});
			tmpLinearLayout.addView(tmplocNameTV);
			loccontainlay.addView(tmpLinearLayout);
		}			
	}		

	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver, closes the shared client and sets HomeActivity.client to null,
		// then unbinds. A ConnectDelayThread that wakes later sees the null client and skips the
		// inner fallback.
		unregisterReceiver(receiverManager);
		HomeActivity.client.CloseConn(true);
		HomeActivity.client = null;
		unbindService(sConnection);
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflator = new MenuInflater(this);  		
        inflator.inflate(R.menu.menu, menu);  
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override    
	public boolean onOptionsItemSelected(MenuItem item) {    
	    switch (item.getItemId()) { 	    
	        case R.id.menu_search:                
	        	// Search is only started from the confirm dialog, which checks the connection
	        	// first.
	        	searchAlertDialog.show();          
	         break;
	        case R.id.menu_gramarUpdate:
	        	// Re-runs the same write, read and upload of the ABNF grammar that
	        	// initRecognizerDialog does when no grammar ID is stored.
	        	VoiceData vd = new VoiceData(this);
				vd.writeAbnfFile();
				//读取语法文件
				String data = vd.readAbnfFile();
				//上传语法
		        VoiceDataUpload vDataUpload = new VoiceDataUpload(this);
		        vDataUpload.dataUpload(VoiceDataUpload.GRAMAR_ABNF_DATA, data);
		     break;
	        case R.id.menu_quit:
	        	// Quitting clears the camera names, stops MainService and cancels the notification
	        	// under the same id (R.drawable.logo) that notifyApplication posts with, then
	        	// closes every activity.
	        	for (int i = 0; i < CameraActivity.cameraNames.length; i++) {
	        		CameraActivity.cameraNames[i] = null;
				}
	        	//停止service
	        	stopService(serviceIntent);
	        	//清除状态栏的Notification
	        	nm.cancel(R.drawable.logo);
	        	ExitApplication.getInstance().exit();
	        break;
	     default:   
	        break;    
	    }       
	        
	    return super.onOptionsItemSelected(item);    	
	}
	
	
/**
 * 重新搜索设备
 * 删除devsConfig.txt、locationNames.txt和locSceneConfig.txt三个文件，
 * 回到主页并发送DevSearchAction广播
 */	
	private void deviceSearch() {
		// Deletes the three config files; an IOException is only printed, and the rest still runs.
		// The tab highlight is cleared, the location bar hidden and the home page shown before
		// DevSearchAction is broadcast. The files are only reseeded by initFiles on a later
		// onCreate.
		if(HomeActivity.client.isConnect()){
			searchMode = true;
			FileUtil dcfFileUtil = new FileUtil(AppOpenActivity.UserName,"devsConfig.txt");
			FileUtil rnfFileUtil = new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
			FileUtil lscfFileUtil = new FileUtil(AppOpenActivity.UserName,"locSceneConfig.txt");
			try {
				dcfFileUtil.deleteFileInSDCard();
				rnfFileUtil.deleteFileInSDCard();
				lscfFileUtil.deleteFileInSDCard();
			} catch (IOException e) {			
				e.printStackTrace();
			}
						
			moveIV.setBackgroundDrawable(null);
			FirstClickloc = true;
			locLay.setVisibility(View.GONE);
			switchActivity(R.id.homelay);
			
			Intent intent = new Intent();
			intent.setAction(DevSearchAction);
			sendBroadcast(intent);
			
		}else{
			connectTip();
		}
	}
	
	/**
	 * Restores every tab to its icon1 image and the default colour. It relies on loccontainlay
	 * having exactly one child per locList entry, in the same order.
	 */
	private void resetLocStyle(){
		for(int j = 0;j<loccontainlay.getChildCount();j++){
			TextView tmpTV = (TextView) loccontainlay.getChildAt(j).findViewById(1);
			int iconId = getResources().getIdentifier((String) locList.get(j).get("icon1"), "drawable", getPackageName());
			Drawable tmpDrawable = getResources().getDrawable(iconId);
			tmpDrawable.setBounds(0, 0, screenHeight/20, screenHeight/20);
			tmpTV.setCompoundDrawables(null, tmpDrawable, null, null);
			tmpTV.setTextColor(Color.rgb(0, 170, 232));
		}
	}
	
	/**
	 * Reloads locList from locationNames.txt; rows that do not split into exactly three
	 * comma-separated parts are skipped, so tab positions follow only the valid rows.
	 */
	private void initList(){
		FileUtil rnFileUtil = new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
		locList.clear();
		HashMap<String, Object> item;
		ArrayList<String> list = rnFileUtil.readKeysfromSDFile();
		String[] values = null;
		for (int i = 0; i < list.size(); i++) {
			item = new HashMap<String, Object>();
			values = rnFileUtil.readContentFromSDFile(list.get(i)).split(",");
			if(values.length == 3){
				item.put("locName", values[0]);
				item.put("icon1", values[1]);
				item.put("icon2", values[2]);
				locList.add(item);
			}			
		}				
	}		
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == NETSET_REQUEST_CODE && resultCode == NETSET_RESULT_CODE){
			// conCategory 0 picks the address by Wi-Fi state, 1 forces the inner address and 2 the
			// domain address; other values do nothing.
			switch (data.getByteExtra("conCategory", (byte) 0)) {
			case 0:
				clientConnect();
				break;
			case 1:
				conInnerIP();
				break;
			case 2:
				conDomainIP();
				break;
			default:
				break;
			}
		}else if(requestCode == NETCONFIG_REQUEST_CODE && resultCode == NETCONFIG_RESULT_CODE){
			deviceSearch();
		}
		
	}
	

/**
 *  窗口切换 
 * @param id
 */
	private void switchActivity(int id) {
		// Maps an id to a child activity; an id with no case, such as -1, leaves the current page
		// as it is. If any camera name is set, one cleanup broadcast is sent and the UI thread
		// sleeps 500 ms before the switch. The child always starts under the id "subActivity" with
		// FLAG_ACTIVITY_CLEAR_TOP, and its decor view replaces the container's content.
		Intent intent = null;
		switch (id) {
		case 1:
			intent = new Intent(this, RegionControlActivity.class);
			break;
		case R.layout.special_device:
			intent = new Intent(this, SpecialDevActivity.class);
			if(specDevName!=null){
				intent.putExtra("devName", specDevName);
				intent.putExtra("devState", specDevState);
				// The special device extras are passed once and then cleared, so a later switch to
				// that page carries none unless a new broadcast sets them.
				this.specDevName = null;
				this.specDevState = null;
			}
			break;
		case R.id.homelay:
			intent = new Intent(this, HomeActivity.class);
			break;
		case R.id.saveGuardLay:
			intent = new Intent(this, SecurityActivityGroup.class);
			break;
		case R.id.timerLay:
			intent = new Intent(this, TimerActivity.class);
			break;
		case R.id.energyEfficiencyLay:
			intent = new Intent(this, EnergyEfficiencyActivity.class);
			break;
		case R.id.shareLay:
			intent = new Intent(this, ShareActivity.class);
			break;
		case R.id.timerAddlay:
			intent = new Intent(this, TimerSetActivity.class);
			break;

		}
		if (intent == null)
			return;
		
		for (int i = 0; i < CameraActivity.cameraNames.length; i++) {
			if (CameraActivity.cameraNames[i] != null) {				
				sendBroadcast(new Intent("com.telbevex.newsmarthome.mp.CameraCleanUpAction"));
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}		
				break;
			}
		}
		
		currentActivityId = id;
		container.removeAllViews();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window subActivity = getLocalActivityManager().startActivity("subActivity", intent);
		container.addView(subActivity.getDecorView(),ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);	
	}
	

/**
 * 客户端连接，通过wifi状态来判断：
 * wifi正在打开或已打开时连接内网，否则连接域名
 */
	
    private void clientConnect() {
    	WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
    	int wifiState = wifiManager.getWifiState();
    	// Wi-Fi that is enabling or enabled picks the inner address; any other state picks the
    	// domain address.
    	if (wifiState != WifiManager.WIFI_STATE_ENABLING && wifiState != WifiManager.WIFI_STATE_ENABLED) {
    		conDomainIP();
    	} else {
    		conInnerIP();
    	}
    }
    
/**
 * 连接外网IP， 首先从文件中读出域名ip和域名端口，如果没有对应的数据，从SharePref中读出，
 * 如果都没有提供默认的域名相关信息。
 */
    private synchronized void conDomainIP() {		
	    String domainName = null;
	    String domainPort = null;
	  //连接外网服务器
		SharedPreferences mSharedPref = PreferenceManager
				.getDefaultSharedPreferences(HomeActivityGroup.this);
		
		FileUtil netSetFile = new FileUtil(AppOpenActivity.UserName,"netSet.txt");
		domainName = netSetFile.readContentFromSDFile("domainName_setting");
		domainPort = netSetFile.readContentFromSDFile("domainPort_setting");
		if(domainName == null || domainPort == null ){
			HomeActivity.client.setServerAddr(mSharedPref.getString("domainName_setting", "server.example"), 
				    Integer.parseInt(mSharedPref.getString("domainPort_setting", "8003")));
		}else{
			    HomeActivity.client.setServerAddr(domainName, Integer.parseInt(domainPort));
		}
		
		// connectMode is set before the thread starts, because the thread reads it at the start of
		// run.
		connectMode = 2;
		if(conMap.size() > 0){
			// The previous thread's mode is set to -1, so when its wait ends it no longer equals
			// connectMode and it neither falls back nor sets the timeout flag.
			conMap.get("thread").mode = -1;
			conMap.clear();
		}
		ConnectDelayThread conDelayThread = new ConnectDelayThread();
		conMap.put("thread", conDelayThread);
		conDelayThread.start();
      }

/**
 * 连接内网IP， 首先从文件中读出内网ip和内网端口，如果没有对应的数据，从SharePref中读出，
 * 如果都没有提供默认的内网相关信息。
 */
      private synchronized void conInnerIP() {		
			// Same order as conDomainIP: netSet.txt first, then preferences with built-in
			// defaults, then a new ConnectDelayThread that supersedes any running one.
			String innerIP = null;
		    String innerPort = null;
		    //直接连接内网服务器
			SharedPreferences mSharedPref = PreferenceManager
					.getDefaultSharedPreferences(HomeActivityGroup.this);
			FileUtil netSetFile = new FileUtil(AppOpenActivity.UserName,"netSet.txt");
			innerIP = netSetFile.readContentFromSDFile("innerIP_setting");
			innerPort = netSetFile.readContentFromSDFile("innerPort_setting");
			if(innerIP == null || innerPort == null ){
				HomeActivity.client.setServerAddr(mSharedPref.getString("innerIP_setting", "192.168.1.252"), 
					    Integer.parseInt(mSharedPref.getString("innerPort_setting", "8000"))); 
			}else{
				    HomeActivity.client.setServerAddr(innerIP, Integer.parseInt(innerPort));
				}
			
			connectMode = 1;
			if(conMap.size() > 0){
				conMap.get("thread").mode = -1;
				conMap.clear();
			}
			ConnectDelayThread conDelayThread = new ConnectDelayThread();
			conMap.put("thread", conDelayThread);
			conDelayThread.start();
          }

     /**
      * Waits 8 s in inner mode or 10 s in domain mode, then acts only if no newer attempt has
      * changed connectMode. Inner mode with no connection falls back to conDomainIP, which starts
      * a new thread. Domain mode sets the timeout flag. With Wi-Fi on and no server, the flag
      * turns true about 18 s after the first attempt.
      */
     class ConnectDelayThread extends Thread{
    	 private int mode = -1;
		@Override
		public void run() {
			// The mode is captured when run starts; a stale thread is marked by setting this field
			// to -1 from the connect methods.
			mode = connectMode;
			try {
				// Cleared at once so that, during the wait, connectTip shows the "trying" message
				// instead of a failure.
				tryConnectTimeOver = false;
				switch (connectMode) {
				case 1:
					Thread.sleep(8000);
					break;
				case 2:
					Thread.sleep(10000);
					break;
				default:
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(mode == connectMode){
				if(mode == 1 && HomeActivity.client!=null){
					if (!HomeActivity.client.isConnect()) {
						conDomainIP();
					}
				}else{
					// Reached when the mode is 2, or when it is 1 and the client has been set to
					// null.
					tryConnectTimeOver = true;
				}
			}			
			// This thread has no Runnable, so Thread.run does nothing here.
			super.run();
		}  	 
     }

/**
 * 连接失败提示
 * 已超时则按连接模式提示失败原因，否则提示正在尝试连接
 */
	public void connectTip() {
		// The failure text follows the last mode tried; before the timeout only the "trying to
		// connect" message is shown.
		if (tryConnectTimeOver) {
			switch (connectMode) {
			case 1:
				Toast.makeText(this, "内网连接失败,请检查wifi状态和内网设置!", 2000).show();
				break;
			case 2:
				Toast.makeText(this, "域名连接失败,请检查数据连接和域名设置!",	2000).show();
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(this, "尝试连接中，请稍后！", 1000).show();
		}
	}
		
	
	@Override   
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back (on key down only) and Home (any action) both open the exit dialog and consume the
		// event; other keys pass on.
		if (((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event
				.getAction() == KeyEvent.ACTION_DOWN))
				|| (event.getKeyCode() == KeyEvent.KEYCODE_HOME)) {
			showExitDialog();
			return true;
		} 
		return super.dispatchKeyEvent(event);
	}
	
	private void showExitDialog() {
		exitAlertDialog.show();
	}
	
/**
 *    后台运行提示 
 */
	public void notifyApplication() {
		// Builds a notification that cannot be swiped away and whose tap reopens this activity.
		// The channel is created on every call with the same id. The id R.drawable.logo is the one
		// the quit menu item cancels.
		Notification n = new Notification();      //实例化一个通知，指定图标、概要
		n.icon = R.drawable.logo1;
		n.tickerText = "智能家居";
		n.flags = Notification.FLAG_NO_CLEAR;
		Intent intent = new Intent(this, HomeActivityGroup.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		nm.createNotificationChannel(new android.app.NotificationChannel("SmartHome", "智能家居", NotificationManager.IMPORTANCE_LOW));
		n = Notification.Builder.recoverBuilder(this, n).setChannelId("SmartHome").setContentTitle("智能家居").setContentText("后台运行中").setContentIntent(pendingIntent).build(); //指定内容意图
		nm.notify(R.drawable.logo, n);
	}
	
	
	
/**
 *  内置类，广播接收器  
 */
	class ReceiverManager extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ClientComandAction)) {
				int conmand = intent.getIntExtra("conmand", 0);
				switch (conmand) {
				case 1:
					clientConnect();
					break;
				case 2:
					connectTip();
					break;
				default:
					break;
				}
			} else if (intent.getAction().equals(LocConmandAction)) {
				String locConmand = intent.getStringExtra("Conmand");
				// "resume" shows the location bar that deviceSearch hid and rebuilds the tabs from
				// the current file.
				if (locConmand.equals("resume")) {
					locLay.setVisibility(View.VISIBLE);
					initloclay();
				}
			} else if (intent.getAction().equals(ActivityChangeAction)) {
				// A missing activityId gives -1, which switchActivity ignores; for the special
				// device page the device name and state are saved first so switchActivity can
				// attach them.
				int activityId = intent.getIntExtra("activityId", -1);
				if(activityId == R.layout.special_device){
					specDevName = intent.getStringExtra("devName");
					specDevState = intent.getStringExtra("devState");
				}
				switchActivity(activityId);

			}else if ( intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// Every Wi-Fi state change starts a new connection choice, and that replaces any
				// ConnectDelayThread still waiting.
				clientConnect();
			}
		}		
	}	
}
