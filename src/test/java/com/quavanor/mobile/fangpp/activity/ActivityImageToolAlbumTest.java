package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * 相册模式（相机页打开，不带照片）：浏览应用的照片，确认后删除一张
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityImageToolAlbumTest {

	@Test
	public void aPhotoDeletedAfterTheConfirmation() throws Exception {
		// MainActivity sets the image loader up when the app starts
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		File dir = FileUtils.getImageFolder();
		dir.mkdirs();
		File[] photos = { new File(dir, "IMG_1.jpg"), new File(dir, "IMG_2.jpg") };
		for (File f : photos) {
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		// as ActivityCamera opens it: startActivityForResult(ActivityImageTool.class, IMAGETOOL_CODE)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageTool.class);
		ActivityImageTool a = Robolectric.buildActivity(ActivityImageTool.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = a.mImagePath.get(a.mViewPager.getCurrentItem());

		a.findViewById(R.id.title_top).findViewById(R.id.right_text_button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.rightBtn).performClick();

		assertFalse(new File(shown).exists());
		assertEquals(1, a.mImagePath.size());
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(Arrays.asList(shown), shadowOf(a).getResultIntent().getStringArrayListExtra(ActivityImageTool.INTENT_REMOVE));
	}
}
