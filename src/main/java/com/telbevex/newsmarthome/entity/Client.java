/*
 * Keeps one TCP connection to a configurable server and forwards what it reads to an optional
 * Handler. Each constructor starts a ClientThread that connects through OpenConn, reads chunks
 * with ReadMsg and posts each chunk as a RECV_DATA message. On a failed read or end of stream the
 * thread calls CloseConn(false) and connects again at once, until CloseConn(true) sets quitThread.
 * SendMsg writes on the caller's thread through the same socket. setServerAddr changes the target
 * by closing the current connection, so the reader reconnects to the new address.
 */
package com.telbevex.newsmarthome.entity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Pattern;

public class Client {
	private static final String TAG    = "AMaS";
	public  static final int    RECV_DATA = 291;
	
	private Handler			handler = null;
	private String 			serverIP   = "192.168.1.23";
	private int 				serverPort = 8001;
	// CloseConn may run on another thread than the reader, so these are volatile.
	private volatile Socket 			socket = new Socket();
	private volatile OutputStream 		clientWrite = null;
	private volatile InputStreamReader  clientRead = null;
	private volatile boolean 			quitThread = false;
	
	public Client(){
		serverIP = "192.168.1.23";
		serverPort = 8001;
		Thread clientThread = new Thread(new ClientThread());
		clientThread.start();
	}
	
	public Client(Handler handler){
		serverIP = "192.168.1.23";
		serverPort = 8001;
		
		this.handler = handler;
		Thread clientThread = new Thread(new ClientThread());
		clientThread.start();
	}
	
	public Client(String ip, int port){
		// A rejected address keeps the defaults from the field initializers.
		if(IsAddrValid(ip, port)){
			serverIP = ip;
			serverPort = port;
		}
		Thread clientThread = new Thread(new ClientThread());
		clientThread.start();
	}
	
	public Client(String ip, int port, Handler handler){
		if(IsAddrValid(ip, port)){
			serverIP = ip;
			serverPort = port;
		}
		this.handler = handler;
		Thread clientThread = new Thread(new ClientThread());
		clientThread.start();
	}

	public void setServerAddr(String ip, int port) {
		if(IsAddrValid(ip, port)){
			if(!serverIP.equalsIgnoreCase(ip) || serverPort != port){
				serverIP = ip;
				serverPort = port;
				CloseConn(false);
			}
		}
		Log.d(TAG, "setServerAddr-->IP:" + serverIP + ", Port:" + serverPort);
	}
	
	/**
	 * Passes when the port lies strictly between 1024 and 49151 and the ip either matches the
	 * pattern or contains at least one dot. For example "x.y" with port 8001 passes, while "xy"
	 * with 8001, or any ip with port 80, fails.
	 */
	private boolean IsAddrValid(String ip, int port){
		boolean ret = true;
		if (Pattern.matches("\\d*.\\d*.\\d*.\\d*", ip) && 
				(port > 1024) && (port < 49151))
		{
			//IP与端口合法性检查
			Log.d(TAG, "IP与端口合法性检查:合法");
		}
		else
		{
			if(!((ip.split("\\.").length > 1) && 
					(port > 1024) && (port < 49151))){
				Log.d(TAG, "IP与端口合法性检查:非法");
				ret = false;
			}
		}
		return ret;
	}
	
	public boolean OpenConn() {
		if(!socket.isConnected()){
			try {
				socket.connect(new InetSocketAddress(serverIP, serverPort), 10*1000);
				clientRead = new InputStreamReader(socket.getInputStream());
				clientWrite = socket.getOutputStream();
				
			} catch (IOException e) {
				// CloseConn replaces the socket, because a Socket object can be connected only
				// once and the next OpenConn needs a fresh one.
				CloseConn(false);
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Socket.isConnected stays true after close, so the socket is replaced with a new unconnected
	 * one; that replacement is what lets OpenConn, SendMsg and isConnect see the drop. Closing the
	 * socket also makes a read blocked on the reader thread fail, which ends that thread's inner
	 * loop.
	 */
	public synchronized void CloseConn(boolean quit) {	
		try {
			// quitThread is set only here and never cleared, so a quit is final for this Client.
			if(quit){				
				quitThread = quit;
			}
			if(socket != null){
				socket.close();				
			}
			if(clientRead != null){
				clientRead.close();
				clientRead = null;
			}
			if(clientWrite != null){
				clientWrite.close(); 
				clientWrite = null;
			}
			socket = new Socket();
		} catch (IOException e) {
			Log.d(TAG, "close error");
			e.printStackTrace();
		}
		
	}
	
	public void SendMsg(String str){
		// Another thread's CloseConn may null the stream at any time: use one copy of it.
		OutputStream clientWrite = this.clientWrite;
		if(socket.isConnected() == false || clientWrite == null){
			Log.d(TAG, "send-->未连接");
		}else{
			try {
				Log.d(TAG, "send-->" + str);
				// getBytes uses the platform default charset. A write failure drops the
				// connection, and the reader thread then reconnects.
				clientWrite.write(str.getBytes());
				clientWrite.flush();
			}catch(IOException e){
				Log.d(TAG, "send error");
				CloseConn(false);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns at most 250 chars per call, so one peer message may arrive split or merged. End of
	 * stream gives "-1", and an error, an empty read or a connection closed meanwhile gives null.
	 */
	private String ReadMsg(){
		char[] buf = new char[250];
		int size = -2;
		InputStreamReader clientRead = this.clientRead;
		try {					
			if(clientRead != null){
				size = clientRead.read(buf, 0, buf.length);
			}
		} catch (IOException e) {				
			Log.d(TAG, "receive error");
			size = -2;
			e.printStackTrace();
		}
		if(size == -1){
			return "-1";
		} else if(size > 0){
			return new String(buf, 0, size);
		} else{
			return null;
		}
	}
	
	private class ClientThread implements Runnable {
		@Override
		public void run() {

			String recvData = null;
			while(!quitThread){
				if(OpenConn()){
					while(true){ 
						recvData =  ReadMsg();
						// A null read drops the connection and leaves the inner loop, and the outer
						// loop connects again.
						if(recvData == null){
							CloseConn(false);
							break;
						}else{
							Message msg = new Message();
							msg.what = RECV_DATA;
							msg.obj = recvData;
							
							if(handler != null){
								handler.sendMessage(msg);
							}
							// The "-1" marker has already been posted above, so the handler learns
							// of the end of stream before the reconnect.
							if(recvData.equals("-1")){
								CloseConn(false);
								break;
						}
					}
				}
			}
		}
		Log.d(TAG, "quit ClientThread");
	}
	}

	public boolean isConnect(){
		return socket.isConnected();
	}
}
