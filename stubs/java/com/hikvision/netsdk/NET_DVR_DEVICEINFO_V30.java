// Stand-in for the Hikvision network SDK's device information (com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30),
// filled by HCNetSDK.login.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
	public byte byChanNum;		// 通道数
	public byte byStartChan;	// 起始通道号
}
