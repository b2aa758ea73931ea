/*
 * Shows one room's control screen. It has a row of scene tiles loaded from the per-user file
 * locSceneConfig.txt and keyed by selectRegion, plus a closing "add" tile, and a pull-to-refresh
 * grid of devices loaded from devsConfig.txt and keyed by selectRegionKey. Tapping a scene turns
 * its stored device list into checksummed hex frames, sorts them by delay and hands them to a
 * SendCodesThread. Tapping a device button sends one frame through HomeActivity.client and flips
 * the tile at once; when the client is offline, a StateBackThread reverts the flip after three
 * seconds unless a state broadcast cancels it. Broadcasts switch rooms, report device states and
 * carry room temperature and humidity. Both grids are first built only after a layout pass,
 * because tile sizes depend on the measured device-grid height.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevex.newsmarthome.entity.ExitApplication;
import com.telbevex.newsmarthome.entity.Rotate3DAnimation;
import com.telbevex.newsmarthome.entity.SendCodesThread;
import com.telbevex.newsmarthome.util.Const;
import com.telbevex.newsmarthome.util.DensityUtil;
import com.telbevex.newsmarthome.util.FileUtil;
import com.telbevex.pulltorefreshview.lib.PullToRefreshBase;
import com.telbevex.pulltorefreshview.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 区域控制界面
 * 
 * */
public class RegionControlActivity extends Activity {

	private LinearLayout devsContentContainerLay; // devsGrid容器
	private GridView sceneGrid;                // 显示房间情景模式的GridView
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView devsGrid;               //显示房间设备的GridView
	private SceneGridAdapter sceneAdapter = null;             //显示情景模式的GridView的适配器
	private DevGridAdapter devAdapter = null;//显示当前设备的GridView的适配器
	private List<Map<String, Object>> sceneList = new ArrayList<Map<String, Object>>();//显示场景模式列表的数据源(包含情景名字和图片)
	private List<Map<String, Object>> devsList = new ArrayList<Map<String, Object>>();  //显示所有房间设备列表的数据源
	private ImageView roomTemIV; //当前房间温度的显示
	private ImageView roomWetIV; //当前房间湿度的显示
	private TextView roomTemTV;
	private TextView roomWetTV;
	private String ReginChangeAction = "com.telbevex.newsmarthome.mp.ReginChangeAction";    //切换房间广播的Action
	private RegionClickReceiver regionClickReceiver;                                //点击区域的广播接收者
	private DevStateChangeReceiver devStateChangeReceiver;                  //设备状态广播接收者
	private int screenWidth;          //屏幕宽度
	private int screenHeight; //屏幕高度
	/**
	 * Used both as the devCatagory value of a state broadcast and as msg.what for
	 * stateBackHandler, so the receiver and the timeout handler share one code.
	 */
	private final int BUT_STATE_CHANGE = 1;          
	/**
	 * Matched against the devCatagory extra of a broadcast to route room sensor readings to
	 * dealRoomStatus.
	 */
	private final int Room_state_msg = 3;

	/**
	 * getCode treats each entry's first two characters as the location code and the rest as the
	 * stored location name; deviceNames is split the same way.
	 */
	private String[] locationNames = Const.locationName;                          //所有位置的名字
	private String[] deviceNames = Const.deviceName;                              //所有设备的名字          
	private boolean hasTemSensor = false;                                                         //当前房间是否有温度传感器
	private boolean hasWetSensor = false;                                                           //当前房间是否有湿度传感器
	private boolean hasLightSensor = false;                                                         //当前房间是否有亮度传感器
	private boolean hasWeatherQuality = false;                    //当前房间是否有空气质量传感器
	/**
	 * Set on a special device's first release and cleared by a second release or by a 700 ms
	 * timer, which is how a double tap is told apart from two single taps.
	 */
	private String specDevclickName = "";           //记录特殊设备点击的名字，用于判断快速双击以弹出特殊设备界面
	private PopupWindow scenePopWindow;                                 //场景模式编辑item后弹出的PopupWindow
	private TextView sceneNameTV;                                       //回显情景模式名称的TextView
	/**
	 * Stays 0 until the first global layout. Both adapters make each tile (devsGridHeight - 70dp)
	 * / 2 tall, so the grids are filled only after this is known.
	 */
	private int devsGridHeight = 0;                    //显示房间设备区域GridView的高度

