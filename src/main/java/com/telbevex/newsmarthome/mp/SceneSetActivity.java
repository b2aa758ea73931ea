/*
 * Lets the user create or edit one scene of a location: its name, its icon and a list of devices,
 * each with an on/off state and an optional delay or hopping time. Every change is written at once
 * to the user's "locSceneConfig.txt" under the location's key. The stored value holds scenes
 * separated by ";", each as "name,icon" optionally followed by ":" and comma-separated device
 * entries. When devices are added to a scene that is not yet saved, a placeholder scene named "无"
 * is appended. Saving renames that placeholder, while cancelling or pressing back deletes it.
 * After each file write, the matching helper refreshes the in-memory device array, and the device
 * rows are then rebuilt from that array.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevex.newsmarthome.entity.DelayCircle;
import com.telbevex.newsmarthome.entity.DeviceAddDialog;
import com.telbevex.newsmarthome.entity.UnderlineEditText;
import com.telbevex.newsmarthome.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneSetActivity extends Activity {
	private TextView settedlocNameTV;
	private Spinner sceneIconsSP;
	private UnderlineEditText sceneNameET;
	private ImageView sceneAddDevIV;
	private ImageView sceneCancelIV;
	private ImageView sceneEnsureIV;
	private LinearLayout sceneDevsContainer;
	private ScrollView sceneDevsSV;
	
	
	/**
	 * Key of this location's entry in the config file; also shown in the title.
	 */
	private String locName="";
	private String sceneName="";
	private String sceneIcon="";
	/**
	 * Device entries of the edited scene, each "<state char><name>" with an optional "&<category
	 * char><number>". Null until a scene with a ":" part is loaded or a file helper replaces it.
	 */
	private String[] devsConfig=null;
	/**
	 * Index of the edited scene in the ";"-separated scene list; -1 when the intent carries no
	 * "pos".
	 */
	private int scenePos;
	/**
	 * True when the scene is not yet in the file, so cancel and back must remove the "无"
	 * placeholder.
	 */
	private boolean addScene=false;
	
	
	
	//----------------------devices add--------------
	private Dialog devsDialog;
	private TextView dialog_DevicesCancelTV;
	private TextView dialog_DevicesEnsureTV;
	private DeviceAddDialog deviceAddlay;
	
	//----------devices set delay--------------
	private Dialog devDelayDialog;
	private TextView delayCancelTV;
	private TextView delayEnsureTV;
	private DelayCircle delayCircle;
	/**
	 * Index of the device whose delay dialog is open; the delay ensure handler reads it.
	 */
	private int devPos;
	
	/**
	 * Drawable resource names for the spinner; the stored icon value is a name without its first
	 * character.
	 */
	private String[] sceneIconNames;
	
	/**
	 * Result code returned to the caller after a successful save.
	 */
	private final int sceneSetResponse=4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_set);
		Intent intent=getIntent();
		locName=intent.getStringExtra("locName");
		scenePos=intent.getIntExtra("pos", -1);
		initActivity();
	}



	/**
	 * The delay dialog is built first because findViews looks up its buttons. The spinner is
	 * filled before initUI, which selects an item in it, and initUI fills devsConfig before the
	 * rows are built.
	 */
	private void initActivity() {
		devDelayDialog=new Dialog(this, R.style.FullScreenDialog);
		delayCircle=new DelayCircle(this);
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		devDelayDialog.addContentView(delayCircle, params);
		
		findViews();
		initSceneSP();
		initUI();
		initSceneDevsContainer();
		setListeners();
	}



	/**
	 * Loads the scene at scenePos. For example, "Home,s2:1Lamp&130,0Fan" gives the name "Home",
	 * the icon "s2" and devsConfig ["1Lamp&130","0Fan"]. A missing entry or an index past the end
	 * marks a new scene.
	 */
	private void initUI() {
		settedlocNameTV.setText(locName+"情景设置");
		FileUtil locSceneConfigFile=new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
		String config=locSceneConfigFile.readContentFromSDFile(locName);
		// No entry for this location yet, so the scene is new and gets the placeholder name.
		if (config==null) {
			addScene=true;
			sceneName="无";
			sceneIcon="ss1";
			return;
		} else {
			String[] scenes=config.split(";");
			if (scenePos<scenes.length) {
				String[] s=scenes[scenePos].split(":");
				if (s.length>=1) {
					String[] ss=s[0].split(",");
					sceneName=ss[0];
					sceneNameET.setText(sceneName);
					if (ss.length==2) {
						sceneIcon=ss[1];
						// Selects the spinner item whose resource name, minus its first character,
						// equals the stored icon; if none matches, the spinner keeps its default
						// item.
						for (int i = 0; i < sceneIconNames.length; i++) {
							if (sceneIcon.equals(sceneIconNames[i].substring(1))) {
								sceneIconsSP.setSelection(i);
								break;
							}
						}
					}
					// Only a scene with a ":" part has devices.
					if (s.length==2) {
						devsConfig=s[1].split(",");
					}
				}
			} else {
				addScene=true;
				sceneName="无";
				sceneIcon="ss1";
			}
		}
	}



	/**
	 * Rebuilds every device row from devsConfig. Each row's handlers capture its index, so every
	 * handler that changes the list calls this method again to keep the indices in step with the
	 * array.
	 */
	private void initSceneDevsContainer() {
		if (devsConfig==null) {
			return;
		} else {
			sceneDevsContainer.removeAllViews();
			// An empty device list splits to [""], so no rows are shown.
			if (devsConfig[0].equals("")) {
				return;
			}
			for (int i = 0; i < devsConfig.length; i++) {
				final int pos=i;
				LinearLayout dev_itemlay=(LinearLayout)getLayoutInflater().inflate(R.layout.timer_dev_item, null);
				TextView devTV=(TextView)dev_itemlay.findViewById(R.id.devTV);
				final TextView devCatagoryTV=(TextView)dev_itemlay.findViewById(R.id.devCatagoryTV);
				final ImageView devStateIV=(ImageView)dev_itemlay.findViewById(R.id.devStateIV);
				final ImageView devDelIV=(ImageView)dev_itemlay.findViewById(R.id.devDelIV);
				RelativeLayout devDelRel=(RelativeLayout)dev_itemlay.findViewById(R.id.devDelRey);
				// Example: "1Lamp&130" shows "Lamp", the open state, the delay background and
				// "30/s", and stores "130" as the tag.
				String[] devAndDelay=devsConfig[i].split("&");
				devTV.setText(devAndDelay[0].substring(1));
				if (devAndDelay.length==2) {
					if (devAndDelay[1].substring(0, 1).equals("1")) {//delay indentify :1
						devCatagoryTV.setBackgroundResource(R.drawable.bg_delay);
						devCatagoryTV.setText(devAndDelay[1].substring(1)+"/s");
					} else if(devAndDelay[1].substring(0,1).equals("2")){//hopping indentify:2
						devCatagoryTV.setBackgroundResource(R.drawable.bg_hopping);
						devCatagoryTV.setText(devAndDelay[1].substring(1)+"/min");
					}
					// The tag keeps the raw category and number so the delay dialog can be seeded
					// from it.
					devCatagoryTV.setTag(devAndDelay[1]);//set tag
				}
				else{
					devCatagoryTV.setTag(null);
				}
				
				// The first character of the entry is the state: "0" is closed, anything else is
				// open.
				if (devsConfig[i].substring(0,1).equals("0")) {
					devStateIV.setImageResource(R.drawable.timer_dev_close);
					devStateIV.setTag("0");
				} else {
					devStateIV.setImageResource(R.drawable.timer_dev_open);
					devStateIV.setTag("1");
				}
				
				// Deletion happens on press: the file and devsConfig are rewritten, then the rows
				// are rebuilt without this one.
				devDelRel.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction()==MotionEvent.ACTION_DOWN) {
							devDelIV.setImageResource(R.drawable.delete_dev_item2);
							deleteDevFromFile(pos);
							initSceneDevsContainer();
							return true;
						} else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
							devDelIV.setImageResource(R.drawable.delete_dev_item);
							return true;
						}
						return false;
					}

				});
				
				// Flips the state in both the in-memory array and the file, then redraws.
				devStateIV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (devStateIV.getTag().equals("0")) {
							devStateIV.setImageResource(R.drawable.timer_dev_open);
							devStateIV.setTag("1");
							devsConfig[pos]="1"+devsConfig[pos].substring(1);
							changeDevConfig(pos, "1");
						} else {
							devStateIV.setImageResource(R.drawable.timer_dev_close);
							devStateIV.setTag("0");
							devsConfig[pos]="0"+devsConfig[pos].substring(1);
							changeDevConfig(pos, "0");
						}
						initSceneDevsContainer();
					}
				});
				
				// Remembers which device is being edited. The dialog is seeded from the tag only
				// when the row already has a category.
				devCatagoryTV.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						devPos=pos;
						devDelayDialog.show();
						if (devCatagoryTV.getTag()!=null) {
							// A tag "215" gives category 2 and time 15.
							delayCircle.setCategory(Integer.parseInt(((String)devCatagoryTV.getTag()).substring(0,1)));
							delayCircle.setDelayTime(Integer.parseInt(((String)devCatagoryTV.getTag()).substring(1))
									);
							delayCircle.resetDelayCircle();
						}
					}
				});
				sceneDevsContainer.addView(dev_itemlay);
			}
		}
	}
	
	
	
	/**
	 * Rewrites the stored scene list and replaces the state character of device devpos in scene
	 * scenePos; other scenes are copied unchanged. Example: "A,s1:0Lamp,1Fan" with devpos 0 and
	 * "1" becomes "A,s1:1Lamp,1Fan". devsConfig is updated by the caller.
	 */
	protected void changeDevConfig(int devpos,String butState) {
		FileUtil locSceneConfigFile=new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
		String[] scenes=locSceneConfigFile.readContentFromSDFile(locName).split(";");
		String config="";
		for (int i = 0; i < scenes.length; i++) {
			if (scenePos!=i) {
				config+=scenes[i]+";";
			} else {
				String[] s=scenes[i].split(":");
				config+=s[0];
				if (s.length==2) {
					config+=":";
					String[] devices=s[1].split(",");//以前的配置
					for (int j = 0; j < devices.length; j++) {
						if (j!=devpos) {
							config+=devices[j]+",";
						} else {
							config+=butState+devices[j].substring(1)+",";//根据按钮状态改变位置
						}
					}
					// Drops the trailing comma after the last device.
					config=config.substring(0, config.length()-1);
				}
				config+=";";
			}
		}
		// Drops the final ";" so the stored list has no empty last scene.
		if (config.length()>0) {
			config=config.substring(0, config.length()-1);
		}
		locSceneConfigFile.writeToUpdateKeyname(locName, locName, config);
	}



	/**
	 * Each button swaps to its pressed image on ACTION_DOWN and acts on release or cancel.
	 */
	private void setListeners() {
		sceneAddDevIV.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					sceneAddDevIV.setImageResource(R.drawable.scene_adddev2);
					return true;
				} else if (event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL) {
					sceneAddDevIV.setImageResource(R.drawable.scene_adddev1);
					// Refreshes the device list before the dialog is shown.
					deviceAddlay.resumeDevicesLV();
					devsDialog.show();
					return true;
				}
				return false;
			}
		});
		sceneCancelIV.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					sceneCancelIV.setImageResource(R.drawable.scene_cancel2);
					return true;
				} else if (event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL) {
					sceneCancelIV.setImageResource(R.drawable.scene_cancel1);
					if (addScene) {
						deleteTmpSceneInFile();
					}
					finish();
					return true;
				}
				return false;
			}
		});
		sceneEnsureIV.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					sceneEnsureIV.setImageResource(R.drawable.scene_ensure2);
					return true;
				} else if (event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL) {
					sceneEnsureIV.setImageResource(R.drawable.scene_ensure1);
					// Stays open when validation fails, so the user can correct the name.
					if (checkSceneNameAndSave()) {
						setResult(sceneSetResponse);
						finish();
					}
					return true;
				}
				return false;
			}
		});
		
		dialog_DevicesCancelTV.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					dialog_DevicesCancelTV.setBackgroundColor(Color.GREEN);
					return true;
				} else if (event.getAction()==MotionEvent.ACTION_UP) {
					dialog_DevicesCancelTV.setBackgroundColor(Color.TRANSPARENT);
					devsDialog.cancel();
					return true;
				}
				return false;
			}
		});
		
		dialog_DevicesEnsureTV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					dialog_DevicesEnsureTV.setBackgroundColor(Color.GREEN);
					return true;
				} else if (event.getAction()==MotionEvent.ACTION_UP) {
					dialog_DevicesEnsureTV.setBackgroundColor(Color.TRANSPARENT);
					// The file and devsConfig are updated first, then the rows are rebuilt. The
					// scroll is posted so it runs after the new rows are laid out.
					addDevsToFile();
					initSceneDevsContainer();
					devsDialog.cancel();
					sceneDevsSV.post(new Runnable() {
						@Override
						public void run() {
							sceneDevsSV.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
					return true;
				}
				return false;
				}
		});
		delayCancelTV.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					delayCancelTV.setBackgroundColor(Color.rgb(0, 170, 232));
					return true;
				} else if (event.getAction()==MotionEvent.ACTION_UP) {
					delayCancelTV.setBackgroundColor(Color.TRANSPARENT);
					devDelayDialog.cancel();
					return true;
				}
				return false;
			}
		});
		delayEnsureTV.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					delayEnsureTV.setBackgroundColor(Color.rgb(0, 170, 232));
					return true;
				} else if (event.getAction()==MotionEvent.ACTION_UP) {
					delayEnsureTV.setBackgroundColor(Color.TRANSPARENT);
					// Category and time come from the dial; devPos was set when the row was
					// clicked.
					int devCategory=delayCircle.getCategory();
					int delayTime=delayCircle.getDelayTime();
					changeDevCategory(devCategory, devPos, delayTime);
					initSceneDevsContainer();
					devDelayDialog.cancel();
					return true;
				}
				return false;
			}
		});
	}



	/**
	 * Replaces any "&" suffix of device devPosition with the new category and time, and rebuilds
	 * devsConfig from the scene's devices. Example: "1Lamp&130" with category 2 and time 15
	 * becomes "1Lamp&215"; an entry without a suffix gains one.
	 */
	protected void changeDevCategory(int devCategory, int devPosition,int delayTime) {
		FileUtil locSceneConfigFile=new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
		String[] scenes=locSceneConfigFile.readContentFromSDFile(locName).split(";");
		String config="";
		for (int i = 0; i < scenes.length; i++) {
			if (scenePos!=i) {
				config+=scenes[i]+";";
			} else {
				String[] s=scenes[i].split(":");
				config+=s[0];
				if (s.length==2) {
					config+=":";
					String[] devices=s[1].split(",");//以前的配置
					String devConfig="";
					for (int j = 0; j < devices.length; j++) {
						if (j!=devPosition) {
							config+=devices[j]+",";
							devConfig+=devices[j]+",";
						} else {
							String[] devAndDelay=devices[j].split("&");
							// String concatenation runs left to right, so "&"+2+15 yields "&215",
							// not a sum.
							config+=devAndDelay[0]+"&"+devCategory+delayTime+",";
							devConfig+=devAndDelay[0]+"&"+devCategory+delayTime+",";
						}
					}
					if (devConfig.length()>0) {
						devConfig=devConfig.substring(0, devConfig.length()-1);
					}
					devsConfig=devConfig.split(",");
					config=config.substring(0, config.length()-1);
				}
				config+=";";
			}
		}
		if (config.length()>0) {
			config=config.substring(0, config.length()-1);
		}
		locSceneConfigFile.writeToUpdateKeyname(locName, locName, config);
	}



	/**
	 * Validates the typed name and stores it with the selected icon. A missing entry is created;
	 * an empty value is replaced; a new scene either takes over the "无" placeholder or is
	 * appended; an existing scene is renamed in place with its devices kept. Returns false, with a
	 * toast, when the name is rejected.
	 */
	protected boolean checkSceneNameAndSave() {
		String sceneName=sceneNameET.getEditableText().toString();
		if (sceneName.equals("")) {
			Toast.makeText(this, "请输入情景名称", 1500).show();
			return false;
		}
		// "无" is reserved as the placeholder name, so it cannot be saved as a real scene name.
		if (sceneName.equals("无")) {
			Toast.makeText(this, "情景名称不能为无", 1500).show();
			return false;
		}
		
		FileUtil locSceneConfigFile=new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");//new 情景数据文件
		String config=locSceneConfigFile.readContentFromSDFile(locName);//先读出情景配置，以便之后的验证
		
		if (config==null) {//情景配置文件为空
			locSceneConfigFile.writeToSDFile(locName, sceneName+","+ sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1));
			return true;
		}
		
		if (!config.equals("")) {//情景配置不为空需要判断情景名称是否重复
			String[] s=config.split(";");
			
			//验证情景名称是否重复
			ArrayList<String> sceneNameArr = new ArrayList<String>();
			for (int i = 0; i < s.length; i++) {
				String[] ss=s[i].split(":");//获取第一段
				// The name is the text before the first "," of the part before ":".
				sceneNameArr.add(ss[0].split(",")[0]);//添加情景名称，有可能只有名称，没有图标和设备值配置
			}
			
			//添加情景和修改情景时检查情景名称是否重复不同
			if (addScene) {//添加情景
				boolean duplicate=false;
				// A new scene must differ from every stored name.
				for (int i = 0; i < sceneNameArr.size(); i++) {//只判断情况名称即可
					if (sceneName.equals(sceneNameArr.get(i))) {
						duplicate=true;
						break;
					}
				}
				if (duplicate) {
					Toast.makeText(this, "情景名称重复", 1500).show();
					return false;
				}
				// addDevsToFile appends a "无" placeholder when devices are added first. It is
				// replaced with the real name and icon, and its devices are kept.
				if (sceneNameArr.get(sceneNameArr.size()-1).equals("无")) {//看最后一个是不是为暂存的“无”
					config="";
					for (int i = 0; i < s.length-1; i++) {
						config+=s[i]+";";
					}
					String[] t=s[s.length-1].split(":");
					if (t.length==2) {//最后一个情景含有设备配置
						config+=sceneName+","+ sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1)+":"+t[1];// 只添加情景名称,图标和设备值
					} else {//不含设备配置
						config+=sceneName+","+ sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1);// 只添加情景名称,图标和设备值
					}
					locSceneConfigFile.writeToUpdateKeyname(locName, locName, config);
					return true;
				}
				
				// No placeholder exists, so the scene is appended without devices.
				config+=";"+sceneName+","+ sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1);// 只添加情景名称,图标和设备值
				locSceneConfigFile.writeToUpdateKeyname(locName, locName, config);
				return true;
			}
			
			//修改情景	
			boolean duplicate=false;
			for (int i = 0; i < sceneNameArr.size(); i++) {
				// When editing, the scene's own current name is not counted as a duplicate.
				if (i!=scenePos) {
					if (sceneName.equals(sceneNameArr.get(i))) {
						duplicate=true;
						break;
					}
				}
			}
			if (duplicate) {
				Toast.makeText(this, "情景名称重复", 1500).show();
				return false;
			}
			
			config="";
			for (int i = 0; i < s.length; i++) {
				if (i!=scenePos) {
					config+=s[i]+";";
				} else {
					// Only the edited scene's name and icon change; its ":" device part is copied
					// as is.
					String[] t=s[scenePos].split(":");
					if (t.length==2) {
						config+=sceneName+","+ sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1)+":"+t[1]+";";// 只添加情景名称,图标和设备值
					} else {
						config+=sceneName+","+ sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1)+";";// 只添加情景名称,图标和设备值
					}
				}
			}
			if (config.length()>0) {
				config=config.substring(0, config.length()-1);
			}
			locSceneConfigFile.writeToUpdateKeyname(locName, locName, config);
			return true;
		} else {//情景配置为空
			// The entry exists but is empty, so the scene becomes the only one.
			locSceneConfigFile.writeToUpdateKeyname(locName, locName, sceneName+","+ sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1));
			return true;
		}
	}



	/**
	 * Removes the last scene only if it is named "无". For example, "A,s1;无,s1:1Lamp" becomes
	 * "A,s1".
	 */
	protected void deleteTmpSceneInFile() {
		FileUtil locSceneConfigFile=new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
		String config=locSceneConfigFile.readContentFromSDFile(locName);
		if (config==null||config.equals("")) {
			return;
		}
		String[] s=config.split(";");
		if ((s[s.length-1].split(":"))[0].split(",")[0].equals("无")) {//暂存的无情景
			config="";
			for (int i = 0; i < s.length-1; i++) {
				config+=s[i]+";";
			}
			if (config.length()>0) {
				config=config.substring(0, config.length()-1);
			}
			locSceneConfigFile.writeToUpdateKeyname(locName, locName, config);
		}
	}



	/**
	 * Removes device devPos from scene scenePos and refreshes devsConfig. Removing the only device
	 * also drops the ":" separator: "A,s1:1Lamp" becomes "A,s1", because the trailing-char trim
	 * then removes the ":".
	 */
	protected void deleteDevFromFile(int devPos) {
		FileUtil sceneConfigFile=new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
		String[] scenes=sceneConfigFile.readContentFromSDFile(locName).split(";");//读出情景列表
		String config="";
		for (int i = 0; i < scenes.length; i++) {
			if (i!=scenePos) {
				config+=scenes[i]+";";
			} 
			else {
				String devConfig="";
				String[] s=scenes[i].split(":");
				config+=s[0];
				if (s.length==2) {//配置长度为2，设备不为空
					String[] devices=s[1].split(",");
					config+=":";
					for (int j = 0; j < devices.length; j++) {
						if (j!=devPos) {//添加除删除设备之外的设备
							config+=devices[j]+",";
							devConfig+=devices[j]+",";
						}
					}
					config=config.substring(0, config.length()-1);	
					config+=";";
					if (devConfig.length()>0) {
						devConfig=devConfig.substring(0, devConfig.length()-1);
					}
				}
				// A scene without devices leaves devConfig empty, giving [""], which shows no
				// rows.
				devsConfig=devConfig.split(",");
			}
		}
		if (config.length()>0) {
			config=config.substring(0, config.length()-1);
		}
		sceneConfigFile.writeToUpdateKeyname(locName, locName, config);
	}
	
	/**
	 * Merges the devices picked in the add dialog into scene scenePos, creating a "无" placeholder
	 * scene when the scene is not stored yet. A null selection changes nothing.
	 */
	protected void addDevsToFile() {
		String addDevConfig=deviceAddlay.getAddedDevs();
		if (addDevConfig==null) {
			return;
		}
		String[] addDevices=addDevConfig.split(",");
		FileUtil sceneConfigFile=new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
		String config=sceneConfigFile.readContentFromSDFile(locName);
		// No entry for this location: it is created holding only a placeholder scene with the
		// picked devices.
		if (config==null) {//情景配置文件为空--->添加一个情景和其中的设备配置（在否之后点添加设备都会判断配置是否为空）
			System.out.println("无情景配置进行添加2");
			config="";
			config+="无,s1:"+addDevConfig;
			sceneConfigFile.writeToSDFile(locName, config);
			devsConfig=addDevConfig.split(",");
			return;
		}
		if (!config.equals("")) {//情景配置文件不为空---》重点
			String[] s=config.split(";");
			config="";
			if (scenePos<s.length) {//已经存在的情景加设备（且情景未新增）
				String[] sceneConfig=s[scenePos].split(":");
				for (int i = 0; i < s.length; i++) {
					if (i!=scenePos) {
						config+=s[i]+";";
					} else {
						String devConfig="";
						// The name and icon come from the fields loaded by initUI, not from the
						// edit box, so unsaved edits are not written here.
						config+=sceneName+","+sceneIcon+":";
						if (sceneConfig.length==2) {//已含有设备
							String[] currentDevices=sceneConfig[1].split(",");//devices已经在
							config+=sceneConfig[1];//添加已在的设备
							devConfig=sceneConfig[1];
							for (int j = 0; j < addDevices.length; j++) {//去掉已有的设备
								for (int k = 0; k < currentDevices.length; k++) {
									// Duplicates are matched on the name after the state char (before any "&"), so
									// "0Lamp" and "1Lamp" are the same device. A matched entry is
									// overwritten with the sentinel "0" and skipped below.
									if ((addDevices[j].substring(1)).equals(currentDevices[k].split("&")[0].substring(1))) {
										addDevices[j]="0";
										break;
									}
								}
								if (!addDevices[j].equals("0")) {
									config+=","+addDevices[j];//添加去重复后增加的设备
									devConfig+=","+addDevices[j];//添加去重复后增加的设备
								}
							}
							config+=";";
						} else if (sceneConfig.length==1) {//不含有设备
							config+=addDevConfig+";";//添加添加的，已去重
							devConfig=addDevConfig;
						}
						devsConfig=devConfig.split(",");
					}
				}
				if (config.length()>0) {
					config=config.substring(0, config.length()-1);
				}
				sceneConfigFile.writeToUpdateKeyname(locName, locName, config);
			} else {//情景新增
				// A new scene is appended as the last entry. A later save replaces it, and cancel
				// or back deletes it, because both look only at the last scene.
				config=sceneConfigFile.readContentFromSDFile(locName);
				config+=";无,s1:"+addDevConfig;
				sceneConfigFile.writeToUpdateKeyname(locName, locName, config);
				devsConfig=addDevConfig.split(",");
			}
			
		} else {//情景配置文件为空--->添加一个情景和其中的设备配置（在否之后点添加设备都会判断配置是否为空）
			config="";
			config+="无,s1:"+addDevConfig;
			sceneConfigFile.writeToUpdateKeyname(locName, locName, config);
			devsConfig=addDevConfig.split(",");
		}
	}
	

	
	private void initSceneSP() {
		sceneIconNames=getResources().getStringArray(R.array.scene_picnames);
		setSceneSP(sceneIconsSP, sceneIconNames);
	}
	/**
	 * Maps each name to its drawable id, so the spinner positions match the array indices that
	 * initUI and the save code rely on.
	 */
	private void setSceneSP(Spinner spinner,String[] sceneIconNames) {
		Resources res = getResources();
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i=0;i<sceneIconNames.length;i++){
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image",res.getIdentifier(sceneIconNames[i], "drawable", getPackageName()));
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, 
				R.layout.spinner_item, new String[]{"image"}, 
				new int[]{R.id.spinner_image});
		spinner.setAdapter(simpleAdapter);
	}
	/**
	 * Also builds the device add dialog. delayCircle must already exist, because its buttons are
	 * looked up here.
	 */
	private void findViews() {
		settedlocNameTV=(TextView)findViewById(R.id.setedLocNameTV);
		sceneIconsSP=(Spinner)findViewById(R.id.scenepicSP);
		sceneNameET=(UnderlineEditText)findViewById(R.id.sceneNameET);
		sceneAddDevIV=(ImageView)findViewById(R.id.sceneAddDevIV);
		sceneCancelIV=(ImageView)findViewById(R.id.sceneCancelIV);
		sceneEnsureIV=(ImageView)findViewById(R.id.sceneEnsureIV);
		sceneDevsContainer=(LinearLayout)findViewById(R.id.scenedevsContainlay);
		sceneDevsSV=(ScrollView)findViewById(R.id.scene_devs_SV);
		
		devsDialog=new Dialog(this, R.style.FullScreenDialog);
		deviceAddlay=new DeviceAddDialog(this);
		devsDialog.setContentView(deviceAddlay);
		
		dialog_DevicesCancelTV=(TextView) deviceAddlay.findViewById(R.id.dialog_device_cancelTV);
		dialog_DevicesEnsureTV=(TextView) deviceAddlay.findViewById(R.id.dialog_device_ensureTV);
		
		delayEnsureTV=(TextView)delayCircle.findViewById(R.id.delaySetEnsureTV);
		delayCancelTV=(TextView)delayCircle.findViewById(R.id.delaySetCancelTV);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a new scene removes the placeholder before the default handling closes the
		// activity.
		if (keyCode==KeyEvent.KEYCODE_BACK&&addScene) {
			deleteTmpSceneInFile();
		}
		return super.onKeyDown(keyCode, event);
	}

}
