package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.db.DBHelper;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.service.UploadService;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Logging the web version in by QR code from the home screen's PC button: a QR picture made here is fed to the
 * scanner's camera, the login is confirmed or declined, the stored session checked and ended, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPrefUtil share;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(DBHelper.class, "mDBHelper", null);
		FangpaipaiPb login = ServerManager.getInstance(app).fddAgentLogin("agent001", "agent001pw");
		share = SharedPrefUtil.getInstance(app);
		share.setUserId(login.getUseriId());
		share.setSessionKey(login.getSessionKey());
		share.setLoginType(1);
		share.setLogined(true);
		share.setCameraPicSize(1330000);
	}

	@Test
	public void scannedConfirmedCheckedAliveAndLoggedOut() throws Exception {
		String qr = stub.server().newWebSession();
		// the home screen binds the upload service
		UploadService upload = Robolectric.buildService(UploadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
				upload.onBind(new Intent(app, UploadService.class)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ibtn_to_pc).performClick();
		Intent toScanner = shadowOf(main).getNextStartedActivity();
		ActivityQRScanConfirm confirm = scanToConfirmPage(toScanner, qr);

		confirm.findViewById(R.id.confirm).performClick();
		waitFor(confirm::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		// the scanner forwarded its result target to the confirm page: the result reaches the home screen
		shadowOf(main).receiveResult(toScanner, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
		String url = qr.replace("#fddqr", "");
		assertEquals(url, share.getServerUrl());
		assertEquals(url.substring(url.indexOf("token=") + 6), share.getServerContent());
		assertEquals("confirmed", stub.server().webSessionState(qr));

		// the PC button again: the stored session is checked alive, then ended on the logout screen
		main.findViewById(R.id.ibtn_to_pc).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent toLogout = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityQRLoginOut.class.getName(), toLogout.getComponent().getClassName());
		ActivityQRLoginOut logout = Robolectric.buildActivity(ActivityQRLoginOut.class, toLogout).setup().get();
		logout.findViewById(R.id.loginOut).performClick();
		waitFor(logout::isFinishing);
		assertEquals("ended", stub.server().webSessionState(qr));
		assertEquals("", share.getServerUrl());
		assertEquals("", share.getServerContent());
	}

	@Test
	public void declinedScanLeavesNothingStored() throws Exception {
		String qr = stub.server().newWebSession();
		ActivityQRScanConfirm confirm = scanToConfirmPage(scannerIntent(), qr);

		confirm.findViewById(R.id.cancleBtn).performClick();
		waitFor(() -> "declined".equals(stub.server().webSessionState(qr)));
		idle();
		assertTrue(confirm.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
		assertEquals("", share.getServerUrl());
		assertEquals("", share.getServerContent());
	}

	@Test
	public void foreignQrTextIsRefused() throws Exception {
		ActivityQRScan scan = Robolectric.buildActivity(ActivityQRScan.class, scannerIntent()).setup().get();
		feed(scan, "http://127.0.0.1:" + stub.server().getPort() + "/qr/verify-c?token=1234");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("链接非法", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scan).getNextStartedActivity());
	}

	/** The intent the home screen starts the scanner with. */
	private Intent scannerIntent() {
		return new Intent(app, ActivityQRScan.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	}

	/** Starts the scanner, shows it the QR code of the text and opens the confirm page it starts after the login. */
	private ActivityQRScanConfirm scanToConfirmPage(Intent toScanner, String text) throws Exception {
		ActivityQRScan scan = Robolectric.buildActivity(ActivityQRScan.class, toScanner).setup().get();
		feed(scan, text);
		waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
		Intent toConfirm = shadowOf(scan).getNextStartedActivity();
		assertEquals(ActivityQRScanConfirm.class.getName(), toConfirm.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityQRScanConfirm.class, toConfirm).setup().get();
	}

	/** The preview surface is created, then the camera delivers one frame showing the QR code of the text. */
	private static void feed(ActivityQRScan scan, String text) throws Exception {
		SurfaceView preview = scan.findViewById(R.id.preview_view);
		scan.surfaceCreated(preview.getHolder());
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21: the luminance plane (black modules on white) followed by neutral chroma
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = x < side && y < side && code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
