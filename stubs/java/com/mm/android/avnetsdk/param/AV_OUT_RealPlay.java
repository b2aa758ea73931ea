// Stand-in for the Dahua network SDK's real-time play output (com.mm.android.avnetsdk.param.AV_OUT_RealPlay).
package com.mm.android.avnetsdk.param;

public class AV_OUT_RealPlay {
	public int errorCode;		// 0 成功
}
