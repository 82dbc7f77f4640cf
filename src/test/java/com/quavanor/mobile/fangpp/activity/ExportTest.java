/*
 * Exports houses to the web version against the stub server. An agent is logged in and a web
 * session is opened by QR code, and the upload service is bound. The house list sends the chosen
 * houses, after a mobile-data warning, to the upload history screen, which queues them for the
 * service. The tests wait on the history's upload states and then check both the server's session
 * and the local rows. They also check that a failed upload can be retried from the history.
 */
package com.quavanor.mobile.fangpp.activity;

import static com.quavanor.mobile.fangpp.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.db.UploadHistoryDBManager;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.service.UploadService;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.FPPHouse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Exporting houses to the web version from the house list, with the web version logged in by QR code: the chosen
 * houses go to the upload history screen, which queues them for the upload service, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<UploadService> upload;
	/**
	 * The QR text names the web session; the stub server looks up the uploaded houses and packet
	 * by it.
	 */
	private String qrText;

	@Before
	public void setUp() throws Exception {
		// logged in as an agent, the web version logged in as the QR confirm page stores it
		int userId = stub.agentLoggedIn(app, "agent001", "agent001pw").getUseriId();
		SharedPrefUtil.getInstance(app).setCameraPicSize(1330000);
		qrText = stub.webVersionLoggedIn(app, userId);
		// The service controller is kept so tearDown can destroy it after each test.
		upload = Screens.bindUploadService(app);
	}

	@After
	public void tearDown() {
		upload.destroy();
	}

	@Test
	public void twoHousesWithPhotosExportedFromTheHouseList() throws Exception {
		int a = Screens.newHouse(app, "南山花园 3房", 2);
		int b = Screens.newHouse(app, "福田新村 2房", 1);
		ActivityMyHouseX list = Screens.openListFromMain().get();
		// The bottom bar is clicked twice: first before any row is checked, then after both rows
		// are checked to send them.
		list.findViewById(R.id.house_list_bottom_layout).performClick();
		ListView rows = list.findViewById(R.id.house_list_view);
		// Populating the ListView creates its child rows so getChildAt can reach their checkboxes.
		shadowOf(rows).populateItems();
		rows.getChildAt(0).findViewById(R.id.checkBox1).performClick();
		rows.getChildAt(1).findViewById(R.id.checkBox1).performClick();
		list.findViewById(R.id.house_list_bottom_layout).performClick();
		// not on wifi: the mobile-data warning, continued
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		ActivityUploadHistory history = Robolectric.buildActivity(ActivityUploadHistory.class, historyIntent(list)).setup().get();

		// The service reports state 1 for each house once its upload finishes; waiting for both
		// keeps the later checks from racing it.
		waitFor(() -> states(history).equals(List.of(1, 1)));
		Map<String, List<String>> web = stub.server().webSessionHouses(qrText);
		assertEquals(2, web.get("南山花园 3房").size());
		assertEquals(1, web.get("福田新村 2房").size());
		for (List<String> urls : web.values()) {
			for (String u : urls) {
				byte[] file = get(u);
				// Every uploaded URL serves a file starting with the JPEG marker bytes 0xFF 0xD8.
				assertEquals(0xFF, file[0] & 0xFF); // the photo as a JPEG
				assertEquals(0xD8, file[1] & 0xFF);
			}
		}
		List<String> packet = new ArrayList<>();
		for (FPPHouse h : stub.server().webSessionPacket(qrText)) {
			packet.add(h.getName());
		}
		assertTrue(packet.contains("南山花园 3房") && packet.contains("福田新村 2房"));
		for (int id : new int[] { a, b }) {
			HouseEntity house = new HouseDb(app).findByLocalHouseId(id);
			// A finished house keeps state 1 and a server house id, and each of its images is
			// marked synced with the same server house id.
			assertEquals(1, house.getUploadState());
			assertTrue(house.getFppHouseId() > 0);
			for (ImageEntity img : new ImageDb(app).findAllByLocalHouseId(id)) {
				assertEquals(1, img.getIsSynced());
				assertTrue(img.getFppImageId() > 0);
				assertEquals(house.getFppHouseId(), img.getFppHouseId());
			}
		}

		// clean: the finished items leave the queue
		history.findViewById(R.id.right_text_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.certain).performClick();
		assertTrue(new UploadHistoryDBManager(app).queryAll().isEmpty());
		assertEquals(View.VISIBLE, history.findViewById(R.id.no_history).getVisibility());
	}

	@Test
	public void uploadWithServerDownFailsAndIsRetriedFromTheHistory() throws Exception {
		Screens.newHouse(app, "罗湖小区 1房", 1);
		ActivityMyHouseX list = Screens.openListFromMain().get();
		ListView rows = list.findViewById(R.id.house_list_view);
		shadowOf(rows).populateItems();
		// A single row's own upload button starts the export for just that house.
		rows.getChildAt(0).findViewById(R.id.item_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		Intent toHistory = historyIntent(list);
		// the server goes down once the export has started
		String up = System.getProperty("fangpp.server");
		System.setProperty("fangpp.server", "127.0.0.1:" + closedPort());
		ActivityUploadHistory history = Robolectric.buildActivity(ActivityUploadHistory.class, toHistory).setup().get();
		// State 3 is the failed state the history shows, and the server received nothing.
		waitFor(() -> states(history).equals(List.of(3)));
		assertTrue(stub.server().webSessionHouses(qrText).isEmpty());

		// The address is restored before the retry, so the retried upload reaches the stub.
		System.setProperty("fangpp.server", up);
		ListView queue = history.findViewById(R.id.upload_history_list);
		shadowOf(queue).populateItems();
		queue.getChildAt(0).findViewById(R.id.upload_failed).performClick();
		waitFor(() -> states(history).equals(List.of(1)));
		assertEquals(1, stub.server().webSessionHouses(qrText).get("罗湖小区 1房").size());
	}

	/** The web session is checked alive, then the house list opens the upload history with the chosen houses. */
	private static Intent historyIntent(ActivityMyHouseX list) throws Exception {
		// The list starts the history only after an async check of the web session, so the test
		// waits for the started activity.
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		return Screens.nextIntent(list, ActivityUploadHistory.class);
	}

	/** The upload states the history screen shows, as the service reports them. */
	private static List<Integer> states(ActivityUploadHistory history) {
		List<Integer> states = new ArrayList<>();
		// mAllData is a private field of the history screen, read by reflection.
		for (HouseEntity he : (List<HouseEntity>) ReflectionHelpers.getField(history, "mAllData")) {
			states.add(he.getUploadState());
		}
		return states;
	}

	/**
	 * Binds an ephemeral port and closes it at once, so that port most likely has no listener when
	 * used.
	 */
	private static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
