package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.ImagePagerAdapter;
import com.quavanor.mobile.fangpp.db.BitmapWithFilterAppliedDb;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.entity.LocalImageDealEntity;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.SyncType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * The photo editors as the house detail reaches them: ActivityImageTool with the house's photos, a tool button,
 * the editor opened with intent_image, save, and save_path back to the tool.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditorsTest {

	private String mPath;

	@Before
	public void setUp() {
		// MainActivity sets the image loader up before any house is opened
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
	}

	/**
	 * Crop: the frame pulled out to the picture's top-left corner and its right edge dragged in; the file becomes the
	 * frame's size.
	 */
	@Test
	public void cropSavesTheChosenFrame() throws Exception {
		ActivityImageTool tool = openTool(picture(400, 300, 0));
		Activity crop = openEditor(tool, R.id.layout_crop, ActivityImageCrop.class);
		View view = crop.findViewById(R.id.image_view);
		drawn(view);
		int pad = crop.getResources().getDimensionPixelSize(R.dimen.image_tool_padding_h);
		float rate = Math.max(400f / (view.getWidth() - 2 * pad), 300f / (view.getHeight() - 2 * pad));
		int imageW = (int) (400 / rate), imageH = (int) (300 / rate);
		int left = (view.getWidth() - imageW) / 2, top = (view.getHeight() - imageH) / 2;
		// the left-top corner out to the picture's corner, the right edge in by 60
		drag(view, left + imageW / 10, top + imageW / 10, -500, -500);
		drawn(view);
		drag(view, left + imageW - imageW / 10, view.getHeight() / 2 - 20, -60, 0);

		Bitmap saved = save(crop);
		assertEquals((imageW - imageW / 10 - 60) * rate, saved.getWidth(), 2);
		assertEquals((imageH - imageW / 10) * rate, saved.getHeight(), 2);
	}

	/** Crop of a panorama: the starting frame keeps a height, so the save works. */
	@Test
	public void cropOfAPanoramaSaves() throws Exception {
		ActivityImageTool tool = openTool(picture(1200, 100, 0));
		Activity crop = openEditor(tool, R.id.layout_crop, ActivityImageCrop.class);
		drawn(crop.findViewById(R.id.image_view));

		Bitmap saved = save(crop);
		assertTrue(saved.getHeight() > 0);
	}

	/**
	 * Rotate: right by 90 degrees swaps width and height; the tool then shows the turned picture and hands the photo
	 * back to the house detail as edited, to be synced again.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void rotateSwapsWidthAndHeight() throws Exception {
		ActivityImageTool tool = openTool(picture(400, 300, 0));
		Activity rotate = openEditor(tool, R.id.layout_rotate, ActivityImageRotate.class);
		rotate.findViewById(R.id.ibtn_right_rotate).performClick();

		Intent result = saveResult(rotate);
		Bitmap saved = BitmapFactory.decodeFile(mPath);
		assertEquals(300, saved.getWidth());
		assertEquals(400, saved.getHeight());

		shadowOf(tool).receiveResult(shadowOf(tool).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		Bitmap shown = shownPicture(tool);
		assertTrue(shown.getHeight() > shown.getWidth());
		tool.onBackPressed();
		ImageEntity image = ((ArrayList<ImageEntity>) shadowOf(tool).getResultIntent()
				.getSerializableExtra(ActivityImageTool.INTENT_REMOVE)).get(0);
		assertEquals(SyncType.EDIT, image.getImageState());
		assertEquals(0, image.getIsSynced());
	}

	/** Mosaic: a finger drawn across the middle turns that band into even blocks, the rest stays as it was. */
	@Test
	public void mosaicBlocksTheRegionDrawnOver() throws Exception {
		ActivityImageTool tool = openTool(picture(160, 120, 0));
		Activity mosaic = openEditor(tool, R.id.layout_mosaic, ActivityImageMosaic.class);
		View view = mosaic.findViewById(R.id.image_view);
		drag(view, 0, view.getHeight() / 2, view.getWidth(), 0);

		Bitmap saved = save(mosaic);
		int middle = saved.getHeight() / 2;
		assertTrue(roughness(saved, middle) * 4 < roughness(saved, 5));
	}

	/** Text: typed in the text box, coloured red and made smaller; the saved picture has it where it was drawn. */
	@Test
	public void watermarkDrawsTheTypedText() throws Exception {
		ActivityImageTool tool = openTool(picture(400, 300, 0xffc0c0c0));
		ActivityImageWatermark watermark = openEditor(tool, R.id.layout_watermark, ActivityImageWatermark.class);
		View view = watermark.findViewById(R.id.image_view);
		drag(view, view.getWidth() / 2, view.getHeight() / 2 - 10, 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.w_edit)).setText("3室2厅 88");
		edit.findViewById(R.id.w_edit_ok).performClick();
		watermark.findViewById(R.id.layout_font_color).performClick();
		watermark.mPopupWin.getContentView().findViewWithTag(0xffb70404).performClick();
		watermark.findViewById(R.id.layout_font_size).performClick();
		((SeekBar) watermark.mPopupWin.getContentView()
				.findViewById(R.id.watermark_seekbar)).setProgress(20);

		Bitmap saved = save(watermark);
		int red = 0;
		for (int y = 0; y < saved.getHeight(); y++) {
			for (int x = 0; x < saved.getWidth(); x++) {
				int c = saved.getPixel(x, y);
				if (Color.red(c) > 130 && Color.green(c) < 90 && Color.blue(c) < 90) {
					red++;
					assertTrue(Math.abs(y - saved.getHeight() / 2) < 60);
				}
			}
		}
		assertTrue(red > 30);
		assertEquals(0xc0, Color.green(saved.getPixel(3, 3)), 3);
	}

	/** Beautify: a filter chosen from the strip shows its preview; the save screen writes it to the whole picture. */
	@Test
	public void filterChangesTheSavedPicture() throws Exception {
		ActivityImageTool tool = openTool(picture(200, 150, 0xff808080));
		Activity beautify = openEditor(tool, R.id.tv_beautify, ActivityImageBeautify.class);
		ImageView preview = (ImageView) beautify.findViewById(R.id.src_image_view);
		Drawable original = preview.getDrawable();
		((ViewGroup) beautify.findViewById(R.id.layout_gallery)).getChildAt(3).performClick();
		Screens.waitFor(() -> preview.getDrawable() != original);
		assertTrue(difference(((BitmapDrawable) preview.getDrawable()).getBitmap(), 0xff808080) > 10);

		Bitmap saved = saveThroughSaveScreen(beautify);
		assertEquals(200, saved.getWidth());
		assertTrue(difference(saved, 0xff808080) > 10);
	}

	/** Tone: the brightness bar pushed up; the save screen writes a brighter picture. */
	@Test
	public void brightnessChangesTheSavedPicture() throws Exception {
		ActivityImageTool tool = openTool(picture(200, 150, 0xff606060));
		Activity hue = openEditor(tool, R.id.layout_hue, ActivityImageHue.class);
		View bar = hue.findViewById(R.id.sb_brightness);
		drag(bar, bar.getWidth() / 2, bar.getHeight() / 2, 0, -bar.getHeight() / 2);

		Bitmap saved = saveThroughSaveScreen(hue);
		assertTrue(Color.green(saved.getPixel(100, 75)) > 0x60 + 25);
	}

	/** A photo the camera left with a brightness to apply: the tool applies it on opening and drops the pending row. */
	@Test
	public void toolAppliesThePendingBrightness() throws Exception {
		String path = picture(200, 150, 0xff606060);
		LocalImageDealEntity pending = new LocalImageDealEntity();
		pending.local_image_path = path;
		pending.local_imge_bright = 80;
		BitmapWithFilterAppliedDb db = new BitmapWithFilterAppliedDb(RuntimeEnvironment.getApplication());
		db.insertBitmapWithFilterApplied(pending);

		openTool(path);
		assertTrue(Color.green(BitmapFactory.decodeFile(path).getPixel(100, 75)) > 0x60 + 25);
		assertNull(db.getBitmapWithFilterAppliedByPath(path));
	}

	// ---- helpers

	/** A w x h picture file: grey noise, or one plain colour */
	private String picture(int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int v = random.nextBoolean() ? 60 : 190;
				b.setPixel(x, y, color != 0 ? color : 0xff000000 | v << 16 | v << 8 | v);
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_1.jpg");
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		mPath = file.getAbsolutePath();
		return mPath;
	}

	/** The tool as the house detail opens it: the house's photos and the index tapped. */
	private ActivityImageTool openTool(String path) throws Exception {
		ArrayList<ImageEntity> images = new ArrayList<ImageEntity>();
		ImageEntity image = new ImageEntity(1, path);
		image.setImageState(SyncType.SYNC_OK);
		image.setIsSynced(1);
		images.add(image);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageTool.class);
		intent.putExtra("intent_image_path", images);
		intent.putExtra("intent_image_index", 0);
		ActivityImageTool tool = Robolectric.buildActivity(ActivityImageTool.class, intent).setup().get();
		shownPicture(tool);
		return tool;
	}

	/** Waits for the pager's current photo to be loaded and returns it. */
	private Bitmap shownPicture(ActivityImageTool tool) throws Exception {
		ViewPager pager = (ViewPager) tool.findViewById(R.id.image_pager);
		Screens.waitFor(() -> pager.getAdapter() != null
				&& ((ImagePagerAdapter) pager.getAdapter()).getPositionStatus(0) == ImagePagerAdapter.DIS_SUCCESS
				&& ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	private <T extends Activity> T openEditor(ActivityImageTool tool, int button, Class<T> editor) {
		tool.findViewById(button).performClick();
		Intent intent = shadowOf(tool).peekNextStartedActivityForResult().intent;
		assertEquals(editor.getName(), intent.getComponent().getClassName());
		assertEquals(mPath, intent.getStringExtra("intent_image"));
		return Robolectric.buildActivity(editor, intent).setup().get();
	}

	/** Presses the title bar's save and waits for the result; returns it. */
	private Intent saveResult(Activity editor) throws Exception {
		editor.findViewById(R.id.title_top).findViewById(R.id.right_text_button).performClick();
		Screens.waitFor(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		assertEquals(mPath, result.getStringExtra("save_path"));
		return result;
	}

	/** Save on a screen that hands the work to ActivityImageSave: that screen runs, its answer goes back. */
	private Bitmap saveThroughSaveScreen(Activity editor) throws Exception {
		editor.findViewById(R.id.title_top).findViewById(R.id.right_text_button).performClick();
		Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(ActivityImageSave.class.getName(), intent.getComponent().getClassName());
		Activity save = Robolectric.buildActivity(ActivityImageSave.class, intent).setup().get();
		Screens.waitFor(save::isFinishing);
		shadowOf(editor).receiveResult(intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
		assertTrue(editor.isFinishing());
		assertEquals(mPath, shadowOf(editor).getResultIntent().getStringExtra("save_path"));
		return BitmapFactory.decodeFile(mPath);
	}

	/** Mean distance of the picture's pixels from one colour (all channels). */
	private static double difference(Bitmap b, int color) {
		double sum = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				sum += Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
						+ Math.abs(Color.blue(c) - Color.blue(color));
			}
		}
		return sum / (3.0 * b.getWidth() * b.getHeight());
	}

	private Bitmap save(Activity editor) throws Exception {
		saveResult(editor);
		Bitmap saved = BitmapFactory.decodeFile(mPath);
		assertNotNull(saved);
		return saved;
	}

	/** Draws the view as the screen does each frame (the crop frame's handles are placed while drawing). */
	private static void drawn(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void drag(View view, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + dx * i / 8, y + dy * i / 8, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Mean difference between neighbouring pixels along row y (green). */
	private static double roughness(Bitmap b, int y) {
		double sum = 0;
		for (int x = 1; x < b.getWidth(); x++) {
			sum += Math.abs(Color.green(b.getPixel(x, y)) - Color.green(b.getPixel(x - 1, y)));
		}
		return sum / (b.getWidth() - 1);
	}
}
