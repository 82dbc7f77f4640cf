package com.quavanor.mobile.manager.gray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.activity.Screens;
import com.quavanor.mobile.fangpp.service.FddYunGrayReleaseService;
import com.quavanor.mobile.manager.uploadfile.UploadFileManager;
import com.quavanor.mobile.manager.uploadfile.UploadFileRO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Gray release and file upload against the stub server's gray endpoints (GrayStub), found through fangpp.server.
 */
@RunWith(RobolectricTestRunner.class)
public class GrayReleaseTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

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
		Screens.waitFor(() -> {
			actions.clear();
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				actions.add(sent.getAction());
			}
			return actions.size() >= 2;
		});
		assertEquals(FddYunGrayReleaseService.ACTION_CHANGE_ENVIRONMENT, actions.get(0));
		assertEquals(FddYunGrayReleaseService.ACTION_GET_IP_SUCCESS, actions.get(1));
		assertEquals("127.0.0.1:" + stub.server().getPort(), app.getSharedPreferences("gray_release", 0).getString("app_server", null));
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

		String upload = GrayReleaseManager.getInstance_2(app).findImageUploadUrl();
		stub.server().stop();
		assertEquals("", UploadFileManager.getInstance(app).uploadFile(upload, data).getUrl());
	}

	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
