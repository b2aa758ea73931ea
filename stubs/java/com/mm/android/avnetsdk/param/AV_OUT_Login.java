// Stand-in for the Dahua network SDK's login output (com.mm.android.avnetsdk.param.AV_OUT_Login).
package com.mm.android.avnetsdk.param;

public class AV_OUT_Login {
	public int channelCount;	// 设备通道数
	public int errorCode;		// 0 成功
}
