package com.quavanor.mobile.manager.gray;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.activity.Screens;
import com.quavanor.mobile.fangpp.service.FddYunGrayReleaseService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Gray release against the stub server's gray endpoints (GrayStub), found through fangpp.server.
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
}
