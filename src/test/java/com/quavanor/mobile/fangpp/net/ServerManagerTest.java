/*
 * Calls ServerManager directly against the stub server. The first test syncs a new house, commits
 * two images and deletes one, then fetches the house's short-URL page to check that only the
 * remaining image is shown. The second test stops the server and checks that NetAsyncTask hands
 * its callback a null body together with the caller's request code.
 */
package com.quavanor.mobile.fangpp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavanor.mobile.api.net.NetAsyncTask;
import com.quavanor.mobile.api.net.NetCallback;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.util.PBFactory;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.FPPHouse;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImgOperate;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.SyncType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * ServerManager is obtained as a shared instance, not built per call.
	 */
	private ServerManager server() {
		return ServerManager.getInstance(context);
	}

	@Test
	public void houseSyncedThenImagesAddedAndDeleted() throws Exception {
		FangpaipaiPb login = stub.loggedIn(context, "13800000003", "secret3");
		int uid = login.getUseriId();
		String key = login.getSessionKey();
		// The local id 7 must come back unchanged, so the server's house can be matched to the
		// local row.
		FPPHouse house = FPPHouse.newBuilder().setName("宝安新秀苑 3房").setLocalHouseId(7).setSyncType(SyncType.ADD).build();
		FPPHouse synced = server().commitSyncData(uid, key, 0, house, "", 0).getFPPHouse();
		assertEquals(7, synced.getLocalHouseId());
		int houseId = synced.getFPPHouseId();

		List<ImgOperate> adds = Arrays.asList(
				ImgOperate.newBuilder().setLocalId(1).setSyncType(SyncType.ADD).setImgURL("http://img/a.jpg").build(),
				ImgOperate.newBuilder().setLocalId(2).setSyncType(SyncType.ADD).setImgURL("http://img/b.jpg").build());
		// Results come back in request order: the second entry carries local id 2 and is marked
		// SYNC_OK.
		List<ImgOperate> added = server().commitSyncImageList(uid, key, 0, houseId, adds, "", 0, "宝安新秀苑 3房", 1L)
				.getImgOperatesList();
		assertEquals(2, added.size());
		assertEquals(2, added.get(1).getLocalId());
		assertEquals(SyncType.SYNC_OK, added.get(1).getSyncType());

		// toBuilder keeps the fields the server filled in for the first image; only the sync type
		// changes to DELETE.
		ImgOperate delete = added.get(0).toBuilder().setSyncType(SyncType.DELETE).build();
		ImgOperate deleted = server().commitSyncImage(uid, key, 0, houseId, delete).getImgOperate();
		assertEquals(SyncType.DELETE, deleted.getSyncType());
		assertEquals(1, deleted.getLocalId());

		// the house's short URL page now shows only the image left
		String page;
		// Reads the page the server serves at the house's short URL, so the deletion is checked
		// from the outside.
		try (InputStream in = new URL(synced.getShortUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.contains("b.jpg"));
		assertTrue(!page.contains("a.jpg"));
	}

	@Test
	public void netAsyncTaskHandsNullWhenServerIsDown() throws Exception {
		stub.server().stop();
		// Preset to a non-null array and -1 so the assertions fail unless the callback actually
		// ran and overwrote them.
		final byte[][] result = { new byte[1] };
		final int[] code = { -1 };
		NetCallback callback = new NetCallback() {
			public void onPreExecute() {
			}

			public void onPostExecute(byte[] data, int requestCode) {
				result[0] = data;
				code[0] = requestCode;
			}

			public void onProgressUpdate(int percent) {
			}
		};
		// get() waits for the background request; onPostExecute is posted to the main looper, so
		// that looper is idled before asserting.
		new NetAsyncTask(context, callback, 5).execute(PBFactory.SyncCityRegion(0, 0)).get();
		ShadowLooper.idleMainLooper();
		assertNull(result[0]);
		assertEquals(5, code[0]);
	}
}
