package com.quavanor.mobile.fangpp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.db.DBHelper;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.db.UploadHistoryDBManager;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.manager.FddGrayReleaseManager;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.PBFactory;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
		// DBHelper keeps its first instance (and the database of an earlier test's app) in a static field
		ReflectionHelpers.setStaticField(DBHelper.class, "mDBHelper", null);
		// logged in as an agent, the web version logged in by QR code, the gray server configured as at the app's start
		FangpaipaiPb login = ServerManager.getInstance(app).fddAgentLogin("agent001", "agent001pw");
		SharedPrefUtil share = SharedPrefUtil.getInstance(app);
		share.setUserId(login.getUseriId());
		share.setSessionKey(login.getSessionKey());
		share.setLoginType(1);
		share.setLogined(true);
		qrText = stub.server().newWebSession();
		String url = qrText.replaceAll("#fddqr", "");
		post(PBFactory.QRCodeLogin(login.getUseriId(), url.replaceAll("verify-c", "verify-u")));
		post(PBFactory.QRCodeLoginAffirm(login.getUseriId(), url, 1));
		share.setServerUrl(url);
		share.setServerContent(StringUtils.getTokenFromUrl(url));
		FddGrayReleaseManager.getInstance_3(app).initGray();

		controller = Robolectric.buildService(UploadService.class).create();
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
		int a = newHouse("盐田海景 2房", 1);
		int b = newHouse("龙岗新城 4房", 1);
		List<HouseEntity> rows = queue(a, b);
		service.send(Message.obtain(null, 23));
		service.send(Message.obtain(null, 35, Integer.valueOf(rows.get(1).getUploadHistoryId())));

		waitFor(() -> uploadState(a) == 1);
		waitFor(() -> {
			try {
				service.send(Message.obtain(null, 38));
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
			return allFinished;
		});
		assertEquals(1, stub.server().webSessionHouses(qrText).size());
		assertTrue(stub.server().webSessionHouses(qrText).containsKey("盐田海景 2房"));
		assertFalse(new HouseDb(app).findByLocalHouseId(b).getFppHouseId() > 0);
	}

	/** A house in HouseDb with photos (JPEG files) in ImageDb. */
	private int newHouse(String name, int photos) throws Exception {
		HouseEntity house = new HouseEntity();
		house.setHouseName(name);
		house.setFppHouseId(0);
		house.setWebHouseId(0);
		int id = new HouseDb(app).insert(house);
		for (int i = 0; i < photos; i++) {
			Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bm.eraseColor(Color.rgb(40 * i, 120, 200));
			File f = new File(app.getFilesDir(), "house" + id + "_" + i + ".jpg");
			try (OutputStream out = new FileOutputStream(f)) {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			new ImageDb(app).insert(new ImageEntity(id, f.getPath()));
		}
		return id;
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

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private FangpaipaiPb post(FangpaipaiPb request) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + stub.server().getPort() + "/fpp").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(request.toByteArray());
		FangpaipaiPb reply = FangpaipaiPb.parseFrom(c.getInputStream());
		assertEquals(reply.getResponseStatus().getMsg(), "00000", reply.getResponseStatus().getCode());
		return reply;
	}
}
