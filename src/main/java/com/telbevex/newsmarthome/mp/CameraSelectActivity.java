/*
 * Lists the current user's cameras, read from cameraDevices.txt in the FileUtil store named by
 * AppOpenActivity.UserName. Each camera is a foldable row holding one entry per channel. Tapping a
 * channel returns result code 1 with the camera name and channel number to the caller; back also
 * returns 1, but with no extras. Long-pressing a camera, or tapping the add row, opens
 * CameraSetActivity. The list is rebuilt in onResume, so edits made there appear on return.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevex.newsmarthome.util.FileUtil;

import java.util.ArrayList;

public class CameraSelectActivity extends Activity {

	private LinearLayout cameraAddlay;
	private LinearLayout cameralayContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.camera_select);
		initActivity();
	}
		
	private void initActivity() {
		findViews();
        setListeners();
	}

	@Override
	protected void onResume() {
		// Rebuilt on every resume; clearing the container first keeps rows from being duplicated.
		initCameralayContainer();
		super.onResume();
	}
	
	private void initCameralayContainer() {
		cameralayContainer.removeAllViews();
		final FileUtil cameraDevicesFile = new FileUtil(
				AppOpenActivity.UserName, "cameraDevices.txt");
		ArrayList<String> cameraNames = cameraDevicesFile.readKeysfromSDFile();
		for (int i = 0; i < cameraNames.size(); i++) {
			LinearLayout cameraItemlay = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.camera_itemlay, null);
			final String cameraName = cameraNames.get(i);
			final TextView cameraNameTV = (TextView) cameraItemlay
					.findViewById(R.id.cameraNameTV);
			cameraNameTV.setText(cameraName);
			// The content is split on every comma. Only a seven-field record supplies a channel
			// count, taken from its last field, which must parse as a decimal integer. Any other
			// length gives one channel: "a,b,c,d,e,f,4" gives four, while "a,b" gives one.
			String s[] = cameraDevicesFile.readContentFromSDFile(cameraName)
					.split(",");
			int channerNum = 1;
			if (s.length == 7) {
				channerNum = Integer.parseInt(s[6]);
			}

			final LinearLayout innerlay = (LinearLayout) cameraItemlay
					.findViewById(R.id.innerlay);
			initItemInnerlay(innerlay, channerNum, cameraName);
			final CheckBox cameraFoldCB = (CheckBox) cameraItemlay
					.findViewById(R.id.camerafoldCB);

			// The checkbox flips its own state before this runs, so the listener only makes the
			// channel list's visibility follow it.
			cameraFoldCB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cameraFoldCB.isChecked()) {
						innerlay.setVisibility(View.VISIBLE);
					} else if (!cameraFoldCB.isChecked()) {
						innerlay.setVisibility(View.GONE);
					}

				}
			});
			// Tapping elsewhere on the row flips the checkbox by hand and shows or hides the
			// channels to match.
			cameraItemlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!cameraFoldCB.isChecked()) {
						innerlay.setVisibility(View.VISIBLE);
						cameraFoldCB.setChecked(true);
					} else if (cameraFoldCB.isChecked()) {
						innerlay.setVisibility(View.GONE);
						cameraFoldCB.setChecked(false);
					}

				}
			});
			cameraItemlay.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					Intent cameraSetIntent=new Intent();
					cameraSetIntent.putExtra("CameraName", cameraName);
					cameraSetIntent.setClass(CameraSelectActivity.this, CameraSetActivity.class);
					startActivity(cameraSetIntent);
					return true;
				}
			});
			cameralayContainer.addView(cameraItemlay);
		}
	}
	
	private void initItemInnerlay(LinearLayout innerlay, int channerNum,
			final String cameraName) {
		// Channels are numbered from 1, so a count of 3 makes rows "Camera1" to "Camera3" tagged 1
		// to 3; a count of 0 or less makes none.
		for (int i = 1; i <= channerNum; i++) {
			final LinearLayout cameraChannerItemlay = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.camera_channer_item, null);
			TextView channerNameTV = (TextView) cameraChannerItemlay
					.findViewById(R.id.channerNameTV);
			channerNameTV.setText("Camera" + i);
			cameraChannerItemlay.setTag(i);
			cameraChannerItemlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The result carries "cameraName" and this row's tagged channel number as
					// "channerID".
					CameraSelectActivity.this.setResult(1,new Intent().putExtra("cameraName", cameraName).putExtra("channerID", (Integer) cameraChannerItemlay.getTag()));
					CameraSelectActivity.this.finish();
				}
			});
			innerlay.addView(cameraChannerItemlay);
		}
	}
	

	private void setListeners() {
		cameraAddlay.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent cameraSetIntent=new Intent();
			// An empty CameraName marks the add row, unlike the long press above, which sends the
			// camera's own name.
			cameraSetIntent.putExtra("CameraName", "");
			cameraSetIntent.setClass(CameraSelectActivity.this, CameraSetActivity.class);
			startActivity(cameraSetIntent);
		}
	});
	}

	private void findViews() {
		cameraAddlay = (LinearLayout) findViewById(R.id.cameraAddlay);
		cameralayContainer = (LinearLayout) findViewById(R.id.cameralayContainer);
		TextView addDevTV = (TextView) findViewById(R.id.addDevTV);
		addDevTV.getPaint().setFakeBoldText(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 1 with an empty Intent, so neither cameraName nor channerID is present;
		// all other keys get the default handling.
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			CameraSelectActivity.this.setResult(1,new Intent());
			finish();
		}else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
