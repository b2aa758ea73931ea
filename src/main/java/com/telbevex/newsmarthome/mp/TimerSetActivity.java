/*
 * Screen for creating or editing a timer. It loads a stored time and weekday mask, lets the user
 * change them in two full-screen dialogs, and saves them under a typed name. onCreate builds the
 * dialogs and attaches this one touch handler to every control. onResume fills the fields from the
 * timerName.txt record named by TimerActivity.settimerItemName, or from defaults of 12:00 with no
 * days when that name is empty. pHour, pMinutes and weekConfig hold the pending choice that the
 * dialogs update and the save step writes; both save and cancel broadcast an activity-change
 * action carrying R.id.timerLay.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevex.newsmarthome.entity.ExitApplication;
import com.telbevex.newsmarthome.entity.TimeCircle;
import com.telbevex.newsmarthome.entity.WeekSetDialog;
import com.telbevex.newsmarthome.util.FileUtil;

import java.util.ArrayList;

public class TimerSetActivity extends Activity implements View.OnTouchListener{
	private RelativeLayout timelay,weeklay;
	private TextView timedisTV,weekdaydisTV,weekcancelTV,weekensureTV,timecancelTV,timeensureTV;
	
	private int pHour,pMinutes;
	
	/**
	 * One byte per day, Monday at index 0 through Sunday at index 6, as setweekdisText reads it;
	 * only a value of 1 counts as selected. Confirming the week dialog replaces this with the
	 * array returned by weekSetDialog.getChecks().
	 */
	private byte []weekConfig=new byte[7];
			
	private TimeCircle timeCircle;
	private Dialog timeDialog;
	private Dialog weekDialog;
	private WeekSetDialog weekSetDialog;
	
	private ImageView ensureIV,cancelIV;
	private EditText renameTimerET;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_set);
		ExitApplication.getInstance().addActivity(this);
		
		initeActivity();
	}

	@Override
	protected void onResume(){
		// A record that does not split into exactly three fields, or whose time part has no single
		// colon, is skipped, so the screen keeps whatever values it already showed.
		if(!TimerActivity.settimerItemName.equals("")){
			// stored value format: "hour:minute;weekdays;1"
			FileUtil timerfile=new FileUtil(AppOpenActivity.UserName, "timerName.txt");
			String content=timerfile.readContentFromSDFile(TimerActivity.settimerItemName);
			// A record such as "7:5;1010100;1" splits into the time "7:5", the day mask "1010100"
			// and a trailing "1".
			String[] configFields=content.split(";");
			if(configFields.length==3){
				String[]timeParts=configFields[0].split(":");
				if(timeParts.length==2){
					pHour=Integer.parseInt(timeParts[0]);
					pMinutes=Integer.parseInt(timeParts[1]);
					setdisTime(pHour, pMinutes);
					setdisWeek(configFields[1]);
					renameTimerET.setText(TimerActivity.settimerItemName);
				}
			
			}

			
		}else{
			pHour=12;
			pMinutes=0;
			setdisTime(pHour, pMinutes);
			setdisWeek("0000000");
			renameTimerET.setText("");
		}
		
		
		super.onResume();
	}
	/**
	 * Pads each part to two digits, so hour 7 and minute 5 show as "07:05", while 12 and 30 stay
	 * "12:30".
	 */
	private void setdisTime(int pHour,int pMinutes) {
		String hourString=""+pHour;
		String minuteString=""+pMinutes;
		if (pHour < 10) {
			hourString = "0" + pHour;
		}
		if (pMinutes < 10) {
			minuteString = "0" + pMinutes;
		}
		String timeString = hourString + ":" + minuteString;
		timedisTV.setText(timeString);
		
	}
	/**
	 * Only a seven-character mask is applied, one parsed byte per character, so "1010100" selects
	 * Monday, Wednesday and Friday. The dialog's checks are set as well, so reopening it shows the
	 * same days.
	 */
	private void setdisWeek(String str){
		if(str.length()==7){
			for(int i=0;i<weekConfig.length;i++){
				weekConfig[i]=Byte.parseByte(str.substring(i, i+1));
			}
			weekSetDialog.setChecks(weekConfig);
			setweekdisText();
		}
	}

	
	/**
	 * Must run before findViews, because the dialogs' cancel and confirm labels are looked up
	 * inside timeCircle and weekSetDialog.
	 */
	private void initeActivity() {
		timeCircle =new TimeCircle(this);
		for(int i=0;i<weekConfig.length;i++){
			weekConfig[i]=0;
		}
		weekSetDialog=new WeekSetDialog(this, weekConfig);
		
		LinearLayout.LayoutParams lp_linear = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		 timeDialog = new Dialog(this, R.style.FullScreenDialog);
		 weekDialog = new Dialog(this, R.style.FullScreenDialog);
		timeDialog.addContentView(timeCircle, lp_linear);
		weekDialog.addContentView(weekSetDialog,lp_linear);
		 
			findViews();
			setListeners();
		
	}
	private void findViews() {
		timelay=(RelativeLayout) findViewById(R.id.secondlay);
		weeklay=(RelativeLayout) findViewById(R.id.thirdlay);
		weekdaydisTV=(TextView) findViewById(R.id.weekdaydisTV);
		timedisTV=(TextView) findViewById(R.id.timedisTV);
		renameTimerET=(EditText) findViewById(R.id.renametimerET);
		ensureIV=(ImageView) findViewById(R.id.timerensureIV);
		cancelIV=(ImageView) findViewById(R.id.timercancelIV);
		
		timecancelTV=(TextView) timeCircle.findViewById(R.id.timeSetCancelTV);
		timeensureTV=(TextView) timeCircle.findViewById(R.id.timeSetEnsureTV);
		
		weekcancelTV=(TextView) weekSetDialog.findViewById(R.id.dialog_week_cancelTV);
		weekensureTV=(TextView) weekSetDialog.findViewById(R.id.dialog_week_ensureTV);
		
	}

	private void setListeners() {
		timelay.setOnTouchListener(this);
		weeklay.setOnTouchListener(this);
		timecancelTV.setOnTouchListener(this);
		timeensureTV.setOnTouchListener(this);
		weekcancelTV.setOnTouchListener(this);
		weekensureTV.setOnTouchListener(this);
		ensureIV.setOnTouchListener(this);
		cancelIV.setOnTouchListener(this);
	}

	/**
	 * For the cancel and confirm controls, ACTION_DOWN only highlights the control and returns
	 * true so that the matching ACTION_UP is still delivered; the real action happens on
	 * ACTION_UP. The two layout cases act on whatever event arrives.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.secondlay:
			Log.d("SmartHome", "pHour:"+pHour+"pMinute:"+pMinutes);
			// Seeds the dial with the pending time, so it opens at the last loaded or confirmed
			// value.
			timeCircle.setpHour(pHour);
			timeCircle.setpMinute(pMinutes);
			timeCircle.onResume();
			timeDialog.show();
			
			break;
		case R.id.thirdlay:
			weekDialog.show();
			break;
		case R.id.timeSetCancelTV:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				timecancelTV.setBackgroundColor(Color.rgb(0x00, 0xAA, 0xE8));
				return true;
			}else if(event.getAction()==MotionEvent.ACTION_UP) {
					timecancelTV.setBackgroundColor(Color.TRANSPARENT);
					timeDialog.cancel();
					// Cancelling leaves pHour and pMinutes untouched, so the dial's unconfirmed
					// position is discarded.
					timeCircle.correctPos();
					return true;
			}
			break;
		case R.id.timeSetEnsureTV:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				timeensureTV.setBackgroundColor(Color.rgb(0x00, 0xAA, 0xE8));
				return true;
			}else if(event.getAction()==MotionEvent.ACTION_UP) {
				timeensureTV.setBackgroundColor(Color.TRANSPARENT);
					timeDialog.cancel();
					timeCircle.correctPos();
					// Confirming copies the dial's values into the pending fields that the save
					// step writes.
					pHour=timeCircle.getpHour();
					pMinutes=timeCircle.getpMinute();
					timedisTV.setText(timeCircle.getTimeText());
					return true;
			}
			break;
		case R.id.dialog_week_cancelTV:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				weekcancelTV.setBackgroundColor(Color.rgb(0x00, 0xAA, 0xE8));
				return true;
			}else if(event.getAction()==MotionEvent.ACTION_UP) {
				weekcancelTV.setBackgroundColor(Color.TRANSPARENT);
					weekDialog.cancel();
					return true;
			}
			break;
		case R.id.dialog_week_ensureTV:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				weekensureTV.setBackgroundColor(Color.rgb(0x00, 0xAA, 0xE8));
				return true;
			}else if(event.getAction()==MotionEvent.ACTION_UP) {
				weekensureTV.setBackgroundColor(Color.TRANSPARENT);
					// From here on, weekConfig is the dialog's own array rather than the one
					// created in this class.
					weekConfig=weekSetDialog.getChecks();
					setweekdisText();
					weekDialog.cancel();
					return true;
			}
			break;
		case R.id.timerensureIV:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ensureIV.setImageResource(R.drawable.timerensure2);
				return true;
			}else if(event.getAction()==MotionEvent.ACTION_UP) {
				ensureIV.setImageResource(R.drawable.timerensure1);
				// An empty name is checked first, then a duplicate; either one shows a message and
				// stops the save.
				if(renameTimerET.getText().toString().equals("")){
					showMessage("请输入定时名称");
					return true;
				}
				// A name that another timer has is rejected; an edited timer may keep its own.
				if(timerNameExists()&&!TimerActivity.settimerItemName.equals(renameTimerET.getText().toString())){
					showMessage("定时名称重复");
					return true;
				}
				FileUtil timerfile=new FileUtil(AppOpenActivity.UserName, "timerName.txt");
				FileUtil timerDevicefile=new FileUtil(AppOpenActivity.UserName, "timerDevices.txt");
				// Builds the mask string, e.g. {1,0,1,0,1,0,0} gives "1010100". The saved time is
				// not padded, so 7:05 is stored as "7:5;1010100;1", the form onResume parses back.
				String weekString="";
				for(int i=0;i<weekConfig.length;i++){
					weekString+=""+weekConfig[i];
				}
				if(TimerActivity.settimerItemName.equals("")){
					timerfile.writeToSDFile(renameTimerET.getText().toString(), pHour+":"+pMinutes+";"+weekString+";1");
				}else if(!TimerActivity.settimerItemName.equals("")){
					timerfile.writeToUpdateKeyname(TimerActivity.settimerItemName, renameTimerET.getText().toString(), pHour+":"+pMinutes+";"+weekString+";1");
					// When editing, the timer's device list is moved from the old name to the new
					// one. A missing entry becomes an empty string, so the key is still renamed.
					String tempDeviceconf=timerDevicefile.readContentFromSDFile(TimerActivity.settimerItemName);
					if(tempDeviceconf==null){
						tempDeviceconf="";
					}
					timerDevicefile.writeToUpdateKeyname(TimerActivity.settimerItemName, renameTimerET.getText().toString(), tempDeviceconf);
				}
				
				// Sends the same broadcast as the cancel button, asking a receiver to switch back
				// to the timer view.
				Intent intent=new Intent();
				intent.setAction("com.telbevex.newsmarthome.mp.ActivitychangeAction");
				intent.putExtra("activityId", R.id.timerLay);
				sendBroadcast(intent);	
			}
			break;
		case R.id.timercancelIV:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				cancelIV.setImageResource(R.drawable.timercancel2);
				return true;
			}else if(event.getAction()==MotionEvent.ACTION_UP) {
				cancelIV.setImageResource(R.drawable.timercancel1);
				Intent intent=new Intent();
				intent.setAction("com.telbevex.newsmarthome.mp.ActivitychangeAction");
				intent.putExtra("activityId", R.id.timerLay);
				sendBroadcast(intent);
				return true;
			}
			break;
		}
		return false;
	}
	/**
	 * Compares the typed name, exactly and case-sensitively, with every key in timerName.txt, and
	 * stops at the first match.
	 */
	private boolean timerNameExists() {
		boolean flag=false;
		String typedName=renameTimerET.getText().toString();
		FileUtil timerfile=new FileUtil(AppOpenActivity.UserName, "timerName.txt");
		ArrayList<String> namelist=timerfile.readKeysfromSDFile();
		for(int i=0;i<namelist.size();i++){
			if(namelist.get(i).equals(typedName)){
				flag=true;
				break;
			}
		}
		return flag;
	}
	/**
	 * Lists the selected days in Monday-to-Sunday order, separated by commas. The trailing comma
	 * is removed, so Monday and Friday give "星期一,星期五", and no selected days give empty text.
	 */
	private void setweekdisText() {
		StringBuilder weekSB=new StringBuilder();
		if(weekConfig[0]==1){
			weekSB.append("星期一,");
		}
		if(weekConfig[1]==1){
			weekSB.append("星期二,");
		}
		if(weekConfig[2]==1){
			weekSB.append("星期三,");
		}
		if(weekConfig[3]==1){
			weekSB.append("星期四,");
		}
		if(weekConfig[4]==1){
			weekSB.append("星期五,");
		}
		if(weekConfig[5]==1){
			weekSB.append("星期六,");
		}
		if(weekConfig[6]==1){
			weekSB.append("星期日,");
		}
		
		if(weekSB.toString().length()>0){
			weekSB=weekSB.deleteCharAt(weekSB.toString().length()-1);
		}
		weekdaydisTV.setText(weekSB.toString());
	}
	/**
	 * Shows the validation messages from the save step.
	 */
	private void showMessage(String msg) {
		Toast.makeText(TimerSetActivity.this, msg, 2000).show();
	}

}
