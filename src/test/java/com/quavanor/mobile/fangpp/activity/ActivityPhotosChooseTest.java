/*
 * Builds a fake device with four photo files, each with a media store row. Three photos are in the
 * app's album, on day 1 and twice on day 3, and one is in the camera album on day 2. The tests
 * then check how the picker groups them into day titles and rows of up to three. They also check
 * where the chosen photos go: into an existing house from its detail screen, into a new house from
 * the house list, or on to the add-house screen through the preview. Static state is reset before
 * and after every test, so houses and images do not leak between them.
 */
package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.model.Images;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 选择照片：设备上的照片（媒体库的行和真实文件）按相册和拍摄日期列出，选中的成为房源的照片
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityPhotosChooseTest {

	/**
	 * The app's album, which the picker shows first; its folder name is also the album name in the
	 * media store rows.
	 */
	private final File appAlbum = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FANGPP");
	/**
	 * The camera album, shown only after switching with sys_photo.
	 */
	private final File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
	/**
	 * Paths of the two day-3 photos, which the tests choose by tapping; may3b is taken one minute
	 * (60000 ms) after may3a.
	 */
	private String may3a, may3b;

	@Before
	public void setUp() throws IOException {
		// The media store shadow is set up before any photo rows are added to it.
		Screens.mediaStore();
		// the picker runs in its own process (:photos_choose), where YunApplication sets the image loader up
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		photo(appAlbum, 1, "IMG_1.jpg", taken(1));
		may3a = photo(appAlbum, 2, "IMG_2.jpg", taken(3));
		may3b = photo(appAlbum, 3, "IMG_3.jpg", taken(3) + 60000);
		photo(camera, 4, "DSC_4.jpg", taken(2));
	}

	/**
	 * Running before and after each test clears statics left by an earlier test and by this one.
	 */
	@Before
	@After
	public void forgetStatics() {
		StubServerRule.forgetStatics();
	}

	/** 2024年5月day日上午的时间 */
	private static long taken(int day) {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MAY, day, 10, 0, 0);
		return c.getTimeInMillis();
	}

	/** A photo file on the device and its row in the media store */
	private static String photo(File dir, int id, String name, long taken) throws IOException {
		String path = Screens.photo(new File(dir, name));
		Screens.addPhoto(RuntimeEnvironment.getApplication(), id, path, taken, dir.getName());
		return path;
	}

	/** What the list shows: "date week count" for a day's title, the number of photos for a row */
	private static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, lv);
			if (row.findViewById(R.id.date) != null) {
				rows.add(text(row, R.id.date) + " " + text(row, R.id.week) + " " + text(row, R.id.count));
			} else {
				int n = 0;
				for (int c = 0; c < 3; c++) {
					n += row.findViewById(R.id.album_layout_1 + c).getVisibility() == View.VISIBLE ? 1 : 0;
				}
				rows.add(String.valueOf(n));
			}
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The picker as the house detail's add-photo opens it (addIntentParams) for a house that has these photos */
	private static Intent fromHouseDetail(ArrayList<String> urls) {
		return new Intent(RuntimeEnvironment.getApplication(), ActivityPhotosChoose.class)
				.putExtra(ActivityHouseDetail.INTENT_DATA, urls)
				.putExtra(ActivityHouseDetail.LOCAL_ID, 7)
				.putExtra(ActivityPhotosChoose.FROM_PAGE, true);
	}

	@Test
	public void bothAlbumsListTheirPhotosByDayNewestFirst() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPhotosChoose.class); // CreateHouseDialog
		final ActivityPhotosChoose a = Robolectric.buildActivity(ActivityPhotosChoose.class, intent).setup().get();
		final ListView lv = Screens.albumList(a);
		// The app album holds day 3 with two photos and day 1 with one, so the list reads day 3's
		// title "02", a row of 2, then day 1's title "01", a row of 1.
		assertEquals("[2024年05月03日 星期五 02, 2, 2024年05月01日 星期三 01, 1]", rows(lv).toString());

		a.findViewById(R.id.sys_photo).performClick();
		// The camera album loads after the click, so the test waits for its two items: one title
		// and one row for its single day-2 photo.
		Screens.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("[2024年05月02日 星期四 01, 1]", rows(lv).toString());
	}

	@Test
	public void twoChosenBecomeTheHouseDetailsPhotos() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The house starts with one stored photo, which is also in the media store as id 9 on day
		// 1.
		int localId = Screens.newHouse(app, "南山花园", 0);
		String had = photo(appAlbum, 9, "IMG_9.jpg", taken(1));
		new ImageDb(app).insert(new ImageEntity(localId, had));
		ActivityHouseDetail detail = Screens.houseDetail(app, localId).get();

		// 添加照片 -> 相册
		detail.findViewById(R.id.addPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.create_pic).performClick();
		Intent toPicker = shadowOf(detail).getNextStartedActivityForResult().intent;
		ActivityPhotosChoose a = Robolectric.buildActivity(ActivityPhotosChoose.class, toPicker).setup().get();
		ListView lv = Screens.albumList(a);
		// Item 1 is the first photo row under day 3's title; slots 0 and 1 pick may3b and may3a.
		Screens.tap(lv, 1, 0);
		Screens.tap(lv, 1, 1);
		a.findViewById(R.id.checkCount).performClick();
		assertTrue(a.isFinishing());
		// The picker's result is handed back to the detail screen by hand, which then stores the
		// chosen photos.
		shadowOf(detail).receiveResult(toPicker, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

		List<String> photos = new ArrayList<String>();
		for (ImageEntity img : new ImageDb(app).findNotDeletedByLocalHouseId(localId)) {
			photos.add(img.getLocalUrl());
		}
		// One photo the house already had plus two chosen gives three.
		assertEquals(3, photos.size());
		assertTrue(photos.containsAll(Arrays.asList(had, may3a, may3b)));
	}

	@Test
	public void chosenFromTheHouseListBecomeANewHouse() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ActivityPhotosChoose.class); // ActivityMyHouseX's 相册
		ActivityPhotosChoose a = Robolectric.buildActivity(ActivityPhotosChoose.class, intent).setup().get();
		// Slot 0 of the first photo row holds the day's newest photo, may3b.
		Screens.tap(Screens.albumList(a), 1, 0);
		a.findViewById(R.id.checkCount).performClick();

		// Opening with no extras makes the picker create a house and go to the house list instead
		// of returning a result.
		Screens.nextIntent(a, ActivityMyHouseX.class);
		List<HouseEntity> houses = new HouseDb(app).findAll();
		assertEquals(1, houses.size());
		List<ImageEntity> photos = new ImageDb(app).findNotDeletedByLocalHouseId(houses.get(0).getLocalId());
		assertEquals(may3b, photos.get(0).getLocalUrl());
		assertEquals(1, photos.size());
	}

	/** A name the user typed with an unclosed "(" does not stop the next default name. */
	@Test
	public void unclosedBracketInATypedNameStillGivesANewHouse() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// An existing house is named with the default name followed by an unclosed "(", which the
		// picker meets when it makes the next default name.
		Screens.newHouse(app, app.getString(R.string.default_house_name) + "(新", 0);
		Intent intent = new Intent(app, ActivityPhotosChoose.class);
		ActivityPhotosChoose a = Robolectric.buildActivity(ActivityPhotosChoose.class, intent).setup().get();
		Screens.tap(Screens.albumList(a), 1, 0);
		a.findViewById(R.id.checkCount).performClick();

		Screens.nextIntent(a, ActivityMyHouseX.class);
		// The typed-name house plus the one the picker created.
		assertEquals(2, new HouseDb(app).findAll().size());
	}

	@Test
	public void oneTooManyIsRefused() throws Exception {
		ArrayList<String> had = new ArrayList<String>();
		// The loop adds MAX_IMAGE_COUNT - 1 existing photos, so exactly one more fits.
		for (int i = 1; i < CommonConstants.MAX_IMAGE_COUNT; i++) {
			had.add("/sdcard/Pictures/FANGPP/old" + i + ".jpg");
		}
		ActivityPhotosChoose a = Robolectric.buildActivity(ActivityPhotosChoose.class, fromHouseDetail(had)).setup().get();
		ListView lv = Screens.albumList(a);
		Screens.tap(lv, 1, 0);
		// The second tap goes over the limit: the toast reports one allowed and the count stays at
		// one.
		Screens.tap(lv, 1, 1);

		assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(1)", ((TextView) a.findViewById(R.id.checkCount)).getText().toString());
	}

	@Test
	public void previewShowsTheChosenAndItsDoneGoesOnToANewHouse() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPhotosChoose.class); // CreateHouseDialog
		ActivityPhotosChoose a = Robolectric.buildActivity(ActivityPhotosChoose.class, intent).setup().get();
		Screens.tap(Screens.albumList(a), 1, 0);
		a.findViewById(R.id.preview).performClick();

		ActivityPhotosPreview p = Screens.next(a, ActivityPhotosPreview.class);
		p.findViewById(R.id.finishCheck).performClick();

		Intent toAdd = Screens.nextIntent(p, ActivityAddHouse.class);
		// The chosen photos travel in a Bundle under INTENT_DATA, as a map from media id to
		// Images.
		Map<Integer, Images> chosen = (Map<Integer, Images>) toAdd.getBundleExtra(ActivityPhotosChoose.INTENT_DATA)
				.getSerializable(ActivityPhotosChoose.CHECKED_ENTITY);
		assertEquals(1, chosen.size());
		// Key 3 is may3b's media id.
		assertEquals(may3b, chosen.get(3).get_data()); // the day's newest photo comes first
	}
}
