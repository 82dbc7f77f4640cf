/*
 * Exercises the camera screen under Robolectric with shadows that produce real pictures:
 * DeviceCamera encodes a generated bitmap as JPEG at the size and quality set in the parameters,
 * and DeviceProfile supplies three JPEG quality levels. A back camera is registered before each
 * test. Tests press the shutter through shoot, which waits until the photo counter shows the
 * expected count and returns the first file FileUtils lists. Each test then follows the screen
 * onward: to a new house, back to a house detail, or through lens correction and the guides.
 * Results are checked in the image files, HouseDb and ImageDb, and through SharedPrefUtil
 * settings.
 */
package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * These two shadows apply to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ActivityCameraTest.DeviceCamera.class, ActivityCameraTest.DeviceProfile.class })
public class ActivityCameraTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/** 设备的相机：快门拍下一张有细节的画面，按设定的尺寸和JPEG质量编码（Robolectric自带的相机给空数据） */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * The real Camera, handed to the JPEG callback as the camera that took the picture.
		 */
		@RealObject
		Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Size and quality come from the parameters the screen set, so its choices for both
			// reach the encoded bytes.
			Camera.Parameters params = getParameters();
			Camera.Size size = params.getPictureSize();
			int[] argb = new int[size.width * size.height];
			for (int i = 0; i < argb.length; i++) {
				// Each pixel is light or blue-grey by a multiply-modulo of its index, so
				// neighbouring pixels differ and JPEG size depends on quality; for i = 0, 0 % 251
				// = 0 is not above 125, so v = 0x3050A0.
				int v = (i * 2654435761L % 251 > 125) ? 0xFFFFFF : 0x3050A0;
				// XOR with a left-to-right ramp from 0 to 254 plus an opaque alpha; for i = 0 the
				// ramp is 0, so the pixel is 0xFF3050A0.
				argb[i] = 0xFF000000 | (v ^ (i % size.width * 255 / size.width));
			}
			Bitmap picture = Bitmap.createBitmap(argb, size.width, size.height, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, params.getJpegQuality(), out);
			// The shutter callback is optional; the JPEG callback is called without a null check,
			// so the screen must pass one.
			if (shutter != null) {
				shutter.onShutter();
			}
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}

	/** 没有闪光灯的相机：参数里带闪光模式（关除外）就被拒绝 */
	@Implements(Camera.class)
	public static class FlashlessCamera extends DeviceCamera {
		@Implementation
		protected void setParameters(Camera.Parameters params) {
			// A null flash mode or "off" passes; any other mode, such as auto, throws as a camera
			// without flash would.
			if (params.getFlashMode() != null && !"off".equals(params.getFlashMode())) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(params);
		}
	}

	/** 设备媒体配置里的三档JPEG质量（低、中、高） */
	@Implements(CameraProfile.class)
	public static class DeviceProfile {
		/**
		 * Low, medium and high as levels 0, 1 and 2, read through the two natives below.
		 */
		private static final int[] LEVELS = { 50, 80, 95 };

		@Implementation
		protected static int native_get_num_image_encoding_quality_levels(int cameraId) {
			return LEVELS.length;
		}

		@Implementation
		protected static int native_get_image_encoding_quality_level(int cameraId, int index) {
			// The index must be 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
			return LEVELS[index];
		}
	}

	@Before
	public void backCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registered before each test so the screen finds a back camera, reporting a sensor turned
		// 90 degrees.
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
	}

	private ActivityCamera open(Intent intent) {
		// Retargets the caller's intent at ActivityCamera and keeps its extras.
		intent.setClass(RuntimeEnvironment.getApplication(), ActivityCamera.class);
		return Robolectric.buildActivity(ActivityCamera.class, intent).setup().get();
	}

	/** 按快门，等后台存好照片、界面显示出张数 */
	private File shoot(ActivityCamera camera, int count) throws Exception {
		camera.findViewById(R.id.icon_camera).performClick();
		TextView nums = (TextView) camera.findViewById(R.id.pic_nums);
		// count is the running total for this screen, so a second shot on the same screen waits
		// for 2.
		Screens.waitFor(() -> String.valueOf(count).equals(nums.getText().toString()));
		assertEquals(String.valueOf(count), nums.getText().toString());
		List<String> all = FileUtils.getAllImage();
		// getAllImage yields null when no images exist, as checked after lens correction, so this
		// needs at least one saved photo.
		return new File(all.get(0));
	}

	@Test
	public void photoOfNewHouseIsSavedAsHouse() throws Exception {
		MainActivity home = Screens.home(RuntimeEnvironment.getApplication());
		// Opened from home, the camera has no house to return to, so Next creates one.
		home.findViewById(R.id.ibtn_to_pz).performClick();
		ActivityCamera camera = Screens.next(home, ActivityCamera.class);
		File photo = shoot(camera, 1);
		assertTrue(photo.length() > 0);
		// The photo is written straight into the app's image folder.
		assertEquals(FileUtils.getImageFolder(), photo.getParentFile());

		camera.findViewById(R.id.icon_next).performClick();

		// Next leads on to ActivityMyHouseX; the new house is the last one HouseDb lists.
		Screens.nextIntent(camera, ActivityMyHouseX.class);
		List<HouseEntity> houses = new HouseDb(camera).findAll();
		HouseEntity house = houses.get(houses.size() - 1);
		// The name starts with the default house name, so a suffix may follow it.
		assertTrue(house.getHouseName().startsWith(camera.getString(R.string.default_house_name)));
		assertEquals(photo.getAbsolutePath(), new ImageDb(camera)
				.findAllByLocalHouseId(house.getLocalId()).get(0).getLocalUrl());
	}

	@Test
	public void photoForHouseReturnsToItsDetail() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int localId = Screens.newHouse(app, "南山花园", 0);
		ActivityHouseDetail detail = Screens.houseDetail(app, localId).get();
		detail.findViewById(R.id.addPhoto).performClick();
		// Add photo opens a dialog whose camera choice starts the camera for result.
		ShadowDialog.getLatestDialog().findViewById(R.id.create_camera).performClick();
		Intent toCamera = shadowOf(detail).getNextStartedActivityForResult().intent;
		ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class, toCamera).setup().get();
		File photo = shoot(camera, 1);

		camera.findViewById(R.id.icon_next).performClick();

		assertTrue(camera.isFinishing());
		// The result goes back by hand; the detail screen then stores the photo as the house's
		// last non-deleted image.
		shadowOf(detail).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		List<ImageEntity> images = new ImageDb(app).findNotDeletedByLocalHouseId(localId);
		assertEquals(photo.getAbsolutePath(), images.get(images.size() - 1).getLocalUrl());
	}

	@Test
	@Config(shadows = FlashlessCamera.class)
	public void defaultAutoFlashOnACameraWithoutFlashStillShoots() throws Exception {
		// No flash setting is saved, so the screen applies its default flash mode, which
		// FlashlessCamera refuses; a saved photo shows the capture still went through.
		File photo = shoot(open(new Intent()), 1);
		assertTrue(photo.length() > 0);
	}

	@Test
	public void pictureQualityChangesSavedSize() throws Exception {
		// Set before the screen opens so the first shot uses level 0; the second shot uses level 2
		// after the preference changes on the open screen.
		SharedPrefUtil.getInstance(RuntimeEnvironment.getApplication()).setPicQuality(0);
		ActivityCamera camera = open(new Intent());
		long low = shoot(camera, 1).length();
		SharedPrefUtil.getInstance(camera).setPicQuality(2);
		Thread.sleep(1000); // 照片按拍摄的秒命名
		long high = shoot(camera, 2).length();
		// The same generated image encodes larger at a higher JPEG quality; the message shows both
		// sizes on failure.
		assertTrue(low + " < " + high, low < high);
	}

	@Test
	public void lensCorrectionTurnsLaterPhotosOnce() throws Exception {
		Intent intent = new Intent();
		// The cameraCorrect extra opens the screen in lens-correction mode, which first shows a
		// turn dialog.
		intent.putExtra("cameraCorrect", true);
		ActivityCamera correct = open(intent);
		Dialog turn = ShadowDialog.getLatestDialog();
		turn.findViewById(R.id.btnOK).performClick();
		correct.findViewById(R.id.icon_camera).performClick();
		// After the correction shot a tips dialog replaces the first one.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != turn);
		Dialog tips = ShadowDialog.getLatestDialog();
		// btn_change and then OK store a 90-degree correction and close the screen without keeping
		// a photo, so getAllImage is null.
		tips.findViewById(R.id.btn_change).performClick();
		tips.findViewById(R.id.btnOK).performClick();
		assertEquals(90, SharedPrefUtil.getInstance(correct).getCameraCorrect());
		assertTrue(correct.isFinishing());
		assertEquals(null, FileUtils.getAllImage());

		ActivityCamera camera = open(new Intent());
		shoot(camera, 1);
		Drawable thumb = ((ImageView) camera.findViewById(R.id.icon_photo)).getDrawable();
		// With the correction stored, a new screen turns its photos, so the thumbnail comes out
		// taller than wide.
		assertTrue(thumb.getIntrinsicWidth() < thumb.getIntrinsicHeight());
	}

	@Test
	public void guidesShowOnFirstUse() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		open(new Intent());
		// Idling one second of looper time lets the screen's delayed guide popup show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PopupWindow first = shadowOf(app).getLatestPopupWindow();
		assertTrue(first.isShowing());

		first.getContentView().findViewById(R.id.guide_takepic_btn).performClick();

		// Tapping the first guide records guide step 1 and shows the next guide in a new popup.
		assertEquals(1, SharedPrefUtil.getInstance(app).getCameraGuide());
		assertTrue(shadowOf(app).getLatestPopupWindow() != first);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}
}