	/**
	 * Read by the refresh query and the device-button frames; nothing in this class assigns it, so
	 * it must be set before those commands are built.
	 */
	public static String locationCode = "";                                                   //房间代码，作为拼接命令字符串用
	/**
	 * Key for this room's entry in locSceneConfig.txt and the extra passed to SceneSetActivity;
	 * selectRegionKey below is the key into devsConfig.txt instead.
	 */
	public static String selectRegion = "";                                                    //表征当前切换选择区域的标志
	public static String selectRegionKey = "";                    //表征当前切换选择区域的标志
	/**
	 * Index into sceneList of the tile last long-pressed; the popup's edit and delete actions both
	 * act on it.
	 */
	private int pos;                                                   //记录场景模式长按编辑的位置
	/**
	 * Request code 3 and result code 4 must both match in onActivityResult before the scene row is
	 * reloaded.
	 */
	private final int sceneSetRequest = 3;                       //请求场景模式设置界面的标志
	private final int sceneSetResponse = 4;                     //场景模式设置界面返回的标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_control);
		ExitApplication.getInstance().addActivity(this);
		initActivity();
	}
    /**
     * 初始化类组件，注册广播接收者，设置监听器
     * */
	private void initActivity() {
		// The screen size drives the tile width (a third of the screen), the scene row height and
		// the popup centring.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();        
		findViews();
		initPopWindow();
		// The grids are filled in a layout callback rather than here, because getMeasuredHeight
		// returns 0 before the first layout pass.
		ViewTreeObserver vto2 = devsGrid.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				sceneGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// This height feeds every tile's height in both adapters, so it has to be assigned
				// before setDevsGrid and setSceneGrid create them.
				devsGridHeight = devsGrid.getMeasuredHeight();
				setDevsGrid();
				setSceneGrid();
			}
		});
		registerReceiver();
		setListeners();
		initPopWindow();
	}
   /**
    * 创建并初始化长按场景模式item弹出的PopupWindow
    * */
	private void initPopWindow() {
		LinearLayout sceneSetlay = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_scene_set, null);
		sceneNameTV = (TextView) sceneSetlay.findViewById(R.id.definesceneTV);
		RelativeLayout editScenelay = (RelativeLayout) sceneSetlay.findViewById(R.id.editlay);
		RelativeLayout deleteScenelay = (RelativeLayout) sceneSetlay.findViewById(R.id.deletelay);                
		// The popup's size comes from dimension resources, so showPopWindowAtScreenCenter can
		// centre it from getWidth and getHeight before it is ever shown.
		scenePopWindow = new PopupWindow(sceneSetlay, getResources().getDimensionPixelSize(R.dimen.scene_set_popwindow_width),
				getResources().getDimensionPixelSize(R.dimen.scene_set_popwindow_height));
		// A non-null background is what lets PopupWindow close on an outside touch or the back key
		// together with setOutsideTouchable.
		scenePopWindow.setBackgroundDrawable(new BitmapDrawable());
		scenePopWindow.setFocusable(true);
        scenePopWindow.setOutsideTouchable(true);
        scenePopWindow.setAnimationStyle(R.style.redifineloc_pop_anim_style);
		editScenelay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scenePopWindow.dismiss();
				// Opens SceneSetActivity with this room and the pressed index; the scene row
				// refreshes in onActivityResult only if that screen returns result code 4.
				Intent intent = new Intent();
				intent.putExtra("locName", selectRegion);
				intent.putExtra("pos", pos);
				intent.setClass(RegionControlActivity.this, SceneSetActivity.class); 
				startActivityForResult(intent, sceneSetRequest);
			}
		});
		deleteScenelay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileUtil sceneConfigFile = new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
				// The room's entry is a ';'-separated list of scenes, and pos is used here as an
				// index into that raw list. It lines up with the sceneList tile index as long as
				// every stored entry produced a tile.
				String[] scenes = sceneConfigFile.readContentFromSDFile(selectRegion).split(";");
				String config = "";
				// Rebuilds the list without index pos. For example, "A;B;C" with pos 1 becomes
				// "A;C;" and then has its trailing ';' trimmed; deleting the only scene leaves an
				// empty string.
				for (int i = 0; i < scenes.length; i++) {
					if (i != pos) {
						config  += scenes[i] + ";";
					}
				}
				if (!config.equals("")) {
					config = config.substring(0, config.length() - 1);
				}
				// Writes the rebuilt string back for this room, then setSceneGrid re-reads the
				// file so the tiles and positions match what was stored.
				sceneConfigFile.writeToUpdateKeyname(selectRegion, selectRegion, config);
				setSceneGrid();                                   //更新场景模式
				scenePopWindow.dismiss();		
			}
		});    
	}
    /**
     * 设置场景模式GridView上的OnItemClickListener和OnItemLongClickListener监听器
     * */
	private void setListeners() {
		///设置场景模式上item的长按监听器
		sceneGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// initSceneList always appends the add tile last, so a long press on the final
				// position is ignored and never opens the edit/delete popup.
				if (position != sceneList.size() - 1) {                   //防止点击到添加图标
					pos = position;
					sceneNameTV.setText(sceneList.get(position).get("sceneName").toString());       
					showPopWindowAtScreenCenter(view);      
					sceneGrid.getChildAt(position).startAnimation(AnimationUtils.loadAnimation(RegionControlActivity.this, R.anim.shake));
				}
				// Returning true consumes the long press, so the grid does not also deliver an
				// item click for the same gesture.
				return true;
			}
		}); 

		sceneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The last tile is the add tile; its position equals the number of real scenes,
				// which is passed as the index for the new scene.
				if (position == sceneList.size() - 1) {
					Intent intent = new Intent();
					intent.putExtra("locName", selectRegion); 
					intent.putExtra("pos", position);
					intent.setClass(RegionControlActivity.this, SceneSetActivity.class); 
					startActivityForResult(intent, sceneSetRequest);
				} else {
					// The flip runs in two chained 200 ms stages: the second is built in
					// onAnimationEnd with the angle arguments 180 and 360 in place of 0 and 180.
					// setFillAfter keeps the view in its end state between the stages.
					Rotate3DAnimation rotateAnimation = new Rotate3DAnimation(view.getWidth() / 2, view.getHeight() / 2, 310.0f, 0.0f, 180.0f, true);
					rotateAnimation.setDuration(200);
					rotateAnimation .setFillAfter(true);
					rotateAnimation.setInterpolator(new AccelerateInterpolator());
					rotateAnimation.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Rotate3DAnimation rotateAnimation = new Rotate3DAnimation(view.getWidth() / 2, view.getHeight() / 2, 310.0f, 180.0f, 360.0f, false);
							rotateAnimation.setDuration(200);
							rotateAnimation.setFillAfter(true);
							rotateAnimation.setInterpolator(new AccelerateInterpolator());
							view.startAnimation(rotateAnimation);
						}
					});
					view.startAnimation(rotateAnimation);
					// Commands are dispatched right away, in parallel with the animation, not
					// after it finishes.
					sendSceneCode(position);
				}
			}
		});
	}
   /**
    * 发送场景对应的代码，使用线程发送，组合发送命令
    * */
	protected void sendSceneCode(int scenePos) {
		FileUtil locSceneFile = new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
		// Each scene entry has the form "name,icon:devConfig". The same file and key are used by
		// initSceneList, so position scenePos refers to the same entry when all entries are well
		// formed.
		String[] scenes = locSceneFile.readContentFromSDFile(selectRegion).split(";");      //所有场景设置的情景配置

		if (scenes.length > scenePos) {
			String[] sceneParts = scenes[scenePos].split(":");                         //区分情景名字和配置信息
			// An entry with no ':' part, or with nothing after it, splits into one piece, so a
			// scene with no devices sends nothing.
			if (sceneParts.length == 2) {
				String devConfig  = sceneParts[1];                //对应位置上场景上的所有设备配置
				String[][] codesAndTimes = getCodesAndTimes(devConfig);             //获取指定场景设备的代码和延时时间
				codesAndTimes = sortCodes(codesAndTimes);                          //按延时时间从小到大排序
				// sortCodes passes null through unchanged, and getCodesAndTimes returns null only
				// when the device list splits into no elements (for example a string of only
				// commas).
				if (codesAndTimes != null) {
					SendCodesThread sendCodesThread = new SendCodesThread(codesAndTimes);
					sendCodesThread.start(); 
				}
			} 
		}
	}
	/**
	 * 当前代码以及对应的延时时间时间排序
	 * */
	private String[][] sortCodes(String[][] codesAndTimes) {
		// Exchange sort on row 1 (delays, parsed as ints), swapping row 0 in step so each code
		// stays paired with its delay. For example, delays [5, 0, 60] with codes [a, b, c] become
		// [0, 5, 60] and [b, a, c].
		if (codesAndTimes != null) {
			for (int i = 0; i < codesAndTimes[1].length - 1; i++) {
				for (int j = i + 1; j < codesAndTimes[1].length; j++) {
					if (Integer.parseInt(codesAndTimes[1][j]) < Integer.parseInt(codesAndTimes[1][i])) {
						String tmpConfig = codesAndTimes[1][i];
						codesAndTimes[1][i] = codesAndTimes[1][j];
						codesAndTimes[1][j] = tmpConfig;
						tmpConfig = codesAndTimes[0][i];
						codesAndTimes[0][i] = codesAndTimes[0][j];
						codesAndTimes[0][j] = tmpConfig;
					}
				}
			}
			return codesAndTimes;
		} else {
			return null;
		}
	}
      /**
       * 获取当前设备组合对应的代码，延时时间
       * @param devConfig表示当前设备组合
       * @return 返回代码和延时时间组合
       * */
	private String[][] getCodesAndTimes(String devConfig) {
		// devConfig is a comma-separated list of "spec&modeDelay" or plain "spec" items. Each spec
		// starts with 0 (off) or 1 (on), followed by the display location name and the device name
		// that getCode matches.
		String[] deviceConfigs = devConfig.split(",");
		if (deviceConfigs.length > 0) {
			// Allocated at twice the item count because a mode-2 item produces two commands;
			// hoppingCount counts those extra slots so later items shift right by that many.
			String[][] codesAndTimes = new String[2][deviceConfigs.length * 2];
			int hoppingCount = 0;
			for (int i = 0; i < deviceConfigs.length; i++) {
				String[] devAndDelay = deviceConfigs[i].split("&");
				if (devAndDelay.length == 2) {
					// Mode "1" sends the action once, with the delay string being the digits after
					// the mode character, taken as is.
					if (devAndDelay[1].substring(0, 1).equals("1")) {
						codesAndTimes[0][i+hoppingCount] = getCode(devAndDelay[0]);
						codesAndTimes[1][i+hoppingCount] = devAndDelay[1].substring(1);
					} else if (devAndDelay[1].substring(0, 1).equals("2")) {
						codesAndTimes[0][i+hoppingCount] = getCode(devAndDelay[0]);
						codesAndTimes[1][i+hoppingCount] = "0";
						hoppingCount++;
						if (devAndDelay[0].substring(0, 1).equals("0")) {
							codesAndTimes[0][i+hoppingCount] = getCode("1" + devAndDelay[0].substring(1));
							codesAndTimes[1][i+hoppingCount] = String.valueOf(Integer.parseInt(devAndDelay[1].substring(1)) * 60);
						} else if (devAndDelay[0].substring(0, 1).equals("1")) {
							codesAndTimes[0][i+hoppingCount] = getCode("0" + devAndDelay[0].substring(1));
							codesAndTimes[1][i+hoppingCount] = String.valueOf(Integer.parseInt(devAndDelay[1].substring(1)) * 60);
						}
					}
				} else {
					// An item without exactly one '&' part is sent immediately with delay "0".
					codesAndTimes[0][i+hoppingCount] = getCode(devAndDelay[0]);
					codesAndTimes[1][i+hoppingCount] = "0";
				}
			}
			// Copies only the filled slots: one per item plus one per mode-2 reversal, so the
			// result has deviceConfigs.length + hoppingCount columns.
			String[][] trimmedCodes = new String[2][deviceConfigs.length + hoppingCount];
			for (int i = 0; i < (deviceConfigs.length + hoppingCount); i++) {
				trimmedCodes[0][i] = codesAndTimes[0][i];
				trimmedCodes[1][i] = codesAndTimes[1][i];
			}
			return trimmedCodes;
		} else {
			return null;
		}
	}
    /**
     * 获取一个设备组合对应的代码，用于发送层使用
     * @param tmpDeviceConfig表示一个设备组合， 0表示设备关闭，1表示设备打开；设备名称表示中包含位置信息
     * @return 表示设备控制的代码
     * */
	private String getCode(String tmpDeviceConfig) {
		String tmpLocCode = null, tmpDevCode = null;
		String tmpActionCode;
		if (tmpDeviceConfig.length() > 0) {
			// A leading "0" maps to action "0200" and anything else to "0100"; getdeviceBTCode
			// uses the same pair when toggling a button.
			if (tmpDeviceConfig.substring(0, 1).equals("0")) {
				tmpActionCode = "0200";
			} else {
				tmpActionCode = "0100";
			}
			FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
			ArrayList<String> dealLocationNames = locationNameFile.readKeysfromSDFile();
			// Takes the first stored location whose display name is a prefix of the spec after the
			// action digit, so the order of keys in locationNames.txt decides between names where
			// one is a prefix of another. It then maps that stored name to its two-character code
			// through Const.locationName.
			for (int i = 0; i < dealLocationNames.size(); i++) {
				String tmpDealLocName = dealLocationNames.get(i);
				String tmpDisLocName = getDisLocationName(tmpDealLocName);
				if (tmpDeviceConfig.substring(1).startsWith(tmpDisLocName)) {
					for (int j = 0; j < locationNames.length; j++) {
						if (locationNames[j].substring(2).equals(tmpDealLocName)) {
							tmpLocCode = locationNames[j].substring(0, 2);
							break;
						}
					}
					break;
				}
			}
			// Suffix match against every device name. A match on exactly "灯" does not stop the
			// scan, so a later, longer name ending in 灯 that also matches replaces it; any other
			// match stops at once.
			for (int i = 0; i < deviceNames.length; i++) {
				if (tmpDeviceConfig.endsWith(deviceNames[i].substring(2))) {
					tmpDevCode = deviceNames[i].substring(0, 2);
					if (!deviceNames[i].substring(2).equals("灯")) {
						break;
					}
				}
			}
			if (tmpActionCode != null && tmpDevCode != null && tmpLocCode != null) {
				// The frame is the fixed header "B41E00", then the 2-character location code, the
				// 2-character device code, "01", the 4-character action and "07", followed by the
				// two checksum digits from getCheckSum. The result is uppercased.
				String code = "B41E00" + tmpLocCode + tmpDevCode + "01" + tmpActionCode + "07";
				return (code + getCheckSum(code)).toUpperCase();
			} else {
				// Returns null when either the location or the device could not be matched;
				// tmpActionCode is assigned on both branches above.
				return null;
			}
		}
		return null;
	}
    /**
     * 通过处理的位置名字得到显示位置名字
     * */
	private String getDisLocationName(String dealLocationName) {
		// Re-reads locationNames.txt on each call, and getCode calls this once per stored
		// location, so resolving one spec reads the file repeatedly.
		FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
		ArrayList<String> dealLocationNames = locationNameFile.readKeysfromSDFile();   //所有位置的处理名字
		for (int i = 0; i < dealLocationNames.size(); i++) {
			String tmpDealLocationName = dealLocationNames.get(i);
			if (dealLocationName.equals(tmpDealLocationName)) {
				String disLotionName = locationNameFile.readContentFromSDFile(tmpDealLocationName);
				// A stored value with exactly three comma fields contributes only its first field
				// as the display name; other values are returned whole. An unknown key returns
				// null.
				if (disLotionName.split(",").length == 3) {
					disLotionName = disLotionName.split(",")[0];
				}
				return disLotionName;
			}
		}
		return null;
	}        
    /**
     * 在屏幕中心显示PopupWindow
     * */
	private void showPopWindowAtScreenCenter(View v) {
		// Centres using the popup's fixed size. For example, a 1080 px wide screen and a 600 px
		// popup give x = 540 - 300 = 240.
		scenePopWindow.showAtLocation(v, Gravity.NO_GRAVITY, screenWidth/2 - scenePopWindow.getWidth()/ 2, screenHeight/2 - scenePopWindow.getHeight()/2);
	}

	/**
	 * 注册广播接收者
	 * */
	private void registerReceiver() {
		regionClickReceiver = new RegionClickReceiver();
		IntentFilter intentFilter = new IntentFilter(ReginChangeAction);
		// Both receivers are unregistered in onDestroy. The second one listens for two
		// HomeActivity actions and tells them apart by the devCatagory extra, not by the action.
		registerReceiver(regionClickReceiver, intentFilter);
		devStateChangeReceiver = new DevStateChangeReceiver();
		IntentFilter intentFilter2 = new IntentFilter(HomeActivity.DevStateChangeAction);
		intentFilter2.addAction(HomeActivity.RoomStateChangeAction);
		registerReceiver(devStateChangeReceiver, intentFilter2);
	}
	/**
	 * 初始化房间设备的GridView
	 * */
	private void setDevsGrid() {     
		initDevsList();                        //更新房间设备的所有数据                                                                                    
		// A new adapter is attached on each call instead of notifying the old one, so every tile
		// is rebuilt from the freshly read list.
		devAdapter  = new DevGridAdapter();                                                
		devsGrid.setAdapter(devAdapter);
	}
    /**
     * 初始化房间设备的数据，通过selectRegionKey获取文件中的配置
     * */
	private void initDevsList() {
		if(devsList.size() > 0) {
			devsList.clear();
		}                                                              
		// 换房间时先收起上个房间的传感器读数
		hasTemSensor = hasWetSensor = hasLightSensor = hasWeatherQuality = false;
		roomTemIV.setVisibility(View.GONE);
		roomTemTV.setVisibility(View.GONE);
		roomTemTV.setText("--℃");
		roomWetIV.setVisibility(View.GONE);
		roomWetTV.setVisibility(View.GONE);
		roomWetTV.setText("--%");
		// The room's entry is a comma-separated list of names. The four sensor names only set
		// flags and show readouts; every other name becomes a tile.
		FileUtil devsConfigFile = new FileUtil(AppOpenActivity.UserName, "devsConfig.txt");
		String config = devsConfigFile.readContentFromSDFile(selectRegionKey);
		String[] devs = null;
		if (config != null) {
			devs = config.split(",");
		}
		if (devs != null) {
			for (int i = 0; i < devs.length; i++) {
				if (devs[i].equals("温度")) {
					hasTemSensor = true;
					roomTemIV.setVisibility(View.VISIBLE);
					roomTemTV.setVisibility(View.VISIBLE);
				} else if (devs[i].equals("湿度")) {
					hasWetSensor = true;
					roomWetIV.setVisibility(View.VISIBLE);
					roomWetTV.setVisibility(View.VISIBLE);
				} else if (devs[i].equals("亮度")) {
					hasLightSensor = true;
				} else if (devs[i].equals("空气质量")) {
					hasWeatherQuality = true;
				} else {
					int[] iconIds = getDevPicID(devs[i]);
					Map<String, Object> deviceItem = new HashMap<String, Object>();
					deviceItem.put("deviceName", devs[i]);
					deviceItem.put("iconIds", iconIds);
					// Each tile starts as "0" (off) whatever the device's real state is; real
					// states arrive later through the BUT_STATE_CHANGE broadcast.
					deviceItem.put("devState", "0");
					devsList.add(deviceItem);
				}
			}	
		}
	}
   /**
    * 更新界面
    * */
	private void resumeReginUI() {
		// Scenes are rebuilt before devices; each reads its own file key, so the order does not
		// affect the data loaded.
		setSceneGrid();
		setDevsGrid();
	}
	
	/**
	 * 初始化场景模式的GridView
	 * */
	private void setSceneGrid() {
		initSceneList();
		// All tiles sit in a single row: one column per tile, and a total width of count ×
		// screenWidth / 3. For example, 3 scenes plus the add tile on a 1080 px screen give 1440
		// px.
		sceneGrid.setNumColumns(sceneList.size());
		// The cast requires the scene grid's parent in region_control to be a LinearLayout; any
		// other parent type would throw here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sceneGrid.getLayoutParams();
		params.width = (sceneList.size()) * screenWidth / 3;
		params.height = screenHeight / 3;
		sceneGrid.setLayoutParams(params);
		sceneAdapter = new SceneGridAdapter();
		sceneGrid.setAdapter(sceneAdapter);

	}
	/**
	 * 初始化场景模式列表的数据
	 * */
	private void initSceneList() {
		// Cleared unconditionally, so a room with no stored scenes still ends up with exactly the
		// add tile.
		sceneList.clear();
		FileUtil sceneConfigFile = new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
		String config = sceneConfigFile.readContentFromSDFile(selectRegion);
		if (config != null) {
			String[] scenes = config.split(";");
			for (int i = 0; i < scenes.length; i++) {
				String[] sceneConfig = scenes[i].split(":");
				if (sceneConfig.length >= 1) {
					String[] nameAndIcon = sceneConfig[0].split(",");
					// An entry is shown only if its name part has exactly "name,icon". The icon is
					// a drawable looked up by name, and getIdentifier returns 0 when no such
					// drawable exists.
					if (nameAndIcon.length == 2) {
						Map<String, Object> sceneItem = new HashMap<String, Object>();
						sceneItem.put("sceneName", nameAndIcon[0]);
						sceneItem.put("iconId", getResources().getIdentifier(nameAndIcon[1], "drawable", getPackageName()));
						if (sceneConfig.length == 2) {
							sceneItem.put("devConfig", sceneConfig[1]);
						} else {
							sceneItem.put("devConfig", "");
						}
						sceneList.add(sceneItem);
					}
				}
			}
		}
		// The add tile is always appended last; the click and long-click listeners rely on it
		// being at sceneList.size() - 1.
		Map<String, Object> sceneItem = new HashMap<String, Object>();
		sceneItem.put("sceneName", "");
		sceneItem.put("iconId", getResources().getIdentifier("sceneadd", "drawable", getPackageName()));
		sceneItem.put("devConfig", "");
		sceneList.add(sceneItem);		
	}

    /**
     * 初始化各个组件
     * */
	private void findViews(){
		devsContentContainerLay =  (LinearLayout) findViewById(R.id.devsContentContainerLay);
		// The pull-to-refresh layout is inflated into the container first; pull_refresh_grid and
		// its inner GridView exist only after this line.
		LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_gridview, devsContentContainerLay);
		mPullToRefreshGridView =  (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		devsGrid = mPullToRefreshGridView.getRefreshableView();
		mPullToRefreshGridView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The refresh sends a status query for the current room, wrapped in the ASCII STX
				// (2) and ETX (3) control characters like the other frames sent through the
				// client.
				String code = "B41E00" + locationCode + "0001700007";
				code += getCheckSum(code);
				code = code.toUpperCase();
				HomeActivity.client.SendMsg((char) 2 + code + (char) 3);
				// The spinner is stopped after a fixed 3 seconds, whether or not any reply has
				// arrived.
				devsGrid.postDelayed(new Runnable() {       //延时三秒后关闭刷新动画
					@Override
					public void run() {
						mPullToRefreshGridView. onRefreshComplete();
					}
				}, 3000);

			}
		});
		sceneGrid = (GridView) findViewById(R.id.scene_grid);
		// A transparent selector hides the default press highlight on both grids; the tiles show
		// their own pressed images instead.
		sceneGrid.setSelector(new ColorDrawable(0));
		devsGrid.setSelector(new ColorDrawable(0));
		roomTemTV = (TextView) findViewById(R.id.roomTemTV);
		roomWetTV = (TextView) findViewById(R.id.roomWetTV);
		roomTemIV = (ImageView) findViewById(R.id.roomTemIV);
		roomWetIV = (ImageView) findViewById(R.id.roomWetIV);       
	}
   /**
    * 获取当前设备的控制代码
    * */
	private String getdeviceBTCode(String deviceName, String buttonState) {
		String deviceCode = getDeviceCode(deviceName);
		String conmand = "";
		// buttonState is the device's current state, so "0" (off) builds the "0100" on frame and
		// "1" builds "0200". Any other value, or an unknown device name, returns null.
		if (buttonState.equals("0")) {
			conmand = "0100";
		} else if (buttonState.equals("1")) {
			conmand = "0200";
		}
		String deviceBTCode = null;
		if (deviceCode != null && !conmand.equals("")) {
			// Same frame layout as getCode, but the location comes from the static locationCode
			// rather than being parsed from a spec.
			deviceBTCode = "B41E00" + locationCode + deviceCode+ "01" + conmand + "07";
			deviceBTCode += getCheckSum(deviceBTCode);
			deviceBTCode = deviceBTCode.toUpperCase();
		}
		return deviceBTCode;
	}
	   /**
	    * 获取校验和
	    * */
		static String getCheckSum(String code) {
			int checkSum = 0;
			// Adds each pair of hex digits as one byte, so the input must have an even length and
			// contain only hex digits.
			for (int i = 0; i < code.length(); i += 2) {
				checkSum += Integer.parseInt(code.substring(i, i + 2), 16);
			}
			// Produces the low byte of the two's complement of the sum, so the frame bytes plus
			// the checksum add up to a multiple of 256. For example, "B41E00" sums to 0xD2;
			// 0x1000000 - 0xD2 gives "ffff2e", and the last two digits are "2e" (0xD2 + 0x2E =
			// 0x100). The result is lowercase until the caller uppercases it.
			String checkString = Integer.toString(0x1000000 - checkSum, 16);
			checkString = checkString.substring(checkString.length() - 2);
			return checkString;
		}

		/**
		 * 得到设备的代码
		 * */
		private String getDeviceCode(String deviceName) {
			String deviceCode = null;
			String[] deviceCodes = getResources().getStringArray(R.array.device_name);
			// Returns the code of the first resource entry ending with the name, so a short name
			// can match a longer entry listed earlier, and the order of the array decides the
			// result.
			for (int j = 0; j < deviceCodes.length; j++) {
				if (deviceCodes[j].endsWith(deviceName)) {
					deviceCode = deviceCodes[j].substring(0, 2);
					break;
				}
			}
			return deviceCode;
		}
		/**
		 * 得到设备对应的图片ID
		 * */
	private int[] getDevPicID(String devName) {
		// Index 0 is the normal icon shown on the tile, and index 1 is the pressed icon shown
		// while a special device is touched. Names not listed fall back to the first pair.
		int[] devIds = new int[2];
		if (devName.equals("灯")||devName.equals("白炽灯")||devName.equals("照明灯")) {
			devIds[0] = R.drawable.d1;
			devIds[1] = R.drawable.p1;
		} else if (devName.equals("窗帘")||devName.equals("布窗")) {
			devIds[0] = R.drawable.d2;
			devIds[1] = R.drawable.p2;
		} else if (devName.equals("电视机")) {
			devIds[0] = R.drawable.d3;
			devIds[1] = R.drawable.p3;
		} else if(devName.equals("灯带")) {
			devIds[0] = R.drawable.d4;
			devIds[1] = R.drawable.p4;
		} else if(devName.equals("光管")) {
			devIds[0] = R.drawable.d5;
			devIds[1] = R.drawable.p5;
		} else if(devName.equals("调光灯")) {
			devIds[0] = R.drawable.d6;
			devIds[1] = R.drawable.p6;
		} else if(devName.equals("地暖")) {
			devIds[0] = R.drawable.d7;
			devIds[1] = R.drawable.p7;
		} else if(devName.equals("咖啡机")) {
			devIds[0] = R.drawable.d8;
			devIds[1] = R.drawable.p8;
		} else if(devName.equals("音箱")||devName.equals("背景音乐")) {
			devIds[0] = R.drawable.d9;
			devIds[1] = R.drawable.p9;
		} else if(devName.equals("空调")) {
			devIds[0] = R.drawable.d10;
			devIds[1] = R.drawable.p10;
		} else if(devName.equals("开关")) {
			devIds[0] = R.drawable.d11;
			devIds[1] = R.drawable.p11;
		} else if(devName.equals("投影仪")) {
			devIds[0] = R.drawable.d12;
			devIds[1] = R.drawable.p12;
		} else if(devName.equals("投影幕")) {
			devIds[0] = R.drawable.d13;
			devIds[1] = R.drawable.p13;
		} else if(devName.equals("新风机")||devName.equals("空气净化")
		            ||devName.equals("冷气机")||devName.equals("抽烟机")
		             ||devName.equals("暖风机")) {
			devIds[0] = R.drawable.d14;
			devIds[1] = R.drawable.p14;
		} else if(devName.equals("DVD")) {
			devIds[0] = R.drawable.d15;
			devIds[1] = R.drawable.p15;
		}else if(devName.equals("LED灯")) {
			devIds[0] = R.drawable.d16;
			devIds[1] = R.drawable.p16;
		} else if(devName.equals("保险柜")) {
			devIds[0] = R.drawable.d17;
			devIds[1] = R.drawable.p17;
		} else if(devName.equals("壁灯")||devName.equals("夜灯")) {
			devIds[0] = R.drawable.d18;
			devIds[1] = R.drawable.p18;
		} else if(devName.equals("插座1")||devName.equals("插座2")
				||devName.equals("插座3")||devName.equals("插座4")
				||devName.equals("插座5")||devName.equals("插座6")) {
			devIds[0] = R.drawable.d19;
			devIds[1] = R.drawable.p19;
		} else if(devName.equals("抽水机")) {
			devIds[0] = R.drawable.d20;
			devIds[1] = R.drawable.p20;
		}else if(devName.equals("电动1")||devName.equals("电动2")
				||devName.equals("电动3")||devName.equals("电动4")
				||devName.equals("电动5")||devName.equals("电动6")) {
			devIds[0] = R.drawable.d21;
			devIds[1] = R.drawable.p21;
		}else if(devName.equals("电饭锅")) {
			devIds[0] = R.drawable.d22;
			devIds[1] = R.drawable.p22;
		}else if(devName.equals("电脑")) {
			devIds[0] = R.drawable.d23;
			devIds[1] = R.drawable.p23;
		}else if(devName.equals("电热毯")) {
			devIds[0] = R.drawable.d24;
			devIds[1] = R.drawable.p24;
		}else if(devName.equals("电子锁")||devName.equals("电子门")) {
			devIds[0] = R.drawable.d25;
			devIds[1] = R.drawable.p25;
		}else if(devName.equals("电子瓦锅")) {
			devIds[0] = R.drawable.d26;
			devIds[1] = R.drawable.p26;
		}else if(devName.equals("吊灯")) {
			devIds[0] = R.drawable.d27;
			devIds[1] = R.drawable.p27;
		}else if(devName.equals("风扇")) {
			devIds[0] = R.drawable.d28;
			devIds[1] = R.drawable.p28;
		}else if(devName.equals("花灯")||devName.equals("装饰灯")) {
			devIds[0] = R.drawable.d29;
			devIds[1] = R.drawable.p29;
		}else if(devName.equals("节能灯")) {
			devIds[0] = R.drawable.d30;
			devIds[1] = R.drawable.p30;
		}else if(devName.equals("紧急情况")) {
			devIds[0] = R.drawable.d31;
			devIds[1] = R.drawable.p31;
		}else if(devName.equals("景观灯")) {
			devIds[0] = R.drawable.d32;
			devIds[1] = R.drawable.p32;
		}else if(devName.equals("卷帘")) {
			devIds[0] = R.drawable.d33;
			devIds[1] = R.drawable.p33;
		}else if(devName.equals("录像机")) {
			devIds[0] = R.drawable.d34;
			devIds[1] = R.drawable.p34;
		}else if(devName.equals("落地灯")) {
			devIds[0] = R.drawable.d35;
			devIds[1] = R.drawable.p35;
		}else if(devName.equals("热水炉")) {
			devIds[0] = R.drawable.d36;
			devIds[1] = R.drawable.p36;
		}else if(devName.equals("纱窗")) {
			devIds[0] = R.drawable.d37;
			devIds[1] = R.drawable.p37;
		}else if(devName.equals("射灯")||devName.equals("石英灯")) {
			devIds[0] = R.drawable.d38;
			devIds[1] = R.drawable.p38;
		}else if(devName.equals("台灯")) {
			devIds[0] = R.drawable.d39;
			devIds[1] = R.drawable.p39;
		}else if(devName.equals("微波炉")) {
			devIds[0] = R.drawable.d40;
			devIds[1] = R.drawable.p40;
		}else if(devName.equals("洗衣机")) {
			devIds[0] = R.drawable.d41;
			devIds[1] = R.drawable.p41;
		}else if(devName.equals("消毒碗柜")) {
			devIds[0] = R.drawable.d42;
			devIds[1] = R.drawable.p42;
		}else if(devName.equals("消防设备")) {
			devIds[0] = R.drawable.d43;
			devIds[1] = R.drawable.p43;
		}else if(devName.equals("衣橱")) {
			devIds[0] = R.drawable.d44;
			devIds[1] = R.drawable.p44;
		}else if(devName.equals("已经进")) {
			devIds[0] = R.drawable.d45;
			devIds[1] = R.drawable.p45;
		}else if(devName.equals("已经离")) {
			devIds[0] = R.drawable.d46;
			devIds[1] = R.drawable.p46;
		}else if(devName.equals("饮水机")) {
			devIds[0] = R.drawable.d47;
			devIds[1] = R.drawable.p47;
		}else if(devName.equals("鱼缸")) {
			devIds[0] = R.drawable.d48;
			devIds[1] = R.drawable.p48;
		}else if(devName.equals("总控")) {
			devIds[0] = R.drawable.d49;
			devIds[1] = R.drawable.p49;
		}else {
			devIds[0] = R.drawable.d1;
			devIds[1] = R.drawable.p1;
		}
		return devIds;
	}
    /**
     * 广播接收，用来切换房间
     * */
	private class RegionClickReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ReginChangeAction)) {
				// Pending reverts are cancelled first because they hold positions in the old
				// room's devsList, which resumeReginUI is about to replace.
				clearStateHashTable();
				resumeReginUI();
				
			}
		}
	}
	/**
	 * 场景模式适配器
	 * */
	class SceneGridAdapter extends BaseAdapter {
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
			SceneViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(RegionControlActivity.this, R.layout.scene_griditem, null);
				// Tiles are a third of the screen wide and half of the device grid's height, minus
				// 70dp, so the scene row's tiles match the device tiles' size.
				convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth/3, (devsGridHeight - DensityUtil.dip2px(RegionControlActivity.this, 70))/2));
				viewHolder = new SceneViewHolder();
				viewHolder.sceneIconIV = (ImageView) convertView.findViewById(R.id.grid_view_image);
				viewHolder.sceneNameTV = (TextView) convertView.findViewById(R.id.grid_view_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SceneViewHolder) convertView.getTag();
			}
			viewHolder.sceneIconIV.setImageResource((Integer) sceneList.get(position).get("iconId"));
			viewHolder.sceneNameTV.setText((CharSequence) sceneList.get(position).get("sceneName"));
			return convertView;
		}
	}

	static class SceneViewHolder {
		private ImageView sceneIconIV;
		private TextView sceneNameTV;
	}

	class DevGridAdapter extends BaseAdapter {
		public int getCount() {
			return devsList.size();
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
		public View getView(final int i, View convertView, ViewGroup parent) {
			final DevViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(RegionControlActivity.this, R.layout.dev_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth/3,(devsGridHeight - DensityUtil.dip2px(RegionControlActivity.this, 70))/2));
				viewHolder = new DevViewHolder();
				viewHolder.devIconIV = (ImageView) convertView.findViewById(R.id.devPicIV);
				viewHolder.devNameTV = (TextView) convertView.findViewById(R.id.devNameTV);
				viewHolder.devBTState = (ImageView) convertView.findViewById(R.id.devBTStateIV);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DevViewHolder) convertView.getTag();
			}
			final Map<String, Object> devItem = devsList.get(i);
            final int[] iconIds = (int[]) devItem.get("iconIds");
            final String devName = (String) devItem.get("deviceName");
            viewHolder.devIconIV.setImageResource(iconIds[0]);
			viewHolder.devNameTV.setText(devName);
			if(devItem.get("devState").equals("0")) {
				viewHolder.devBTState.setImageResource(R.drawable.dev_close);
			}else{
				viewHolder.devBTState.setImageResource(R.drawable.dev_open);
			}
			// Views are recycled, so the icon's touch listener is set or cleared on every bind;
			// without the reset, a reused view would keep a previous special device's double-tap
			// handler.
			if (devName != null) {
				if ((devName.equals("空调") | devName.equals("调光灯")
						|devName.equals("背景音乐")|devName.equals("LED灯")
						|devName.equals("电视机")|devName.equals("投影幕")
						|devName.equals("投影仪")|devName.equals("窗帘"))) {
					handleSpecDevOnTouch(viewHolder, iconIds, devName, devItem);
				} else {
					viewHolder.devIconIV.setOnTouchListener(null);
				}
			}
			handleNormalOnTouch(i, viewHolder);
			return convertView;
		}

		private void handleNormalOnTouch(final int i,final DevViewHolder holder) {
			holder.devBTState.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled = false;
					// The state is read from devsList on each event. Between the down and the up
					// events it still holds the old value, so the frame sent and the flip applied
					// agree.
					final String devState = (String) devsList.get(i).get("devState");
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						String code = getdeviceBTCode(holder.devNameTV.getText()
								.toString(), devState);
						if(code != null) {
							
							if (HomeActivity.client.isConnect()) {
								HomeActivity.client.SendMsg((char) 2 + code + (char) 3);
							} else {
								Intent intent = new Intent();
								intent.setAction("com.telbevex.newsmarthome.mp.clientComandAction");
								intent.putExtra("conmand", 2 );
								sendBroadcast(intent);
							}
						} else {
							Toast.makeText(RegionControlActivity.this, "设备配置错误", 1000).show();
						}
						handled = true;
					} else if ((event.getAction() == MotionEvent.ACTION_UP)|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
						if (devState.equals("0")) {
							holder.devBTState.setImageResource(R.drawable.dev_open);
							devsList.get(i).put("devState", "1");
							if (!HomeActivity.client.isConnect()) {
								addOrReplaceStateHash(i, 0);
							}
						} else {
							holder.devBTState.setImageResource(R.drawable.dev_close);
							devsList.get(i).put("devState", "0");
							if (!HomeActivity.client.isConnect()) {
								addOrReplaceStateHash(i, 1);
							}
						}
						handled = true;
					}
					return handled;
				}

			});
		}

		/**
		 * @param pos
		 * @param state
		 *            0表示设备关闭，1表示设备打开
		 */
		private void addOrReplaceStateHash(int pos, int state) {
			// stateHashtable is used as a list with keys 0..size-1; entries are only removed by
			// clear(), so the keys stay dense and get(i) never misses inside this loop.
			for (int i=0; i < stateHashtable.size(); i++) {
				if ((stateHashtable.get(i)).pos == pos) {
					// Only the latest toggle of a device may revert: the older thread is marked
					// off and its slot is reused for the new one.
					stateHashtable.get(i).needStateBack = false;
					StateBackThread thread = new StateBackThread(pos, state);
					thread.start();
					stateHashtable.put(i, thread);
					return;
				}
			}
			StateBackThread thread = new StateBackThread(pos, state);
			thread.start();
			stateHashtable.put(stateHashtable.size(), thread);
		}

		private void handleSpecDevOnTouch(final DevViewHolder holder,
				final int[] iconIds, final String devName,
				final Map<String, Object> devItem) {
			holder.devIconIV.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						holder.devIconIV.setImageResource(iconIds[1]);
						handled = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						holder.devIconIV.setImageResource(iconIds[0]);
						// A second release on the same special device within 700 ms asks, through
						// a broadcast, to open the special_device screen for this device with its
						// current state.
						if (specDevclickName.equals(devName)) {
							sendBroadcast(new Intent("com.telbevex.newsmarthome.mp.ActivitychangeAction")
							                                                         .putExtra("activityId", R.layout.special_device)
							                                                         .putExtra("devName", devName)
							                                                         .putExtra("devState", (String) devItem.get("devState")));
							specDevclickName = "";                                             
						} else {
							specDevclickName = devName;
							// Clears the remembered name after 700 ms, so a later single tap is
							// not read as the second half of a double tap.
							new Thread() {
								@Override
								public void run() {
									try {
										sleep(700);
										specDevclickName = "";
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									super.run();
								}
							}.start();
						}
						handled = true;
					}
					return handled;
				}
			});
		}

	}

	static class DevViewHolder {
		private ImageView devIconIV;
		private TextView devNameTV;
		private ImageView devBTState;
	}

	@Override
	protected void onDestroy() {
		// Cancels pending reverts before the receivers go away; the threads still sleep out their
		// 3 seconds but post nothing.
		clearStateHashTable();
		unregisterReceiver(regionClickReceiver);
		unregisterReceiver(devStateChangeReceiver);
		super.onDestroy();
	}

	private class DevStateChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing devCatagory defaults to 0 and is ignored.
			int devCatagory = intent.getIntExtra("devCatagory", 0);
			if (devCatagory != 0) {
				switch (devCatagory) {
				case BUT_STATE_CHANGE:
					int position = intent.getIntExtra("position", -1);
					if (position >= 0) {
						// devsList and devAdapter are filled together in setDevsGrid, so this size
						// check also keeps devAdapter from being used before the first layout.
						if (devsList.size() > position) {
							int state = intent.getIntExtra("state", -1);
							if (state == 0) {
								devsList.get(position).put("devState", "0");
								devAdapter.notifyDataSetChanged();
							} else if (state == 1) {
								devsList.get(position).put("devState", "1");
								devAdapter.notifyDataSetChanged();
							}
							// A confirmed state cancels any pending offline revert for that
							// position, even when the state extra is neither 0 nor 1.
							delItemInStateHash(position);
						}
					}
					break;
				case Room_state_msg:
					Bundle data = intent.getExtras();
					dealRoomStatus(data);
					break;
				}
			}
		}
	}
   /**
    * 处理返回的房间温度和湿度信息
    * */
	public void dealRoomStatus(Bundle data) {
		if (data == null) {
			return;
		}
		String devName = data.getString("devName");
		String code = data.getString("status");
		if (devName == null || code == null || code.length() < 2) {
			return;
		}
		int value;
		try {
			// Only the first two hex digits of the status are used. For example, "1A…" gives 26,
			// shown as "26℃"; a non-hex prefix leaves the text unchanged.
			value = Integer.parseInt(code.substring(0, 2), 16);
		} catch (NumberFormatException e) {
			return;
		}

		if (devName.equals("温度")) {
			roomTemTV.setText(value + "℃");
		} else if (devName.equals("湿度")) {
			roomWetTV.setText(value + "%");
		}
	}
	/**
	 * Maps dense integer slots to revert threads, each tagged with a devsList position; it is read
	 * and written from the UI thread by the touch handler, the receivers and onDestroy.
	 */
	private Hashtable<Integer, StateBackThread> stateHashtable = new Hashtable<Integer, StateBackThread>();


	/**
	 * @param position需要停止状态回退的位置值 将stateHashtable中对应项的状态回退取消
	 */
	public void delItemInStateHash(int position) {
		// Marks the first thread for the position as cancelled but leaves it in the table, which
		// keeps the slot keys dense.
		for (int i = 0; i < stateHashtable.size(); i++) {
			if ((stateHashtable.get(i)).pos == position) {
				stateHashtable.get(i).needStateBack = false;
				break;
			}
		}
	}
	/**
	 * 得到设备状态反馈超时的线程
	 * */
	private class StateBackThread extends Thread {
		/**
		 * Cleared from the UI thread to cancel; the flag is checked only once, after the sleep.
		 */
		private boolean needStateBack;
		private int pos;
		private int state;

		public StateBackThread(int pos, int state) {
			needStateBack = true;
			this.pos = pos;
			this.state = state;
		}

		@Override
		public void run() {
			try {
				// If the sleep is interrupted, the trace is printed and the revert still runs when
				// needStateBack is true.
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (needStateBack) {
				if (stateBackHandler != null) {
					// Posts to the main thread, because devsList and the adapter are touched only
					// there; arg1 is the position and arg2 is the state to restore.
					Message msg = stateBackHandler.obtainMessage();
					msg.what = BUT_STATE_CHANGE;
					msg.arg1 = pos;
					msg.arg2 = state;
					msg.sendToTarget();
				}
			}

			super.run();
		}
	}
    /**
     * 处理设备状态超时发送的消息
     * */
	private Handler stateBackHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BUT_STATE_CHANGE:
				// arg2 becomes "0" or "1", the same strings the adapter compares when choosing the
				// button image.
				devsList.get(msg.arg1).put("devState", String.valueOf(msg.arg2));
				devAdapter.notifyDataSetChanged();
				break;
			}

			super.handleMessage(msg);
		}
	};
    /**
     * 清空stateHashtable
     * */
	public void clearStateHashTable() {
		// Cancels every pending revert before emptying the table; threads already started keep
		// sleeping but post nothing.
		for (int i = 0; i < stateHashtable.size(); i++) {
			stateHashtable.get(i).needStateBack = false;
		}
		stateHashtable.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from SceneSetActivity with result code 4 reloads the scenes; the device
		// grid is left as it is.
		if (requestCode == sceneSetRequest && resultCode == sceneSetResponse) {
			setSceneGrid();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
