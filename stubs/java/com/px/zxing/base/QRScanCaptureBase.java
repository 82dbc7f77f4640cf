// Stand-in for the com.px.zxing QR capture library, which can't be had on a JVM (see README, "Stand-ins").
package com.px.zxing.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.px.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the capture screen base of the com.px.zxing QR scanning library (not served).
 * It opens the camera on the screen's preview surface, takes preview frames one at a time,
 * decodes each with the zxing core on a thread of its own and hands the first QR code found
 * to handleDecode on the main thread; after that no more frames are taken until the screen
 * resumes again.
 */
public abstract class QRScanCaptureBase extends Activity implements SurfaceHolder.Callback {
	private static final long VIBRATE_DURATION = 200L;

	/** 相机预览的 surface, 由子类在 onCreate 中设置 */
	protected SurfaceView surfaceView;
	/** 预览 surface 是否已建好 */
	protected boolean hasSurface;
	/** 长时间无操作时关闭页面 */
	protected InactivityTimer inactivityTimer;
	/** 主线程的 Handler, 解码结果经它交给 handleDecode */
	protected Handler handler;

	private Camera mCamera;
	private ExecutorService decodeExecutor;
	private final MultiFormatReader reader = new MultiFormatReader();

	/** 扫到二维码 */
	public abstract void handleDecode(Result result, Bitmap barcode);

	public abstract ViewfinderView getViewfinderView();

	public abstract Handler getHandler();

	public abstract void drawViewfinder();

	public abstract void showMsg(String msg);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		handler = new Handler(Looper.getMainLooper());
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		decodeExecutor = Executors.newSingleThreadExecutor();
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			// surfaceCreated opens the camera once the surface exists
			holder.addCallback(this);
		}
		inactivityTimer.onActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();
		inactivityTimer.shutdown();
		decodeExecutor.shutdownNow();
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/** Opens the camera on the surface and starts scanning. */
	protected void initCamera(SurfaceHolder surfaceHolder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(surfaceHolder);
		} catch (IOException | RuntimeException e) {
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			showMsg("相机打开失败");
			return;
		}
		mCamera.startPreview();
		drawViewfinder();
		requestFrame();
	}

	private void requestFrame() {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(previewCallback);
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(final byte[] data, Camera camera) {
			final Camera.Size size = camera.getParameters().getPreviewSize();
			decodeExecutor.execute(new Runnable() {
				@Override
				public void run() {
					decode(data, size.width, size.height);
				}
			});
		}
	};

	/** Decodes one NV21 frame: a QR code goes to handleDecode, otherwise the next frame is taken. */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					requestFrame();
				}
			});
			return;
		} finally {
			reader.reset();
		}
		final Result found = result;
		final Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), 0, source.getThumbnailWidth(),
				source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				handleDecode(found, barcode);
			}
		});
	}

	/** 静音模式以外都振动 */
	protected boolean isVibrate() {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
	}

	/** 响铃模式下播放提示音 rawId, vibrate 时振动 */
	protected void playBeepSoundAndVibrate(boolean vibrate, int rawId) {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			MediaPlayer player = MediaPlayer.create(this, rawId);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
