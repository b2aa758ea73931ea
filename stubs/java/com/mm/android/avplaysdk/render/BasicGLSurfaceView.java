// Stand-in for the render view of the Dahua play SDK (com.mm.android.avplaysdk.render.BasicGLSurfaceView):
// the view a real-time stream is drawn on. No stream reaches this machine, so it draws nothing itself.
package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class BasicGLSurfaceView extends GLSurfaceView {

	public BasicGLSurfaceView(Context context) {
		super(context);
	}

	public BasicGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
