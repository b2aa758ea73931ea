/*
 * Android view animation that turns the view about the Y axis from fromDegrees to toDegrees and
 * moves it along Z on every frame, building the frame's matrix with one reused Camera around the
 * pivot (centerX, centerY).
 */
package com.telbevex.newsmarthome.entity;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴翻转的动画。reverse 为 true 时视图随进度向后退到 depthZ，为 false 时从 depthZ 回到原处。
 */
public class Rotate3DAnimation extends Animation {

	private float centerX, centerY, depthZ, fromDegrees, toDegrees;
	private boolean reverse;
	private Camera camera = new Camera();

	public Rotate3DAnimation(float centerX, float centerY, float depthZ,
			float fromDegrees, float toDegrees, boolean reverse) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.reverse = reverse;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		// save and restore around the changes leave the shared Camera unchanged from one frame to
		// the next.
		camera.save();
		// With depthZ 300 and progress 0.5 the depth is 150 either way; reverse true reaches 300
		// at the end, while false starts at 300 and ends at 0.
		camera.translate(0, 0, depthZ * (reverse ? interpolatedTime : 1 - interpolatedTime));
		camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		// 以 (centerX, centerY) 为旋转中心
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
