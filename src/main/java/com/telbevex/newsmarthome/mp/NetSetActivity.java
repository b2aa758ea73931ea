/*
 * Edits the connection settings. dataInit fills the four fields from netSet.txt, falling back to
 * the default preferences and then to built-in values, and preselects the type passed in the
 * conCategory extra. The save button validates the fields, writes them back to netSet.txt and
 * returns the chosen type with result code 3. The back button finishes without setting a result.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telbevex.newsmarthome.util.FileUtil;

import java.util.regex.Pattern;

/**
 * 网络设置：内网IP/端口、域名/端口存入netSet.txt，连接方式(0自动 1内网 2域名)以结果码3返回
 */
public class NetSetActivity extends Activity {

	/**
	 * The conCategory extra sent with this code is a byte, so the opener must read it with
	 * getByteExtra.
	 */
	private final int NETSET_RESULT_CODE = 3;
	private EditText innerIPET, innerPortET, domainNameET, domainPortET;
	private RadioGroup conCategoryRG;
	private ImageView netset_backIV, netset_saveIV;
	private FileUtil netSetFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_set);
		findViews();
		dataInit();
		setListeners();
	}

	private void findViews() {
		innerIPET = (EditText) findViewById(R.id.innerIPET);
		innerPortET = (EditText) findViewById(R.id.innerPortET);
		domainNameET = (EditText) findViewById(R.id.domainNameET);
		domainPortET = (EditText) findViewById(R.id.domainPortET);
		conCategoryRG = (RadioGroup) findViewById(R.id.conCategoryRG);
		netset_backIV = (ImageView) findViewById(R.id.netset_backIV);
		netset_saveIV = (ImageView) findViewById(R.id.netset_saveIV);
	}

	// 先读netSet.txt，没有则用与HomeActivityGroup相同的默认值
	private void dataInit() {
		netSetFile = new FileUtil(AppOpenActivity.UserName, "netSet.txt");
		innerIPET.setText(readSetting("innerIP_setting", "192.168.1.252"));
		// E.g. with no file entry and no preference, the inner port field shows 8000.
		innerPortET.setText(readSetting("innerPort_setting", "8000"));
		domainNameET.setText(readSetting("domainName_setting", "server.example"));
		domainPortET.setText(readSetting("domainPort_setting", "8003"));
		// An unknown or missing value falls to automatic, matching the default of 0.
		switch (getIntent().getIntExtra("conCategory", 0)) {
		case 1:
			conCategoryRG.check(R.id.conInnerRB);
			break;
		case 2:
			conCategoryRG.check(R.id.conDomainRB);
			break;
		default:
			conCategoryRG.check(R.id.conAutoRB);
			break;
		}
	}

	private String readSetting(String key, String def) {
		// A key the file lacks gives null, which falls through to the preference with the same key
		// and then to def.
		String value = netSetFile.readContentFromSDFile(key);
		if (value == null) {
			SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			value = mSharedPref.getString(key, def);
		}
		return value;
	}

	private void setListeners() {
		// 返回按钮的监听
		netset_backIV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on DOWN keeps the later UP and CANCEL events coming to this
				// listener; the image swap shows the pressed state.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					netset_backIV.setImageResource(R.drawable.netset_back2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					netset_backIV.setImageResource(R.drawable.netset_back1);
					// No result is set, so the opener gets the cancelled result.
					NetSetActivity.this.finish();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// CANCEL restores the image without doing anything else.
					netset_backIV.setImageResource(R.drawable.netset_back1);
					return true;
				}
				return false;
			}
		});
		// 保存按钮的监听
		netset_saveIV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					netset_saveIV.setImageResource(R.drawable.netset_save2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					netset_saveIV.setImageResource(R.drawable.netset_save1);
					// When a check fails nothing is saved and the page stays open; the failing
					// check shows its own message.
					if (isComplianceWithRule()) {
						save();
					}
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					netset_saveIV.setImageResource(R.drawable.netset_save1);
					return true;
				}
				return false;
			}
		});
	}

	// 校验输入项
	private boolean isComplianceWithRule() {
		// Ports must be 1 to 5 digits, so 8000 passes while an empty field or 80a fails; the IP
		// and the domain are only checked for being non-empty.
		Pattern intPattern = Pattern.compile("\\d{1,5}");
		// Checks run in order and stop at the first failure, so only one message appears.
		if (innerIPET.getEditableText().toString().equals("")) {
			Toast.makeText(this, "内网IP不能为空", 2000).show();
		} else if (!intPattern.matcher(innerPortET.getEditableText().toString()).matches()) {
			Toast.makeText(this, "内网端口格式错误", 2000).show();
		} else if (domainNameET.getEditableText().toString().equals("")) {
			Toast.makeText(this, "域名不能为空", 2000).show();
		} else if (!intPattern.matcher(domainPortET.getEditableText().toString()).matches()) {
			Toast.makeText(this, "域名端口格式错误", 2000).show();
		} else {
			return true;
		}
		return false;
	}

	private void save() {
		// Each call reads and rewrites the whole file, keeping the existing order of the keys.
		netSetFile.writeToSDFile("innerIP_setting", innerIPET.getEditableText().toString());
		netSetFile.writeToSDFile("innerPort_setting", innerPortET.getEditableText().toString());
		netSetFile.writeToSDFile("domainName_setting", domainNameET.getEditableText().toString());
		netSetFile.writeToSDFile("domainPort_setting", domainPortET.getEditableText().toString());
		// Maps the radio buttons to a byte: inner 1, domain 2, anything else 0, which is
		// automatic.
		byte conCategory = 0;
		int checkedId = conCategoryRG.getCheckedRadioButtonId();
		if (checkedId == R.id.conInnerRB) {
			conCategory = 1;
		} else if (checkedId == R.id.conDomainRB) {
			conCategory = 2;
		}
		setResult(NETSET_RESULT_CODE, new Intent().putExtra("conCategory", conCategory));
		finish();
	}
}
