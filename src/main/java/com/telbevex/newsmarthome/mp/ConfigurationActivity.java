/*
 * Finds devices on the local network by UDP broadcast and lets the user pick one. The configure
 * button broadcasts a query, waits up to three seconds for a single reply, parses
 * "server:ip:port;" entries from it into devsList and shows them as a list. Each row can save its
 * address to the user's netSet.txt, or point HomeActivity.client at it and poll once a second
 * until connected; the activity then returns NETCONFIG_RESULT_CODE and finishes. Worker threads
 * never touch views; they post state codes to devsHandler, which switches between the progress
 * panel and the list. The socket and receive packet are created once in initUDP and closed in
 * onDestroy.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevex.newsmarthome.util.FileUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigurationActivity extends Activity {
	private ListView devsLV;
	private ImageView configurationIV;
	/**
	 * Each map holds "ip" and "port" strings; deal fills it on a worker thread, and the adapter
	 * reads it only after State_readyForConnect is handled on the main thread.
	 */
	private List<Map<String,Object>> devsList = new ArrayList<Map<String,Object>>();

	private DatagramSocket ds = null;
	private DatagramPacket dp;
	/**
	 * 16 KiB buffer backing dp, reused by every receive.
	 */
	private byte[] recData;
	
	/**
	 * Set while a receive is pending, so a repeated press only sends another broadcast and does
	 * not start a second blocking receive on the same packet.
	 */
	private boolean hasStartRec=false;
	
	private LinearLayout progressLay;
	private TextView progressMsgTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.configuration);
		initActivity();
	}
	
	/**
	 * Runs after each parsed reply, installing a fresh adapter over the current devsList.
	 */
	protected void setLVAdapter() {
		devsLV.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// The holder is built only when a row is inflated, stored as the tag at the end of
				// getView and reused for recycled rows.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.dev_configuration_item, null, true);
					holder = new ViewHolder();
					holder.devNameTV = (TextView) convertView
							.findViewById(R.id.devNameTV);
					holder.devIpTV = (TextView) convertView
							.findViewById(R.id.devIPTV);
					holder.devPortTV = (TextView) convertView
							.findViewById(R.id.devPortTV);
					holder.devSaveIV=(ImageView) convertView.findViewById(R.id.devSaveIV);
					holder.devSearchIV=(ImageView) convertView.findViewById(R.id.devSearchIV);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.devNameTV.setText("设备" + (position + 1));
				holder.devIpTV.setText(devsList.get(position).get("ip").toString());
				holder.devPortTV.setText(devsList.get(position).get("port").toString());
				// Listeners are reattached on every bind so they act on the row's current texts.
				holder.devSaveIV.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							holder.devSaveIV.setImageResource(R.drawable.save2);
						} else if (event.getAction() == MotionEvent.ACTION_UP| event.getAction()==MotionEvent.ACTION_CANCEL) 
							{
								holder.devSaveIV.setImageResource(R.drawable.save1);
								save(holder.devIpTV.getText().toString(), holder.devPortTV.getText().toString());
							}
						else{
							return false;
						}
						
						return true;
					}
					
				});
				holder.devSearchIV.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							holder.devSearchIV.setImageResource(R.drawable.search2);
							// The port text came from a digits-only match, so parseInt receives
							// digits.
							HomeActivity.client.setServerAddr(holder.devIpTV.getText().toString(), Integer.parseInt(holder.devPortTV.getText().toString()));
							devsHandler.sendEmptyMessage(State_Connecting);
							// 每秒检查一次，直到连接成功或离开本页
							new Thread(){
								public void run() {
									while(!ConfigurationActivity.this.isFinishing()){
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if(HomeActivity.client.isConnect()){
											devsHandler.sendEmptyMessage(State_ConnectSuc);
											break;
										}
									}
								};
						}.start();
						}else if(event.getAction()==MotionEvent.ACTION_UP|event.getAction()==MotionEvent.ACTION_CANCEL){
							holder.devSearchIV.setImageResource(R.drawable.search1);
						}else{
							return false;
						}
						return true;
					}
				});
				convertView.setTag(holder);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// Returns the position itself, not the row's map.
				return position;
			}

			@Override
			public int getCount() {
				return devsList.size();
			}
		});
	}
	
	class ViewHolder {
		TextView devNameTV, devIpTV, devPortTV;
		ImageView devSaveIV,devSearchIV;
	}

	private void initActivity() {
		findViews();
		initUDP();
		setListeners();
	}

	private void setListeners() {
		configurationIV
				.setOnTouchListener(new ConfigurationImgBtnTouchListener());

	}
	
	/**
	 * These codes double as Message.what values; handleMessage records the last one in state.
	 */
	private final int State_readyForConfig=1;
	private final int State_Configurationing=2;
	private final int State_readyForConnect=3;
	private final int State_Connecting=4;
	private final int State_ConnectSuc=5;
	
	private int state=State_readyForConfig;
	
	private Handler devsHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Flow: readyForConfig, then Configurationing on press, then readyForConnect after a
			// reply or readyForConfig on timeout, then Connecting on a search press, and
			// ConnectSuc finishes the activity.
			state=msg.what;
			switch(state){
			case State_readyForConfig:
				progressLay.setVisibility(View.GONE);
				devsLV.setVisibility(View.VISIBLE);
				break;
			case State_readyForConnect:
				progressLay.setVisibility(View.GONE);
				devsLV.setVisibility(View.VISIBLE);
				setLVAdapter();
				break;
			case State_Configurationing:
				progressLay.setVisibility(View.VISIBLE);
				devsLV.setVisibility(View.GONE);
				progressMsgTV.setText("配置中。。");
				break;
			case State_Connecting:
				devsLV.setVisibility(View.GONE);
				progressLay.setVisibility(View.VISIBLE);
				progressMsgTV.setText("连接中。。");
				break;
			case State_ConnectSuc:
				setResult(HomeActivityGroup.NETCONFIG_RESULT_CODE);
				ConfigurationActivity.this.finish();
				break;
			}
			
		}
	};
	
	/**
	 * 自定义OnTouch事件监听器类
	 */
	class ConfigurationImgBtnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				configurationIV.setImageResource(R.drawable.configuration2);
			} else if (event.getAction() == MotionEvent.ACTION_UP|event.getAction()==MotionEvent.ACTION_CANCEL) {
				configurationIV.setImageResource(R.drawable.configuration1);
				// Send and receive block, so they run off the main thread, where Android forbids
				// network calls.
				new Thread() {
					@Override
					public void run() {
						byte[] data = "what is your name?".getBytes();
						try {
							ds.send(new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), 8005));
							if(!hasStartRec){
								hasStartRec=true;
								try {
									// Blocks until one datagram arrives or the three-second
									// timeout throws, which lands in the catch below; only this
									// first reply is parsed, so devices answering later are not
									// listed.
									ds.receive(dp);
									hasStartRec=false;
									deal(dp);
								} catch (IOException e) {
									// 超时无应答：回到可配置状态
									hasStartRec=false;
									devsHandler.sendEmptyMessage(State_readyForConfig);
									e.printStackTrace();
								}
								
							}
						} catch (UnknownHostException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
					
					private void deal(DatagramPacket dp) {
						String s="";
						recData = dp.getData();
						// Only the first getLength bytes belong to this reply; each byte is
						// widened straight to a char.
						for (int i = 0; i < dp.getLength(); i++) {
							s+=(char)recData[i];
						}
						// 从应答中提取 "server:ip:port;" 形式的地址
						Pattern p=Pattern.compile("(server:)([\\d\\.:]*)(;)");
						// Collects every match in order, e.g. "server:a.b.c.d:8000;" and
						// "server:e.f.g.h:80;".
						ArrayList<String> list=findMatchStrings(s,p);
						
						devsList.clear();
						for (int i = 0; i < list.size(); i++) {
							String match=list.get(i);
							// substring(7, len-1) drops the seven-character "server:" prefix and
							// the ";", leaving "a.b.c.d:8000", which splits into two parts; a
							// match such as "server:8000;" yields one part and is skipped.
							String[] ipAndPort=match.substring(7, match.length()-1).split(":");
							if(ipAndPort.length==2){
								Map<String, Object> map=new HashMap<String,Object>();
								map.put("ip", ipAndPort[0]);
								map.put("port", ipAndPort[1]);
								devsList.add(map);
							}
						}
						// Always posted, even with no entries, so the list replaces the progress
						// panel.
						devsHandler.sendEmptyMessage(State_readyForConnect);
					}
				}.start();
				// Posted right after the thread starts so the progress panel shows during the
				// wait; the thread's later message replaces it.
				devsHandler.sendEmptyMessage(State_Configurationing);
			} else {
				return false;
			}
			return true;
		}

	}
	
	private ArrayList<String> findMatchStrings(String s, Pattern p){
		ArrayList<String> list=new ArrayList<String>();
		Matcher m=p.matcher(s);
		// group(0) is the whole non-overlapping match, prefix and semicolon included.
		while(m.find()){
			list.add(m.group(0));
		}
		return list;
	}

	private void initUDP() {
		try {
			ds = new DatagramSocket();
			// The timeout applies to every receive on this socket.
			ds.setSoTimeout(3000); // 等应答最多3秒
			recData = new byte[1024 * 16];
			dp = new DatagramPacket(recData, recData.length);
		} catch (SocketException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		if (ds != null) {
			// Closing also ends a receive still blocked in a worker thread, which then throws.
			ds.close();
		}
		super.onDestroy();
	}

	private void findViews() {
		devsLV = (ListView) findViewById(R.id.devsLV);
		configurationIV = (ImageView) findViewById(R.id.configurationIV);
		progressLay=(LinearLayout) findViewById(R.id.progressLay);
		progressMsgTV=(TextView)findViewById(R.id.progressMsgTV);
	}

	/**
	 * 设备IP和端口保存到配置文件
	 */
	private void save(String ip, String port) {
		FileUtil netSetFile = new FileUtil(AppOpenActivity.UserName,
				"netSet.txt");
		// IP and port are written as two separate keys of the same file.
		netSetFile.writeToSDFile("innerIP_setting", ip);
		netSetFile.writeToSDFile("innerPort_setting", port);
		Toast.makeText(this, "保存成功！", 2000).show();
	}
}
