// Stand-in for the Dahua network SDK's PTZ output (com.mm.android.avnetsdk.param.AV_OUT_PTZ).
package com.mm.android.avnetsdk.param;

public class AV_OUT_PTZ {
	public int errorCode;		// 0 成功
}
