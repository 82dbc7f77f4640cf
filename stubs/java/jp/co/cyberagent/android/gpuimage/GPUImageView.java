// Stand-in for the GPUImage library (OpenGL ES), which can't be had on a JVM (see README, "Stand-ins").
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the GPUImage for Android library's GPUImageView (an OpenGL ES view, which can't run
 * on a JVM). The beautify screen only keeps it in its layout and shows its pictures elsewhere, so
 * it is a plain container here.
 */
public class GPUImageView extends FrameLayout {

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
