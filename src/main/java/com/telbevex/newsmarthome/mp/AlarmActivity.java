package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.telbevex.newsmarthome.entity.ExitApplication;
import com.telbevex.newsmarthome.util.DensityUtil;

public class AlarmActivity extends Activity implements OnFocusChangeListener,
        OnTouchListener, OnClickListener {
	private SharedPreferences preferences = null;
	private Editor editor = null;
	public static int btPos = -1; /* 1:At home 2:leave home 3:fire 4:emergency 5:siren 6:Medical */
	/* IV: ImageView */
	private ImageView atHomeIV;
	private ImageView leaveHomeIV;
	private ImageView fireIV;
	private ImageView emergencyIV;
	private ImageView sirenIV;
	private ImageView medicalIV;
	private ImageView disarmingIV;

	private ImageView defenseState1IV;
	private ImageView defenseState2IV;
	private ImageView defenseState3IV;
	private ImageView defenseState4IV;
	private ImageView defenseState5IV;
	private ImageView defenseState6IV;
	private ImageView defenseState7IV;
	private ImageView defenseState8IV;
	
	public static String alarm_Action = "com.telbevex.newsmarthome.mp.AlarmActivity.alarmAction";
	public static String disarming_Action = "com.telbevex.newsmarthome.mp.AlarmActivity.disarmingAction";
	public static String arming_Action = "com.telbevex.newsmarthome.mp.AlarmActivity.armingAction";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.alarm);
		ExitApplication.getInstance().addActivity(this);
		initActivity();
	}

	private void initActivity() {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this); /*get SharedPreferences*/
		this.editor = preferences.edit();
		initEditTV(); /*init defense area text views*/
		initDefenseBts(); /*init the guard mode bts*/
		initDefenseStateBts(); /*init arming/disarming/alarm bt*/
		registerReceiver(); /*register receiver, get the alarm message*/
	}
	
	private void registerReceiver(){
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction(alarm_Action); /*Defense area alarm*/
		itFilter.addAction(arming_Action); /*Defense area arming*/
		itFilter.addAction(disarming_Action); /*Defense area disarming*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			AlarmActivity.this.registerReceiver(guardAlarmReceiver, itFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			AlarmActivity.this.registerReceiver(guardAlarmReceiver, itFilter);
		}
	}

	private void initDefenseStateBts() {
		defenseState1IV = (ImageView) this.findViewById(R.id.defense_state1IV);
		defenseState2IV = (ImageView) this.findViewById(R.id.defense_state2IV);
		defenseState3IV = (ImageView) this.findViewById(R.id.defense_state3IV);
		defenseState4IV = (ImageView) this.findViewById(R.id.defense_state4IV);
		defenseState5IV = (ImageView) this.findViewById(R.id.defense_state5IV);
		defenseState6IV = (ImageView) this.findViewById(R.id.defense_state6IV);
		defenseState7IV = (ImageView) this.findViewById(R.id.defense_state7IV);
		defenseState8IV = (ImageView) this.findViewById(R.id.defense_state8IV);
		
		/*the default value is to "disarming"*/
		String defenseState1 = this.preferences.getString(AppOpenActivity.UserName+"_guard_area1", "disarming");
		String defenseState2 = this.preferences.getString(AppOpenActivity.UserName+"_guard_area2", "disarming");
		String defenseState3 = this.preferences.getString(AppOpenActivity.UserName+"_guard_area3", "disarming");
		String defenseState4 = this.preferences.getString(AppOpenActivity.UserName+"_guard_area4", "disarming");
		String defenseState5 = this.preferences.getString(AppOpenActivity.UserName+"_guard_area5", "disarming");
		String defenseState6 = this.preferences.getString(AppOpenActivity.UserName+"_guard_area6", "disarming");
		String defenseState7 = this.preferences.getString(AppOpenActivity.UserName+"_guard_area7", "disarming");
		String defenseState8 = this.preferences.getString(AppOpenActivity.UserName+"_guard_area8", "disarming");
		if(defenseState1.equals("disarming")){
			defenseState1IV.setTag("0");
			defenseState1IV.setImageResource(R.drawable.disarming);
		}else if(defenseState1.equals("arming")){
			defenseState1IV.setTag("1");
			defenseState1IV.setImageResource(R.drawable.arming);
		}else if (defenseState1.equals("alarm")){
			defenseState1IV.setTag("2");
			defenseState1IV.setImageResource(R.drawable.defensealarm);
		}
		
		if(defenseState2.equals("disarming")){
			defenseState2IV.setTag("0");
			defenseState2IV.setImageResource(R.drawable.disarming);
		}else if(defenseState2.equals("arming")){
			defenseState2IV.setTag("1");
			defenseState2IV.setImageResource(R.drawable.arming);
		}else if (defenseState2.equals("alarm")){
			defenseState2IV.setTag("2");
			defenseState2IV.setImageResource(R.drawable.defensealarm);
		}
		
		if(defenseState3.equals("disarming")){
			defenseState3IV.setTag("0");
			defenseState3IV.setImageResource(R.drawable.disarming);
		}else if(defenseState3.equals("arming")){
			defenseState3IV.setTag("1");
			defenseState3IV.setImageResource(R.drawable.arming);
		}else if (defenseState3.equals("alarm")){
			defenseState3IV.setTag("2");
			defenseState3IV.setImageResource(R.drawable.defensealarm);
		}
		
		if(defenseState4.equals("disarming")){
			defenseState4IV.setTag("0");
			defenseState4IV.setImageResource(R.drawable.disarming);
		}else if(defenseState4.equals("arming")){
			defenseState4IV.setTag("1");
			defenseState4IV.setImageResource(R.drawable.arming);
		}else if (defenseState4.equals("alarm")){
			defenseState4IV.setTag("2");
			defenseState4IV.setImageResource(R.drawable.defensealarm);
		}
		
		if(defenseState5.equals("disarming")){
			defenseState5IV.setTag("0");
			defenseState5IV.setImageResource(R.drawable.disarming);
		}else if(defenseState5.equals("arming")){
			defenseState5IV.setTag("1");
			defenseState5IV.setImageResource(R.drawable.arming);
		}else if (defenseState5.equals("alarm")){
			defenseState5IV.setTag("2");
			defenseState5IV.setImageResource(R.drawable.defensealarm);
		}
		
		if(defenseState6.equals("disarming")){
			defenseState6IV.setTag("0");
			defenseState6IV.setImageResource(R.drawable.disarming);
		}else if(defenseState6.equals("arming")){
			defenseState6IV.setTag("1");
			defenseState6IV.setImageResource(R.drawable.arming);
		}else if (defenseState6.equals("alarm")){
			defenseState6IV.setTag("2");
			defenseState6IV.setImageResource(R.drawable.defensealarm);
		}
		
		if(defenseState7.equals("disarming")){
			defenseState7IV.setTag("0");
			defenseState7IV.setImageResource(R.drawable.disarming);
		}else if(defenseState7.equals("arming")){
			defenseState7IV.setTag("1");
			defenseState7IV.setImageResource(R.drawable.arming);
		}else if (defenseState7.equals("alarm")){
			defenseState7IV.setTag("2");
			defenseState7IV.setImageResource(R.drawable.defensealarm);
		}
		
		if(defenseState8.equals("disarming")){
			defenseState8IV.setTag("0");
			defenseState8IV.setImageResource(R.drawable.disarming);
		}else if(defenseState8.equals("arming")){
			defenseState8IV.setTag("1");
			defenseState8IV.setImageResource(R.drawable.arming);
		}else if (defenseState8.equals("alarm")){
			defenseState8IV.setTag("2");
			defenseState8IV.setImageResource(R.drawable.defensealarm);
		}
		
		defenseState1IV.setOnClickListener(this);
		defenseState2IV.setOnClickListener(this);
		defenseState3IV.setOnClickListener(this);
		defenseState4IV.setOnClickListener(this);
		defenseState5IV.setOnClickListener(this);
		defenseState6IV.setOnClickListener(this);
		defenseState7IV.setOnClickListener(this);
		defenseState8IV.setOnClickListener(this);
	}

	private void initDefenseBts() {
		/** set the layout_height of the guard buttons and show the picture of the last pressed one*/
		LinearLayout guardBtsLay = (LinearLayout) this.findViewById(R.id.guardBtsLay);
		int screenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				(screenHeight - DensityUtil.dip2px(this, 190)) * 2 / 5);
		guardBtsLay.setLayoutParams(layout);

		atHomeIV = (ImageView) this.findViewById(R.id.at_homeIV);
		leaveHomeIV = (ImageView) this.findViewById(R.id.leave_homeIV);
		fireIV = (ImageView) this.findViewById(R.id.fireIV);
		emergencyIV = (ImageView) this.findViewById(R.id.emergencyIV);
		sirenIV = (ImageView) this.findViewById(R.id.sirenIV);
		medicalIV = (ImageView) this.findViewById(R.id.medicalIV);
		disarmingIV = (ImageView) this.findViewById(R.id.disarmingIV);

		atHomeIV.setOnTouchListener(this);
		leaveHomeIV.setOnTouchListener(this);
		fireIV.setOnTouchListener(this);
		emergencyIV.setOnTouchListener(this);
		sirenIV.setOnTouchListener(this);
		medicalIV.setOnTouchListener(this);
		disarmingIV.setOnTouchListener(this);
		
		switch (btPos) {
		case 1:
			atHomeIV.setImageResource(R.drawable.at_home2);
			break;
		case 2:
			leaveHomeIV.setImageResource(R.drawable.leave_home2);
			break;
		case 3:
			fireIV.setImageResource(R.drawable.fire2);
			break;
		case 4:
			emergencyIV.setImageResource(R.drawable.emergency2);
			break;
		case 5:
			sirenIV.setImageResource(R.drawable.siren2);
			break;
		case 6:
			medicalIV.setImageResource(R.drawable.medical2);
			break;
		default:
			break;
		}
	}

	private void initEditTV() {
		LinearLayout defenseETLay = (LinearLayout) this
				.findViewById(R.id.defenseETLay);
		int screenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				(screenHeight - DensityUtil.dip2px(this, 190)) * 3 / 5);
		defenseETLay.setLayoutParams(layout);

		EditText defense_area1ET = (EditText) this.findViewById(R.id.defense_area1ET);
		EditText defense_area2ET = (EditText) this.findViewById(R.id.defense_area2ET);
		EditText defense_area3ET = (EditText) this.findViewById(R.id.defense_area3ET);
		EditText defense_area4ET = (EditText) this.findViewById(R.id.defense_area4ET);
		EditText defense_area5ET = (EditText) this.findViewById(R.id.defense_area5ET);
		EditText defense_area6ET = (EditText) this.findViewById(R.id.defense_area6ET);
		EditText defense_area7ET = (EditText) this.findViewById(R.id.defense_area7ET);
		EditText defense_area8ET = (EditText) this.findViewById(R.id.defense_area8ET);
		defense_area1ET.setTag(1);
		defense_area2ET.setTag(2);
		defense_area3ET.setTag(3);
		defense_area4ET.setTag(4);
		defense_area5ET.setTag(5);
		defense_area6ET.setTag(6);
		defense_area7ET.setTag(7);
		defense_area8ET.setTag(8);

		/** set the listener, when the editText loses focus,
		 * onFocusChange saves its text under the area number in the tag*/
		defense_area1ET.setOnFocusChangeListener(this);
		defense_area2ET.setOnFocusChangeListener(this);
		defense_area3ET.setOnFocusChangeListener(this);
		defense_area4ET.setOnFocusChangeListener(this);
		defense_area5ET.setOnFocusChangeListener(this);
		defense_area6ET.setOnFocusChangeListener(this);
		defense_area7ET.setOnFocusChangeListener(this);
		defense_area8ET.setOnFocusChangeListener(this);

		defense_area1ET.setText(this.preferences.getString("defense_area1", "防区1"));
		defense_area2ET.setText(this.preferences.getString("defense_area2", "防区2"));
		defense_area3ET.setText(this.preferences.getString("defense_area3", "防区3"));
		defense_area4ET.setText(this.preferences.getString("defense_area4", "防区4"));
		defense_area5ET.setText(this.preferences.getString("defense_area5", "防区5"));
		defense_area6ET.setText(this.preferences.getString("defense_area6", "防区6"));
		defense_area7ET.setText(this.preferences.getString("defense_area7", "防区7"));
		defense_area8ET.setText(this.preferences.getString("defense_area8", "防区8"));

		/**
		 * When the layout around the defense area names is touched, the EditText must lose
		 * focus. So the outside view must get the focus
		 **/
		LinearLayout defenseETlay = (LinearLayout) this.findViewById(R.id.defenseETLay);
		defenseETlay.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				defenseETlay.setFocusable(true);
				defenseETlay.setFocusableInTouchMode(true);
				defenseETlay.requestFocus();
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(guardAlarmReceiver); 
		super.onDestroy();
	}
	
	private BroadcastReceiver guardAlarmReceiver = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("SmartHome",intent.getAction());
			if(intent.getAction().equals(AlarmActivity.alarm_Action)){
				int areaNub = intent.getIntExtra("alarmArea", 0);  /*get the Alarm area*/
				switch(areaNub){
				case 1:
					defenseState1IV.setImageResource(R.drawable.defensealarm);
					defenseState1IV.setTag("2");
					break;								
				case 2:
					defenseState2IV.setImageResource(R.drawable.defensealarm);
					defenseState2IV.setTag("2");
					break;
				case 3:
					defenseState3IV.setImageResource(R.drawable.defensealarm);
					defenseState3IV.setTag("2");
					break;
				case 4:
					defenseState4IV.setImageResource(R.drawable.defensealarm);
					defenseState4IV.setTag("2");
					break;						
				case 5:
					defenseState5IV.setImageResource(R.drawable.defensealarm);
					defenseState5IV.setTag("2");
					break;
				case 6:
					defenseState6IV.setImageResource(R.drawable.defensealarm);
					defenseState6IV.setTag("2");
					break;	
				case 7:
					defenseState7IV.setImageResource(R.drawable.defensealarm);
					defenseState7IV.setTag("2");
					break;
				case 8:
					defenseState8IV.setImageResource(R.drawable.defensealarm);
					defenseState8IV.setTag("2");
					break;
				}	
			}else if(intent.getAction().equals(AlarmActivity.arming_Action)){
				int areaNub = intent.getIntExtra("alarmArea", 0);  /*get the Alarm area*/
				switch(areaNub){
				case 1:
					defenseState1IV.setImageResource(R.drawable.arming);
					defenseState1IV.setTag("1");
					break;
				case 2:
					defenseState2IV.setImageResource(R.drawable.arming);
					defenseState2IV.setTag("1");
					break;
				case 3:
					defenseState3IV.setImageResource(R.drawable.arming);
					defenseState3IV.setTag("1");
					break;
				case 4:
					defenseState4IV.setImageResource(R.drawable.arming);
					defenseState4IV.setTag("1");
					break;
				case 5:
					defenseState5IV.setImageResource(R.drawable.arming);
					defenseState5IV.setTag("1");
					break;
				case 6:
					defenseState6IV.setImageResource(R.drawable.arming);
					defenseState6IV.setTag("1");
					break;
				case 7:
					defenseState7IV.setImageResource(R.drawable.arming);
					defenseState7IV.setTag("1");
					break;
				case 8:
					defenseState8IV.setImageResource(R.drawable.arming);
					defenseState8IV.setTag("1");
					break;
				}
			}else if(intent.getAction().equals(AlarmActivity.disarming_Action)){
				int areaNub = intent.getIntExtra("alarmArea", 0);  /*get the Alarm area*/
				switch(areaNub){
				case 1:
					defenseState1IV.setImageResource(R.drawable.disarming);
					defenseState1IV.setTag("0");
					break;								
				case 2:
					defenseState2IV.setImageResource(R.drawable.disarming);
					defenseState2IV.setTag("0");
					break;
				case 3:
					defenseState3IV.setImageResource(R.drawable.disarming);
					defenseState3IV.setTag("0");
					break;
				case 4:
					defenseState4IV.setImageResource(R.drawable.disarming);
					defenseState4IV.setTag("0");
					break;						
				case 5:
					defenseState5IV.setImageResource(R.drawable.disarming);
					defenseState5IV.setTag("0");
					break;
				case 6:
					defenseState6IV.setImageResource(R.drawable.disarming);
					defenseState6IV.setTag("0");
					break;	
				case 7:
					defenseState7IV.setImageResource(R.drawable.disarming);
					defenseState7IV.setTag("0");
					break;
				case 8:
					defenseState8IV.setImageResource(R.drawable.disarming);
					defenseState8IV.setTag("0");
					break;
				}
			}
		}
	};

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			EditText temET = (EditText) v;
			int id = (Integer) v.getTag();
			if (id >= 1 && id <= 8) {
				editor.putString("defense_area" + id, temET.getText().toString());
				editor.commit();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.at_homeIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.atHomeIV
						.setImageResource(R.drawable.at_home_down);
				this.resetBtIcon();
				this.sendCode(R.id.at_homeIV);
				return true;
			} else {
				if((event.getAction() == MotionEvent.ACTION_UP)
						| (event.getAction() == MotionEvent.ACTION_CANCEL)){
					atHomeIV.setImageResource(R.drawable.at_home2);
					btPos = 1;
					return true;
				}
			}
			break;
		case R.id.leave_homeIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				leaveHomeIV.setImageResource(R.drawable.leave_home_down);
				this.resetBtIcon();
				this.sendCode(R.id.leave_homeIV);
				return true;
			} else {
				if((event.getAction() == MotionEvent.ACTION_UP)
						| (event.getAction() == MotionEvent.ACTION_CANCEL)){
					leaveHomeIV.setImageResource(R.drawable.leave_home2);
					btPos = 2;
					return true;
				}
			}
			break;
		case R.id.fireIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				fireIV.setImageResource(R.drawable.fire_down);
				this.resetBtIcon();
				this.sendCode(R.id.fireIV);
				return true;
			} else {
				if((event.getAction() == MotionEvent.ACTION_UP)
						| (event.getAction() == MotionEvent.ACTION_CANCEL)){
					fireIV.setImageResource(R.drawable.fire2);
					btPos = 3;
					return true;
				}	
			}
			break;
		case R.id.emergencyIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				emergencyIV.setImageResource(R.drawable.emergency_down);
				this.resetBtIcon();
				this.sendCode(R.id.emergencyIV);
				return true;
			} else {
				if((event.getAction() == MotionEvent.ACTION_UP)
						| (event.getAction() == MotionEvent.ACTION_CANCEL)){
					emergencyIV.setImageResource(R.drawable.emergency2);
					btPos = 4;
					return true;
				}
			}
			break;
		case R.id.sirenIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sirenIV.setImageResource(R.drawable.siren_down);
				this.resetBtIcon();
				this.sendCode(R.id.sirenIV);
				return true;
			}  else {
				if((event.getAction() == MotionEvent.ACTION_UP)
						| (event.getAction() == MotionEvent.ACTION_CANCEL)){
					sirenIV.setImageResource(R.drawable.siren2);
					btPos = 5;
					return true;
				}
			}
			break;
		case R.id.medicalIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				medicalIV.setImageResource(R.drawable.medical_down);
				this.resetBtIcon();
				this.sendCode(R.id.medicalIV);
				return true;
			} else {
				if((event.getAction() == MotionEvent.ACTION_UP)
						| (event.getAction() == MotionEvent.ACTION_CANCEL)){
					medicalIV.setImageResource(R.drawable.medical2);
					btPos = 6;
					return true;
				}
			}
			break;
		case R.id.disarmingIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				disarmingIV.setImageResource(R.drawable.disarming_down);
				this.resetBtIcon();
				this.sendCode(R.id.disarmingIV);
				return true;
			} else {
				if((event.getAction() == MotionEvent.ACTION_UP)
						| (event.getAction() == MotionEvent.ACTION_CANCEL)){
					disarmingIV.setImageResource(R.drawable.disarming1);
					return true;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void sendCode(int id) {
		switch (id) {
		case R.id.at_homeIV:
			HomeActivity.client.SendMsg("\u0002B41E009999990200075A\u0003");
			break;
		case R.id.leave_homeIV:
			HomeActivity.client.SendMsg("\u0002B41E009999990100075B\u0003");
			break;
		case R.id.fireIV:
			HomeActivity.client.SendMsg("\u0002B41E0099999904000758\u0003");
			break;
		case R.id.emergencyIV:
			HomeActivity.client.SendMsg("\u0002B41E0099999906000756\u0003");
			break;
		case R.id.sirenIV:
			HomeActivity.client.SendMsg("\u0002B41E0099999905000757\u0003");
			break;
		case R.id.medicalIV:
			HomeActivity.client.SendMsg("\u0002B41E0099999903000759\u0003");
			break;
		case R.id.disarmingIV:
			HomeActivity.client.SendMsg("\u0002B41E009999990000075C\u0003");
			break;
		default:
			break;
		}
	}

	private void resetBtIcon() {
		switch (btPos) {
		case 1:
			atHomeIV.setImageResource(R.drawable.at_home1);
			break;
		case 2:
			leaveHomeIV.setImageResource(R.drawable.leave_home1);
			break;
		case 3:
			fireIV.setImageResource(R.drawable.fire1);
			break;
		case 4:
			emergencyIV.setImageResource(R.drawable.emergency1);
			break;
		case 5:
			sirenIV.setImageResource(R.drawable.siren1);
			break;
		case 6:
			medicalIV.setImageResource(R.drawable.medical1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		SharedPreferences.Editor editor;
		switch (v.getId()) {
		case R.id.defense_state1IV:
			if(defenseState1IV.getTag().equals("0")){
				defenseState1IV.setImageResource(R.drawable.arming);
				defenseState1IV.setTag("1");
				HomeActivity.client.SendMsg("\u0002B41E009999990101075A\u0003");
				editor = this.preferences.edit();
				editor.putString(AppOpenActivity.UserName+"_guard_area1", "arming");
				editor.commit();
			}else{
				if(defenseState1IV.getTag().equals("1")
						| defenseState1IV.getTag().equals("2")){
					defenseState1IV.setImageResource(R.drawable.disarming);
					defenseState1IV.setTag("0");
					HomeActivity.client.SendMsg("\u0002B41E009999990001075B\u0003");
					editor = this.preferences.edit();
					editor.putString(AppOpenActivity.UserName+"_guard_area1", "disarming");
					editor.commit();
				}
			}
			break;
		case R.id.defense_state2IV:
			if(defenseState2IV.getTag().equals("0")){
				defenseState2IV.setImageResource(R.drawable.arming);
				defenseState2IV.setTag("1");
				HomeActivity.client.SendMsg("\u0002B41E0099999901020759\u0003");
				editor = this.preferences.edit();
				editor.putString(AppOpenActivity.UserName+"_guard_area2", "arming");
				editor.commit();
			}else{
				if(defenseState2IV.getTag().equals("1")
						| defenseState2IV.getTag().equals("2")){
					defenseState2IV.setImageResource(R.drawable.disarming);
					defenseState2IV.setTag("0");
					HomeActivity.client.SendMsg("\u0002B41E009999990002075A\u0003");
					editor = this.preferences.edit();
					editor.putString(AppOpenActivity.UserName+"_guard_area2", "disarming");
					editor.commit();
				}
			}
			break;
		case R.id.defense_state3IV:
			if(defenseState3IV.getTag().equals("0")){
				defenseState3IV.setImageResource(R.drawable.arming);
				defenseState3IV.setTag("1");
				HomeActivity.client.SendMsg("\u0002B41E0099999901030758\u0003");
				editor = this.preferences.edit();
				editor.putString(AppOpenActivity.UserName+"_guard_area3", "arming");
				editor.commit();
			}else{
				if(defenseState3IV.getTag().equals("1")
						| defenseState3IV.getTag().equals("2")){
					defenseState3IV.setImageResource(R.drawable.disarming);
					defenseState3IV.setTag("0");
					HomeActivity.client.SendMsg("\u0002B41E0099999900030759\u0003");
					editor = this.preferences.edit();
					editor.putString(AppOpenActivity.UserName+"_guard_area3", "disarming");
					editor.commit();
				}
			}
			break;
		case R.id.defense_state4IV:
			if(defenseState4IV.getTag().equals("0")){
				defenseState4IV.setImageResource(R.drawable.arming);
				defenseState4IV.setTag("1");
				HomeActivity.client.SendMsg("\u0002B41E0099999901040757\u0003");
				editor = this.preferences.edit();
				editor.putString(AppOpenActivity.UserName+"_guard_area4", "arming");
				editor.commit();
			}else{
				if(defenseState4IV.getTag().equals("1")
						| defenseState4IV.getTag().equals("2")){
					defenseState4IV.setImageResource(R.drawable.disarming);
					defenseState4IV.setTag("0");
					HomeActivity.client.SendMsg("\u0002B41E0099999900040758\u0003");
					editor = this.preferences.edit();
					editor.putString(AppOpenActivity.UserName+"_guard_area4", "disarming");
					editor.commit();
				}
			}
			break;
		case R.id.defense_state5IV:
			if(defenseState5IV.getTag().equals("0")){
				defenseState5IV.setImageResource(R.drawable.arming);
				defenseState5IV.setTag("1");
				HomeActivity.client.SendMsg("\u0002B41E0099999901050756\u0003");
				editor = this.preferences.edit();
				editor.putString(AppOpenActivity.UserName+"_guard_area5", "arming");
				editor.commit();
			}else{
				if(defenseState5IV.getTag().equals("1")
						| defenseState5IV.getTag().equals("2")){
					defenseState5IV.setImageResource(R.drawable.disarming);
					defenseState5IV.setTag("0");
					HomeActivity.client.SendMsg("\u0002B41E0099999900050757\u0003");
					editor = this.preferences.edit();
					editor.putString(AppOpenActivity.UserName+"_guard_area5", "disarming");
					editor.commit();
				}
			}
			break;
		case R.id.defense_state6IV:
			if(defenseState6IV.getTag().equals("0")){
				defenseState6IV.setImageResource(R.drawable.arming);
				defenseState6IV.setTag("1");
				HomeActivity.client.SendMsg("\u0002B41E0099999901060755\u0003");
				editor = this.preferences.edit();
				editor.putString(AppOpenActivity.UserName+"_guard_area6", "arming");
				editor.commit();
			}else{
				if(defenseState6IV.getTag().equals("1")
						| defenseState6IV.getTag().equals("2")){
					defenseState6IV.setImageResource(R.drawable.disarming);
					defenseState6IV.setTag("0");
					HomeActivity.client.SendMsg("\u0002B41E0099999900060756\u0003");
					editor = this.preferences.edit();
					editor.putString(AppOpenActivity.UserName+"_guard_area6", "disarming");
					editor.commit();
				}
			}
			break;
		case R.id.defense_state7IV:
			if(defenseState7IV.getTag().equals("0")){
				defenseState7IV.setImageResource(R.drawable.arming);
				defenseState7IV.setTag("1");
				HomeActivity.client.SendMsg("\u0002B41E0099999901070754\u0003");
				editor = this.preferences.edit();
				editor.putString(AppOpenActivity.UserName+"_guard_area7", "arming");
				editor.commit();
			}else{
				if(defenseState7IV.getTag().equals("1")
						| defenseState7IV.getTag().equals("2")){
					defenseState7IV.setImageResource(R.drawable.disarming);
					defenseState7IV.setTag("0");
					HomeActivity.client.SendMsg("\u0002B41E0099999900070755\u0003");
					editor = this.preferences.edit();
					editor.putString(AppOpenActivity.UserName+"_guard_area7", "disarming");
					editor.commit();
				}
			}
			break;
		case R.id.defense_state8IV:
			if(defenseState8IV.getTag().equals("0")){
				defenseState8IV.setImageResource(R.drawable.arming);
				defenseState8IV.setTag("1");
				HomeActivity.client.SendMsg("\u0002B41E0099999901080753\u0003");
				editor = this.preferences.edit();
				editor.putString(AppOpenActivity.UserName+"_guard_area8", "arming");
				editor.commit();
			}else{
				if(defenseState8IV.getTag().equals("1")
						| defenseState8IV.getTag().equals("2")){
					defenseState8IV.setImageResource(R.drawable.disarming);
					defenseState8IV.setTag("0");
					HomeActivity.client.SendMsg("\u0002B41E0099999900080754\u0003");
					editor = this.preferences.edit();
					editor.putString(AppOpenActivity.UserName+"_guard_area8", "disarming");
					editor.commit();
				}
			}
			break;
		default:
			break;
		}
	}
}
