/*
 * Inflates the camera_framlay layout into this frame and exposes its children as public fields for
 * other code to drive: two video surfaces (a plain SurfaceView and the SDK's GL surface), an add
 * button, a progress bar and eight direction arrows. The fields are filled once in the
 * constructor. findViews must run after the inflate, or every lookup would return null.
 */
package com.telbevex.newsmarthome.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telbevex.newsmarthome.mp.R;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

public class CameraFrameLayout extends FrameLayout {	
	// 控件
	public SurfaceView hk_surfaceView;
	public BasicGLSurfaceView dh_SurfaceView;
	public ImageButton camAddIB;
	public ProgressBar camProgress;
	public ImageView arrow_downIV;
	public ImageView arrow_left_downIV;
	public ImageView arrow_left_upIV;
	public ImageView arrow_leftIV;
	public ImageView arrow_right_downIV;
	public ImageView arrow_right_upIV;
	public ImageView arrow_rightIV;
	public ImageView arrow_upIV;
	// 构造函数
	public CameraFrameLayout(Context context) {
		// Passing null attributes sends both constructors through the same inflate and lookup.
		this(context, null);
	}

	public CameraFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true, the layout's views become children of this frame, which is why
		// findViewById on this finds them.
		LayoutInflater.from(context).inflate(R.layout.camera_framlay, this, true);
		findViews();
	}

	private void findViews() {
		hk_surfaceView = (SurfaceView) findViewById(R.id.camera_PlayerSurV);
		dh_SurfaceView = (BasicGLSurfaceView) findViewById(R.id.dh_surfaceView);
		camAddIB = (ImageButton) findViewById(R.id.cam_addIB);
		camProgress = (ProgressBar) findViewById(R.id.camProcess);
		
		arrow_downIV = (ImageView) findViewById(R.id.arrow_downIV);
		arrow_left_downIV = (ImageView) findViewById(R.id.arrow_left_downIV);
		arrow_left_upIV = (ImageView) findViewById(R.id.arrow_left_upIV);
		arrow_leftIV = (ImageView) findViewById(R.id.arrow_leftIV);
		arrow_right_downIV = (ImageView) findViewById(R.id.arrow_right_downIV);
		arrow_right_upIV = (ImageView) findViewById(R.id.arrow_right_upIV);
		arrow_rightIV = (ImageView) findViewById(R.id.arrow_rightIV);
		arrow_upIV = (ImageView) findViewById(R.id.arrow_upIV);
	}
}
