package com.quavanor.mobile.manager.gray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavanor.mobile.fangpp.manager.FddGrayReleaseManager;
import com.quavanor.mobile.fangpp.service.FddYunGrayReleaseService;
import com.quavanor.mobile.manager.uploadfile.UploadFileManager;
import com.quavanor.mobile.manager.uploadfile.UploadFileRO;
import com.quavanor.stub.GrayStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Gray release and file upload against GrayStub on a free loopback port, found through fangpp.server.
 */
@RunWith(RobolectricTestRunner.class)
public class GrayReleaseTest {

	private HttpServer server;
	private String address;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		GrayStub.register(server);
		server.start();
		address = "127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("fangpp.server", address);
		app = RuntimeEnvironment.getApplication();
		FddGrayReleaseManager.getInstance_3(app).initGray();
	}

	@After
	public void tearDown() {
		System.clearProperty("fangpp.server");
		server.stop(0);
	}

	/**
	 * As ActivityWelcome starts it: the service caches the app server's address, then broadcasts success; the address
	 * differs from the one cached before, so it first announces the environment change.
	 */
	@Test
	public void grayServiceCachesAppServerAndBroadcasts() throws Exception {
		app.getSharedPreferences("gray_release", 0).edit().putString("app_server", "127.0.0.1:1").commit();
		Intent intent = FddYunGrayReleaseService.getIntent(app, "fangpp", "1");
		Robolectric.buildService(FddYunGrayReleaseService.class, intent).create().startCommand(0, 1);
		List<String> actions = new ArrayList<String>();
		for (int i = 0; i < 100 && actions.size() < 2; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			actions.clear();
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				actions.add(sent.getAction());
			}
		}
		assertEquals(FddYunGrayReleaseService.ACTION_CHANGE_ENVIRONMENT, actions.get(0));
		assertEquals(FddYunGrayReleaseService.ACTION_GET_IP_SUCCESS, actions.get(1));
		assertEquals(address, app.getSharedPreferences("gray_release", 0).getString("app_server", null));
	}

	/** A file uploaded to the URL findImageUploadUrl gives is served back at the URL the upload answers. */
	@Test
	public void uploadedFileIsServedBack() throws Exception {
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		final long[] transferred = new long[1];
		UploadFileRO ro = UploadFileManager.getInstance(app).uploadFile(
				GrayReleaseManager.getInstance_2(app).findImageUploadUrl(), data, num -> transferred[0] = num);
		assertEquals(data.length, transferred[0]);
		assertEquals(data.length, ro.getSize());
		assertArrayEquals(data, read(ro.getUrl()));

		server.stop(0);
		assertEquals("", UploadFileManager.getInstance(app).uploadFile("http://" + address + "/gray/upload", data).getUrl());
	}

	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
