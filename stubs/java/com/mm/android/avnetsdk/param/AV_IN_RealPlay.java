// Stand-in for the Dahua network SDK's real-time play input (com.mm.android.avnetsdk.param.AV_IN_RealPlay).
package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

public class AV_IN_RealPlay {
	public int channel;					// 从0开始
	public BasicGLSurfaceView view;		// 播放画面
}
