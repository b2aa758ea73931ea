/*
 * Edits one camera entry for the current user. When started with a non-empty "CameraName" extra,
 * it loads that entry's comma-separated record from the user's cameraDevices.txt into the form;
 * otherwise it prefills default credentials for a new entry. The save button validates the fields.
 * It then writes brand, connection mode, address, port, user, an empty password slot and channel
 * as one line keyed by the device name, and keeps the password separately in default shared
 * preferences under passwordKey. setCameraName is shared by loading, validation and saving, so
 * dataInit must run before any touch handler fires.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.telbevex.newsmarthome.util.FileUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CameraSetActivity extends Activity {
	
	private EditText cameraNameET,cameraAddrET,cameraPortET,cameraUsrET,cameraPwdET,cameraChannerET;
	private Spinner cameraConModeSP,cameraBrandSP;
	private ImageView cameraset_backIV,cameraset_saveIV;
	/**
	 * Name of the entry being edited, taken from the intent; the empty string marks a new camera,
	 * which makes saveCamera add instead of rename.
	 */
	private String setCameraName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_set);
		initActivity();
	}
	
	/**
	 * findViews must run first because dataInit and setListeners both use the view fields it
	 * assigns.
	 */
	private void initActivity() {
		findViews();
		dataInit();
		setListeners();
	}
	
	// 对监听的处理
	private void setListeners() {
		// 返回按钮的监听
		cameraset_backIV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN is what keeps the later UP or CANCEL events of the
				// same gesture coming to this listener; UP and CANCEL both restore the image and
				// close without saving.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					cameraset_backIV.setImageResource(R.drawable.netset_back2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					cameraset_backIV.setImageResource(R.drawable.netset_back1);
					CameraSetActivity.this.finish();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					cameraset_backIV.setImageResource(R.drawable.netset_back1);
					CameraSetActivity.this.finish();
					return true;
				}
				return false;
			}

		});
		// 保存按钮的监听
		cameraset_saveIV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					cameraset_saveIV.setImageResource(R.drawable.netset_save2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					cameraset_saveIV.setImageResource(R.drawable.netset_save1);
					// Only a form that passes every check is saved and closes the screen; on
					// failure the activity stays open and a toast names the field.
					if (isComplianceWithRule()) {
						saveCamera();
						CameraSetActivity.this.finish();
					}
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					cameraset_saveIV.setImageResource(R.drawable.netset_save1);
					if (isComplianceWithRule()) {
						saveCamera();
						CameraSetActivity.this.finish();
					}
					return true;
				}
				return false;
			}

			/**
			 * 功能：保存摄像头配置；密码不写入外部存储的文件，存在应用自己的设置里
			 */
			private void saveCamera() {
				// The record has seven comma-separated fields in the order dataInit reads them
				// back, e.g. "A,IP,host,8000,admin,,1", where the sixth slot is left empty.
				FileUtil camerasFile=new FileUtil(AppOpenActivity.UserName,"cameraDevices.txt");
				String config="";
				config+=cameraBrandSP.getSelectedItem().toString()+",";
				config+=cameraConModeSP.getSelectedItem().toString()+",";
				config+=cameraAddrET.getEditableText().toString()+",";
				config+=cameraPortET.getEditableText().toString()+",";
				config+=cameraUsrET.getEditableText().toString()+",";
				config+=",";//密码项留空
				config+=cameraChannerET.getEditableText().toString();
				// An empty setCameraName appends a new entry under the typed name; otherwise the
				// entry under the old name is replaced under the possibly changed name.
				if(setCameraName.equals("")){
					camerasFile.writeToSDFile(cameraNameET.getEditableText().toString(), config);
				}else{
					camerasFile.writeToUpdateKeyname(setCameraName, cameraNameET.getEditableText().toString(), config);
				}
				// Removing the old name's key before putting the new one moves the password along
				// on a rename; commit writes the change synchronously.
				PreferenceManager.getDefaultSharedPreferences(CameraSetActivity.this).edit()
						.remove(passwordKey(setCameraName))
						.putString(passwordKey(cameraNameET.getEditableText().toString()),
								cameraPwdET.getEditableText().toString()).commit();
			}

			// 校验输入项，并检查设备名称是否重复
			private boolean isComplianceWithRule() {
				// matches() needs the whole string to be one to five digits, so "80a", "" and
				// "123456" fail while "0" or "99999" pass.
				Pattern intPattern=Pattern.compile("\\d{1,5}");
				boolean result;
				String port,channer;
				port=cameraPortET.getEditableText().toString();
				channer=cameraChannerET.getEditableText().toString();
				// Checks run in this order and stop at the first failure, so each press shows at
				// most one toast.
				if(cameraNameET.getEditableText().toString().equals("")){
					Toast.makeText(CameraSetActivity.this, "设备名称不能为空", 2000).show();
					result=false;
				}else if(cameraAddrET.getEditableText().toString().equals("")){
					Toast.makeText(CameraSetActivity.this, "地址不能为空", 2000).show();
					result=false;
				}else if(!intPattern.matcher(port).matches()){
					Toast.makeText(CameraSetActivity.this, "端口格式错误", 2000).show();
					result=false;
				}else if(cameraUsrET.getEditableText().toString().equals("")){
					Toast.makeText(CameraSetActivity.this, "用户名不能为空", 2000).show();
					result=false;
				}else if((cameraAddrET.getEditableText().toString()+cameraUsrET.getEditableText().toString()).contains(",")){
					// 逗号是配置各项的分隔符
					Toast.makeText(CameraSetActivity.this, "地址和用户名不能包含逗号", 2000).show();
					result=false;
				}else if(cameraPwdET.getEditableText().toString().equals("")){
					Toast.makeText(CameraSetActivity.this, "密码不能为空", 2000).show();
					result=false;
				}else if(!intPattern.matcher(channer).matches()){
					Toast.makeText(CameraSetActivity.this, "通道数格式错误", 2000).show();
					result=false;
				}else{
					// The duplicate check is skipped when the name is unchanged, so re-saving an
					// entry does not collide with itself; otherwise any existing key that equals
					// the typed name exactly blocks the save.
					if(!setCameraName.equals(cameraNameET.getText().toString())){
						FileUtil camerasFile=new FileUtil(AppOpenActivity.UserName,"cameraDevices.txt");
						ArrayList<String> cameraNames=camerasFile.readKeysfromSDFile();
						for (int i = 0; i < cameraNames.size(); i++) {
							if(cameraNames.get(i).equals(cameraNameET.getText().toString())){
								Toast.makeText(CameraSetActivity.this, "设备名称已存在", 2000).show();
								return false;
							}
						}
					}
					result=true;
				}
				return result;
			}
		});

	}

	private void dataInit() {
		setCameraName=getIntent().getStringExtra("CameraName");
		if (!setCameraName.equals("")) {
			// 读取摄像头数据，并显示
			FileUtil cameraDevicesFile = new FileUtil(AppOpenActivity.UserName,
					"cameraDevices.txt");
			// Indexes follow the field order written by saveCamera.
			String[] s = cameraDevicesFile.readContentFromSDFile(setCameraName)
					.split(",");
			// A brand or mode string matching neither option leaves that spinner on its default
			// selection.
			if (s[0].equals("海康"))
				cameraBrandSP.setSelection(0);
			else if (s[0].equals("大华"))
				cameraBrandSP.setSelection(1);
			if (s[1].equals("IP"))
				cameraConModeSP.setSelection(0);
			else if (s[1].equals("域名"))
				cameraConModeSP.setSelection(1);
			cameraNameET.setText(setCameraName);
			cameraAddrET.setText(s[2]);
			cameraPortET.setText(s[3]);
			cameraUsrET.setText(s[4]);
			// The password preference for this name wins; the file's sixth field is used only when
			// no preference exists.
			cameraPwdET.setText(PreferenceManager.getDefaultSharedPreferences(this)
					.getString(passwordKey(setCameraName), s[5]));
			cameraChannerET.setText(s[6]);
		} else {
			// New entries start with these credentials, which the user can overwrite before
			// saving.
			cameraUsrET.setText("admin");
			cameraPwdET.setText("12345");
		}
	}

	/** 摄像头密码在默认设置里的键（每个用户、每个摄像头一个） */
	static String passwordKey(String cameraName) {
		// User "u" and camera "door" give "u_camera_pwd_door", so the same camera name under
		// different users gets separate keys.
		return AppOpenActivity.UserName + "_camera_pwd_" + cameraName;
	}

	// 初始化控件的引用变量
	private void findViews() {
		cameraNameET=(EditText) findViewById(R.id.cameraNameET);
		cameraAddrET=(EditText) findViewById(R.id.cameraAddrET);
		cameraPortET=(EditText) findViewById(R.id.cameraPortET);
		cameraUsrET=(EditText) findViewById(R.id.cameraUsrET);
		cameraPwdET=(EditText) findViewById(R.id.cameraPwdET);
		cameraChannerET=(EditText) findViewById(R.id.channerNumET);
		cameraConModeSP=(Spinner) findViewById(R.id.cameraConModeSP);
		cameraBrandSP=(Spinner) findViewById(R.id.cameraBrandSP);
		
		cameraset_backIV = (ImageView) findViewById(R.id.cameraset_backIV);
		cameraset_saveIV = (ImageView) findViewById(R.id.cameraset_saveIV);
	}
}
