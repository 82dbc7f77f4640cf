package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/** A house's detail screen from the list, its photos added through the picker, and its edit screen. */
@RunWith(RobolectricTestRunner.class)
public class HouseDetailTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private int houseId;

	@Before
	public void setUp() throws Exception {
		HouseTestSupport.setUp(app);
		houseId = HouseTestSupport.saveHouse(app, "a.jpg");
	}

	@After
	public void tearDown() {
		HouseTestSupport.clearDb(app);
	}

	@Test
	public void detailShowsHouseAndStoresPhotosFromPicker() throws Exception {
		ActivityHouseDetail detail = HouseTestSupport.openDetailFromList(houseId);
		assertEquals("未命名房源", ((TextView) detail.findViewById(R.id.houseName)).getText().toString());
		assertEquals("未知", ((TextView) detail.findViewById(R.id.houseArea)).getText().toString());

		detail.findViewById(R.id.addPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.create_pic).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ActivityPhotosChoose.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(ActivityHouseDetail.CODE_FROM_ALBUM, picker.requestCode);
		ArrayList<String> shown = (ArrayList<String>) picker.intent.getSerializableExtra(ActivityHouseDetail.INTENT_DATA);
		assertEquals(1, shown.size());

		ArrayList<String> chosen = new ArrayList<String>(Arrays.asList(shown.get(0), HouseTestSupport.photo(app, "b.jpg")));
		shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("images_list", chosen));
		assertEquals(2, new ImageDb(app).findNotDeletedByLocalHouseId(houseId).size());

		shadowOf(detail).clearNextStartedActivities();
		detail.findViewById(R.id.houseEdit).performClick();
		assertEquals(houseId, HouseTestSupport.next(detail, ActivityHouseEdit.class).getIntExtra(ActivityHouseEdit.LOCAL_ID, -1));
		// a photo tapped opens the image tool with the house's photos
		((AdapterView<?>) detail.findViewById(R.id.house_details_gallery)).performItemClick(null, 0, 0);
		Intent tool = HouseTestSupport.next(detail, ActivityImageTool.class);
		assertEquals(2, ((ArrayList<?>) tool.getSerializableExtra(ActivityImageTool.INTENT_DATA)).size());
	}

	@Test
	public void editSavesFieldsAndOrientation() throws Exception {
		ActivityHouseDetail detail = HouseTestSupport.openDetailFromList(houseId);
		detail.findViewById(R.id.houseEdit).performClick();
		ActivityHouseEdit edit = Robolectric.buildActivity(ActivityHouseEdit.class,
				HouseTestSupport.next(detail, ActivityHouseEdit.class)).setup().get();
		((EditText) edit.findViewById(R.id.houseShi)).setText("3");
		((EditText) edit.findViewById(R.id.houseArea)).setText("89");
		((EditText) edit.findViewById(R.id.houseNum)).setText("5");
		((EditText) edit.findViewById(R.id.houseNumCount)).setText("20");
		((EditText) edit.findViewById(R.id.housePrice)).setText("300");

		edit.findViewById(R.id.houseFaceView).performClick();
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		ShadowActivity.IntentForResult choose = shadowOf(edit).getNextStartedActivityForResult();
		ActivityHousePropertyItem item = Robolectric.buildActivity(ActivityHousePropertyItem.class, choose.intent).setup().get();
		ListView options = (ListView) item.findViewById(R.id.proptertyList);
		options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
		assertTrue(item.isFinishing());
		shadowOf(edit).receiveResult(choose.intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		assertEquals("南", ((TextView) edit.findViewById(R.id.houseFace)).getText().toString());

		edit.findViewById(R.id.right_text_button).performClick();
		HouseEntity saved = new HouseDb(app).findByLocalHouseId(houseId);
		assertEquals(3, saved.getHuxinShi());
		assertEquals(89, saved.getHouseArea());
		assertEquals(5, saved.getLouceng());
		assertEquals(20, saved.getZlouceng());
		assertEquals(300, saved.getPrice());
		assertEquals(2, saved.getChaoxiangType());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}
}
