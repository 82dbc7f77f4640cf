/*
 * Drives the house list that MainActivity's list button opens, under Robolectric, against houses
 * written straight into the app's databases. Each test saves houses with Screens.saveHouse, then
 * calls Screens.openListFromMain, which clicks MainActivity's button and builds the list from the
 * intent that click started. setUp binds the real UploadService first, because openListFromMain
 * leaves the binding to the test. The tests share the Application's databases and files and
 * YunApplication.isNeedRefresh, which one test sets and expects the list to clear.
 */
package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.mobile.api.YunApplication;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/** The house list as MainActivity opens it, with the upload service bound. */
@RunWith(RobolectricTestRunner.class)
public class HouseListTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StubServerRule.forgetStatics();
		// Must run before any screen is built, because the list binds the service when it opens.
		Screens.bindUploadService(app);
	}

	/**
	 * Builds a fresh row from the adapter with no view to reuse, so the name comes from the
	 * adapter's current data whichever rows the ListView has laid out.
	 */
	private static String rowName(ActivityMyHouseX list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.house_list_view);
		View row = listView.getAdapter().getView(position, null, listView);
		return ((TextView) row.findViewById(R.id.item_name)).getText().toString();
	}

	@Test
	public void listShowsHousesWithGuideOnFirstVisitAndGoesHome() throws Exception {
		Screens.saveHouse(app, "a.jpg");
		Screens.saveHouse(app, "b.jpg", "c.jpg");
		ActivityMyHouseX list = Screens.openListFromMain().get();

		assertEquals(2, ((ListView) list.findViewById(R.id.house_list_view)).getCount());
		// Compared as sets because the row order is not checked; the second house with the default
		// name is expected to carry a "(2)" suffix.
		assertEquals(new HashSet<String>(Arrays.asList("未命名房源", "未命名房源(2)")),
				new HashSet<String>(Arrays.asList(rowName(list, 0), rowName(list, 1))));
		// the row's first photo comes through the image loader
		ListView listView = (ListView) list.findViewById(R.id.house_list_view);
		final ImageView photo = (ImageView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.item_img);
		// Screens.photo writes 40x30 pictures, so a bitmap 40 wide shows the real file was decoded
		// through the loader; waitFor keeps pumping the main looper for up to 30 s while the
		// loading runs on other threads.
		Screens.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40);
		View guide = list.findViewById(R.id.layout_guide_house);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		// Two taps are made before GONE is expected; the state after the first tap is not checked.
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());

		list.findViewById(R.id.left_text_button).performClick();
		Intent home = Screens.nextIntent(list, MainActivity.class);
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(list.isFinishing());
		// A second list opened from MainActivity must start with the guide hidden, so the
		// first-visit state has to outlive the finished list.
		assertEquals(View.GONE, Screens.openListFromMain().get().findViewById(R.id.layout_guide_house).getVisibility());
	}

	@Test
	public void longPressDeleteRemovesHouse() throws Exception {
		// At this point this is the only saved house, so findAll2().get(0) inside saveHouse gives
		// its id.
		int id = Screens.saveHouse(app, "a.jpg", "b.jpg");
		Screens.saveHouse(app, "c.jpg");
		ActivityMyHouseX list = Screens.openListFromMain().get();
		ListView listView = (ListView) list.findViewById(R.id.house_list_view);

		// Calls the long-click listener directly with position 1. The checks below expect that row
		// to be the house saved first (id).
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.rightBtn).performClick();

		assertEquals(1, listView.getAdapter().getCount());
		assertEquals(1, new HouseDb(app).findAll2().size());
		// After the delete, the lookup by local id is expected to return an entity whose name is
		// null.
		assertNull(new HouseDb(app).findByLocalHouseId(id).getHouseName());
	}

	@Test
	public void holdingARowOpensOnlyTheDeleteDialog() throws Exception {
		Screens.saveHouse(app, "a.jpg");
		ActivityMyHouseX list = Screens.openListFromMain().get();
		ListView listView = (ListView) list.findViewById(R.id.house_list_view);
		View row = listView.getChildAt(0);
		float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;

		long down = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling for twice the long-press timeout between DOWN and UP lets the long-press callback
		// fire. The checks then require that the following UP opens the delete dialog and starts
		// no activity.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
		listView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Screens.idle();

		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void refreshesOnResumeAndShowsUploadProgress() throws Exception {
		Screens.saveHouse(app, "a.jpg");
		ActivityController<ActivityMyHouseX> controller = Screens.openListFromMain();
		ActivityMyHouseX list = controller.get();
		controller.pause();
		int id = Screens.saveHouse(app, "b.jpg");
		// The house is saved while the list is paused and the flag is set before resume, so the
		// second row can only come from onResume reloading.
		YunApplication.isNeedRefresh = true;
		controller.resume();
		assertFalse(YunApplication.isNeedRefresh);
		assertEquals(2, ((ListView) list.findViewById(R.id.house_list_view)).getCount());

		// the upload service reports a house being uploaded (state 2): its row's button is blanked
		HouseEntity uploading = new HouseDb(app).findByLocalHouseId(id);
		uploading.setUploadState(2);
		// Sends what 22 with the house as obj through the list's messenger, as the upload service
		// reports progress; idleMainLooper delivers it.
		list.mIncomingMessenger.send(Message.obtain(null, 22, uploading));
		ShadowLooper.idleMainLooper();
		ListView listView = (ListView) list.findViewById(R.id.house_list_view);
		// The row is found by local id because the test does not assume which position the newer
		// house takes.
		int position = ((HouseEntity) listView.getAdapter().getItem(0)).getLocalId() == id ? 0 : 1;
		View row = listView.getAdapter().getView(position, null, listView);
		assertFalse(row.findViewById(R.id.item_upload).isEnabled());
	}

	@Test
	public void addButtonOffersCameraAndPicker() {
		ActivityMyHouseX list = Screens.openListFromMain().get();
		list.findViewById(R.id.right_text_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.create_camera).performClick();
		Screens.nextIntent(list, ActivityCamera.class);
		// The add button is pressed a second time for the other option; each option is identified
		// by the intent it starts, which nextIntent takes off the activity's queue.
		list.findViewById(R.id.right_text_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.create_pic).performClick();
		Screens.nextIntent(list, ActivityPhotosChoose.class);
	}
}
