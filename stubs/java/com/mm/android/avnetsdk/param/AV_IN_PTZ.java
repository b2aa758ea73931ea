// Stand-in for the Dahua network SDK's PTZ input (com.mm.android.avnetsdk.param.AV_IN_PTZ).
package com.mm.android.avnetsdk.param;

public class AV_IN_PTZ {
	public int channel;		// 从0开始
	public int command;		// AVNetSDK.PTZ_*
}
