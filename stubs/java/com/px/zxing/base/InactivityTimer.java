// Stand-in for the com.px.zxing QR capture library, which can't be had on a JVM (see README, "Stand-ins").
package com.px.zxing.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the inactivity timer of the com.px.zxing capture library (not served): closes the
 * scan screen when nothing has happened on it for five minutes.
 */
public class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
	}

	/** Something happened: the five minutes start again. */
	public void onActivity() {
		shutdown();
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	/** Stops the timer. */
	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}
