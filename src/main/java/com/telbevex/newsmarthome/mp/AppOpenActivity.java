/*
 * Shows a splash animation, then a centred login popup where a user can log in, register, exit, or
 * pick and delete a stored user name. User records are read through FileUtil("SmartHome",
 * "users.txt") and are keyed by name, with content "name,salt:hash" for accounts created here. On
 * success the name goes into the static UserName, which later screens use to locate per-user
 * files. It also goes into the lastLoginName preference that prefills the name field next time,
 * and then ShowModeActivity starts and this activity finishes. When started with the isUserChange
 * extra, the splash is skipped and the popup appears once the window gains focus.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevex.newsmarthome.util.DensityUtil;
import com.telbevex.newsmarthome.util.FileUtil;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class AppOpenActivity extends Activity {
	/**
	 * Focusable popup holding the whole login form; the fields below are found inside its layout,
	 * not the activity's.
	 */
	private PopupWindow loginPW;
	private ImageButton loginIB;
	private ImageButton createIB;
	private ImageButton exitIB;
	private RelativeLayout userLay;
	private ImageButton userDownIB;
	private EditText userET;
	private EditText pwdET;
	private ListView usersLV;
	private ArrayList<String> usersList;
	/**
	 * Tracks whether the saved-users list is open; userLay toggles it, and picking or deleting a
	 * user resets it to false.
	 */
	private boolean isUserDown = false;
	private FrameLayout loginDialogLay;

	/**
	 * Set only after a successful login or registration. Shared statically so later activities can
	 * build per-user paths from it; for example, CameraSelectActivity opens FileUtil(UserName,
	 * "cameraDevices.txt").
	 */
	public static String UserName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_open);

		// Must come before the splash logic, since both the handler below and onWindowFocusChanged
		// use loginPW and loginDialogLay.
		initLoginDialog();
		// 响应开机画面
		final AnimationDrawable animDrawable = (AnimationDrawable) findViewById(
				R.id.open_animIV).getBackground();
		boolean isUserChange = getIntent().getBooleanExtra("isUserChange",
				false);
		if (!isUserChange) {
			animDrawable.start();
			// Waits two seconds off the UI thread, then posts to a handler that stops the
			// animation and shows the popup.
			Thread runMoment = new Thread() {
				// Initialized while the thread object is constructed inside onCreate, so the
				// handler binds to the main thread's looper and handleMessage may touch views.
				private Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						animDrawable.stop();
						if (isFinishing()) return; // 开机画面中已按返回键
						// Centres the popup. On a 1080 by 1920 screen with an 840 by 735 pixel
						// popup, x = 540 − 420 = 120 and y = 960 − 367 = 593 (integer division).
						loginPW.showAtLocation(
								loginDialogLay,
								Gravity.NO_GRAVITY,
								(getWindowManager().getDefaultDisplay()
										.getWidth() / 2)
										- (loginPW.getWidth() / 2),
								(getWindowManager().getDefaultDisplay()
										.getHeight() / 2)
										- (loginPW.getHeight() / 2));
						super.handleMessage(msg);
					}
				};

				@Override
				public void run() {
					try {
						sleep(2000);
						handler.obtainMessage().sendToTarget();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					super.run();
				}
			};
			runMoment.start();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// In the user-change path the popup is shown here rather than in onCreate, once the window
		// that anchors it has focus. The check repeats on every focus gain.
		if (hasFocus&&getIntent().getBooleanExtra("isUserChange",
				false)) {
			loginPW.showAtLocation(
					loginDialogLay,
					Gravity.NO_GRAVITY,
					(getWindowManager().getDefaultDisplay().getWidth() / 2)
							- (loginPW.getWidth() / 2),
					(getWindowManager().getDefaultDisplay().getHeight() / 2)
							- (loginPW.getHeight() / 2));
		}
	}

	/**
	 * Builds the popup at 280 by 245 dp, converted to pixels by DensityUtil, and looks up every
	 * form control inside it.
	 */
	private void initLoginDialog() {
		// 获得dialog的view：
		loginDialogLay = (FrameLayout) LayoutInflater.from(this).inflate(
				R.layout.login_dialog, null);
		// 创建popupwindow
		loginPW = new PopupWindow(loginDialogLay, DensityUtil.dip2px(
				AppOpenActivity.this, 280), DensityUtil.dip2px(
				AppOpenActivity.this, 245), true);
		loginPW.setAnimationStyle(R.style.redifineloc_pop_anim_style);
		// 获得各个组件：

		loginIB = (ImageButton) loginDialogLay.findViewById(R.id.userloginIB);
		createIB = (ImageButton) loginDialogLay.findViewById(R.id.creatIB);
		exitIB = (ImageButton) loginDialogLay.findViewById(R.id.exitIB);
		userLay = (RelativeLayout) loginDialogLay.findViewById(R.id.userLay);
		userDownIB = (ImageButton) loginDialogLay.findViewById(R.id.user_downIB);
		userET = (EditText) loginDialogLay.findViewById(R.id.userloginET);
		pwdET = (EditText) loginDialogLay.findViewById(R.id.userpwdET);
		usersLV = (ListView) loginDialogLay.findViewById(R.id.usersLV);
		
		// Prefills the name with the lastLoginName preference ("" on first run) and moves the
		// cursor to the end of it.
		userET.setText(PreferenceManager.getDefaultSharedPreferences(AppOpenActivity.this)
				.getString("lastLoginName", ""));
		Editable etext = userET.getText();
		Selection.setSelection(etext, etext.length());
		// Listeners are attached last, because they refer to every field found above.
		setListeners();
	}

	private void setListeners() {

		// Each button uses raw touch events to swap pressed and released images. The action runs
		// only on ACTION_UP; ACTION_CANCEL restores the image and returns early. Returning true on
		// ACTION_DOWN keeps the rest of the gesture coming to this listener.
		loginIB.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean clicked = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clicked = true;
					loginIB.setBackgroundResource(R.drawable.login2);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						| event.getAction() == MotionEvent.ACTION_CANCEL) {
					clicked = true;
					loginIB.setBackgroundResource(R.drawable.login1);
					if (event.getAction() == MotionEvent.ACTION_CANCEL) return clicked;
					String user = userET.getEditableText().toString();
					// login() shows its own toast for a wrong password or unknown user, so this
					// branch only handles the empty-name case and the success path.
					if (user.equals("")) {
						Toast.makeText(AppOpenActivity.this, "请输入用户名！", 2000)
								.show();
					} else if(login(user)) {
						UserName = user;
						recordLastLoginName(user);
						Intent intent = new Intent(AppOpenActivity.this,
								ShowModeActivity.class);
						startActivity(intent);
						loginPW.dismiss();
						AppOpenActivity.this.finish();
					}
				}
				return clicked;
			}
		});

		createIB.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean clicked = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clicked = true;
					createIB.setBackgroundResource(R.drawable.creat2);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						| event.getAction() == MotionEvent.ACTION_CANCEL) {
					clicked = true;
					createIB.setBackgroundResource(R.drawable.creat1);
					if (event.getAction() == MotionEvent.ACTION_CANCEL) return clicked;
					String user = userET.getEditableText().toString();
					if (user.equals("")) {
						Toast.makeText(AppOpenActivity.this, "请输入用户名！", 2000)
								.show();
					} else if (!pwdET.getEditableText().toString().equals("")) {
						// Registration needs both a name and a password. A name already among the
						// stored keys is rejected before anything is written.
						ArrayList<String> usersList = new ArrayList<String>();
						FileUtil usersFile = new FileUtil("SmartHome",
								"users.txt");
						String userName=userET.getEditableText().toString();
						usersList = usersFile.readKeysfromSDFile();
						for(int i=0;i<usersList.size();i++){
							if(userName.equals(usersList.get(i))){
								Toast.makeText(AppOpenActivity.this, "用户名重复!", 2000).show();
								return clicked;
							}
						}
						// A fresh 16-byte salt per user; hex(salt) turns it into the 32 hex
						// characters that login() expects before the colon.
						byte[] salt = new byte[16];
						new SecureRandom().nextBytes(salt);
						// Stored content becomes "name,salt:hash", e.g. "bob,<32 hex>:<64 hex>";
						// login() splits it on the first comma.
						usersFile.writeToSDFile(userName, userName+","
								+ hashPassword(hex(salt), pwdET.getEditableText().toString()));
						UserName = userName;
						recordLastLoginName(userName);
						Intent intent = new Intent(AppOpenActivity.this,
								ShowModeActivity.class);
						startActivity(intent);
						loginPW.dismiss();
						AppOpenActivity.this.finish();
					}else{
						Toast.makeText(AppOpenActivity.this, "请输入密码！", 2000)
						.show();
					}
				}
				return clicked;
			}
		});

		exitIB.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean clicked = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clicked = true;
					exitIB.setBackgroundResource(R.drawable.exit2);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						| event.getAction() == MotionEvent.ACTION_CANCEL) {
					clicked = true;
					exitIB.setBackgroundResource(R.drawable.exit1);
					if (event.getAction() == MotionEvent.ACTION_CANCEL) return clicked;
					loginPW.dismiss();
					AppOpenActivity.this.finish();
				}
				return clicked;
			}
		});

		userLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rereads users.txt every time the list opens, so names added or deleted since the
				// last opening show up.
				if (!isUserDown) {
					userDownIB.setBackgroundResource(R.drawable.user_down);
					isUserDown = true;
					resumeLV();
					usersLV.setVisibility(View.VISIBLE);
				} else {
					userDownIB.setBackgroundResource(R.drawable.user_up);
					isUserDown = false;
					usersLV.setVisibility(View.GONE);
				}

			}
		});
	}

	protected void recordLastLoginName(String user) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				AppOpenActivity.this).edit();
		editor.putString("lastLoginName", user);
		// commit() writes synchronously, so the name is saved before the activity finishes.
		editor.commit();
	}

	protected void resumeLV() {
		initUserList();
		setUsersAdapter();
	}

	private void initUserList() {
		FileUtil usersFile = new FileUtil("SmartHome", "users.txt");
		usersList = usersFile.readKeysfromSDFile();
	}

	private void setUsersAdapter() {
		usersLV.setAdapter(new UsersLVAdapter());
	}

	/**
	 * Walks the stored keys looking for an exact, case-sensitive match. The matched record is
	 * split on its first comma only, so a comma inside a stored password stays in s[1]. Error
	 * toasts are shown here, so callers act only on true.
	 */
	protected boolean login(String user) {
		FileUtil usersFile = new FileUtil("SmartHome", "users.txt");
		ArrayList<String> users = usersFile.readKeysfromSDFile();
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).equals(user)) {
				String s[] = usersFile.readContentFromSDFile(user).split(",", 2);
				if (s.length == 1) {
					return true;
				} else if (s.length == 2) {
					// 新建的用户存 "盐:散列"；早先存下的明文密码照旧比较
					String pwd = pwdET.getEditableText().toString();
					// For a "salt:hash" record, the first 32 characters are the salt. Rehashing
					// the typed password with that salt and comparing the whole strings checks the
					// salt and the digest together.
					if (s[1].matches("[0-9a-f]{32}:[0-9a-f]{64}") ? s[1].equals(hashPassword(s[1].substring(0, 32), pwd))
							: s[1].equals(pwd)) {
						return true;
					} else {
						Toast.makeText(AppOpenActivity.this, "密码错误!", 2000)
								.show();
						return false;
					}
				}
			}
		}
		Toast.makeText(AppOpenActivity.this, "未注册用户!", 2000).show();
		return false;

	}

	/** 密码的 PBKDF2 散列，存为 "盐:散列"（十六进制），不存明文 */
	private static String hashPassword(String salt, String pwd) {
		// Derives 256 bits with PBKDF2-HMAC-SHA1 over 10000 iterations, using the bytes of the
		// salt's hex text as the salt. The result is the 32 salt characters, a colon, and 64 hash
		// characters. A missing algorithm surfaces as an unchecked RuntimeException.
		try {
			return salt + ":" + hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
					new PBEKeySpec(pwd.toCharArray(), salt.getBytes(), 10000, 256)).getEncoded());
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Two lowercase hex digits per byte, with negative bytes printed as their unsigned value: {-1,
	 * 10} gives "ff0a", and an empty array gives "".
	 */
	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Adapter over usersList, which resumeLV fills just before setting it; getItem returns the
	 * position, not the name.
	 */
	private class UsersLVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return usersList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder userItemHolder;
			// A row is inflated and wired only once; reused rows recover their holder from the tag
			// set at the end of this method.
			if (convertView == null) {
				userItemHolder = new ViewHolder();
				convertView = View.inflate(AppOpenActivity.this,
						R.layout.user_itemlay, null);
				userItemHolder.userNameLay = (LinearLayout) convertView
						.findViewById(R.id.userNameLay);
				userItemHolder.userNameTV = (TextView) convertView
						.findViewById(R.id.userNameTV);
				userItemHolder.userDelIB = (ImageButton) convertView
						.findViewById(R.id.userDelIB);
				userItemHolder.userDelLay = (RelativeLayout) convertView
						.findViewById(R.id.userDelLay);
				userItemHolder.userNameLay
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								userET.setText(usersList.get((Integer) v.getTag()));
								usersLV.setVisibility(View.GONE);
								userDownIB
										.setBackgroundResource(R.drawable.user_up);
								isUserDown = false;
								Editable etext = userET.getText();
								Selection.setSelection(etext, etext.length());
							}
						});
				// Final copy so the touch listener can reach this row's delete image.
				final ViewHolder holder = userItemHolder;
				userItemHolder.userDelLay
						.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								boolean clicked = false;
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									clicked = true;
									holder.userDelIB
											.setBackgroundResource(R.drawable.user_delete2);
								} else if (event.getAction() == MotionEvent.ACTION_UP
										| event.getAction() == MotionEvent.ACTION_CANCEL) {

									clicked = true;
									holder.userDelIB
											.setBackgroundResource(R.drawable.user_delete1);
									FileUtil usersFile = new FileUtil(
											"SmartHome", "users.txt");
									// Removes the user at the row's tagged index from users.txt
									// and closes the list; the next opening rereads the file.
									usersFile.deleteContent(usersList.get((Integer) v.getTag()));
									usersLV.setVisibility(View.GONE);
									userDownIB
											.setBackgroundResource(R.drawable.user_up);
									isUserDown = false;
								}
								return clicked;
							}
						});
			} else {
				userItemHolder = (ViewHolder) convertView.getTag();
			}

			userItemHolder.userNameTV.setText(usersList.get(position));
			// 行会被复用：点击时按当前行的位置取用户
			userItemHolder.userNameLay.setTag(position);
			userItemHolder.userDelLay.setTag(position);

			convertView.setTag(userItemHolder);
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so a reused row needs no fresh findViewById calls.
	 */
	class ViewHolder {
		private LinearLayout userNameLay;
		private TextView userNameTV;
		private ImageButton userDelIB;
		private RelativeLayout userDelLay;
	}

}
