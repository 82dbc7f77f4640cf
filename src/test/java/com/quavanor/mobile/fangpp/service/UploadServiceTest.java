package com.quavanor.mobile.fangpp.service;

import static com.quavanor.mobile.fangpp.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.activity.Screens;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.UploadHistoryDBManager;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.manager.FddGrayReleaseManager;
import com.quavanor.mobile.manager.gray.GrayReleaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Cancelling a queued export through UploadService's messenger protocol (what 35, as the house detail sends it),
 * against the stub server: the queue rows are written as the upload history screen writes them, then the service is
 * told to start (what 23). The export itself is tested through the screens in ExportTest.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<UploadService> controller;
	private Messenger service;
	private String qrText;
	/** local house id → the last upload state the service sent (what 22) */
	private final Map<Integer, Integer> states = new HashMap<>();
	/** the service's answer (what 39) to whether every upload has finished */
	private boolean allFinished;

	@Before
	public void setUp() throws Exception {
		// logged in as an agent, the web version logged in by QR code
		int userId = stub.agentLoggedIn(app, "agent001", "agent001pw").getUseriId();
		qrText = stub.webVersionLoggedIn(app, userId);
		controller = Screens.bindUploadService(app);
		service = new Messenger(controller.get().onBind(new Intent(app, UploadService.class)));
		Message register = Message.obtain(null, 17);
		register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 22) {
					HouseEntity he = (HouseEntity) msg.obj;
					states.put(he.getLocalId(), he.getUploadState());
				} else if (msg.what == 39) {
					allFinished = (Boolean) msg.obj;
				}
			}
		});
		service.send(register);
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void cancelledItemIsLeftOut() throws Exception {
		int a = Screens.newHouse(app, "盐田海景 2房", 1);
		int b = Screens.newHouse(app, "龙岗新城 4房", 1);
		List<HouseEntity> rows = queue(a, b);
		service.send(Message.obtain(null, 23));
		service.send(Message.obtain(null, 35, Integer.valueOf(rows.get(1).getUploadHistoryId())));

		waitFor(() -> uploadState(a) == 1);
		waitFor(() -> {
			service.send(Message.obtain(null, 38));
			return allFinished;
		});
		assertEquals(1, stub.server().webSessionHouses(qrText).size());
		assertTrue(stub.server().webSessionHouses(qrText).containsKey("盐田海景 2房"));
		assertFalse(new HouseDb(app).findByLocalHouseId(b).getFppHouseId() > 0);
	}

	@Test
	public void stopWhileAPhotoIsSendingDoesNotWaitForIt() throws Exception {
		// the app server as the gray server would have cached it; the gray server, which takes the photos, accepts
		// the upload and answers nothing for 10 s
		app.getSharedPreferences(GrayReleaseManager.PREF_NAME, 0).edit()
				.putString(GrayReleaseManager.KEY_APP_SERVER, "127.0.0.1:" + stub.server().getPort()).commit();
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CountDownLatch sending = new CountDownLatch(1);
			new Thread(() -> {
				try (Socket upload = silent.accept()) {
					sending.countDown();
					Thread.sleep(10000);
				} catch (Exception e) {
					// the test is over
				}
			}).start();
			System.setProperty("fangpp.server", "127.0.0.1:" + silent.getLocalPort());
			FddGrayReleaseManager.getInstance_3(app).initGray();

			queue(Screens.newHouse(app, "盐田海景 2房", 1));
			service.send(Message.obtain(null, 23));
			waitFor(() -> sending.getCount() == 0);

			long start = System.currentTimeMillis();
			app.sendBroadcast(new Intent(UploadService.ACTION_STOP_SERVICE));
			Screens.idle();
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}

	/** The chosen houses written to upload_history in one group, waiting (4), as the export writes them. */
	private List<HouseEntity> queue(int... localIds) {
		List<HouseEntity> rows = new ArrayList<>();
		long gid = System.currentTimeMillis();
		for (int id : localIds) {
			HouseEntity he = new HouseDb(app).findByLocalHouseId(id);
			he.exportType = 2;
			he.setHouseStatus(1);
			he.setGroupId(gid);
			he.setUploadTime(System.currentTimeMillis());
			he.setUploadState(4);
			he.setUploadHistoryId((int) new UploadHistoryDBManager(app).insert(he));
			new HouseDb(app).updateByLocalHouseId(he, id);
			rows.add(he);
		}
		return rows;
	}

	private int uploadState(int localId) {
		Integer state = states.get(localId);
		return state == null ? -1 : state;
	}
}
