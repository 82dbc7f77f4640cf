package com.quavanor.mobile.fangpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavanor.mobile.fangpp.activity.ActivityWelcome;
import com.quavanor.mobile.fangpp.activity.MainActivity;
import com.quavanor.mobile.fangpp.activity.Screens;
import com.quavanor.mobile.fangpp.db.CityDb;
import com.quavanor.mobile.fangpp.service.FddYunGrayReleaseService;
import com.quavanor.mobile.fangpp.service.FppGrayReceiverService;
import com.quavanor.mobile.fangpp.service.UploadService;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.fangpp.widget.UpdateDialog;
import com.quavanor.stub.GrayStub;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app's start from the manifest's launcher against the stub server. Robolectric is the host: it starts the
 * services the app starts and binds (as the system would), and the test walks the screens a user sees. The first
 * launch also saves each screen as target/screens/*.png and prints its visible texts (README "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private Application app;
	/** services run so far, by class name */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** intents of the services the app started */
	private final List<Intent> started = new ArrayList<>();
	private int startId;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the screens bind the upload service: the host hands them its messenger
		services.put(UploadService.class.getName(), Screens.bindUploadService(app));
	}

	@After
	public void tearDown() {
		GrayStub.setUpdate(0, "", "", false, new byte[0]);
	}

	/** First launch: fade, the five guide pages with their dots, the last page's button to the home screen. */
	@Test
	public void firstLaunchShowsGuideThenHome() throws Exception {
		Activity welcome = launch();
		assertTrue(welcome instanceof ActivityWelcome);

		// bound to the upload service, the screen asks it to reset unfinished uploads and stop
		waitFor("upload service reset", () -> shadowOf(services.get(UploadService.class.getName()).get()).isStoppedBySelf());
		assertTrue(broadcast(UploadService.ACTION_STOP_SERVICE));
		// gray release: started with the app key and version code; the receiver stops on its success broadcast
		Intent gray = startedService(FddYunGrayReleaseService.class);
		assertEquals("fangpp", gray.getStringExtra("appKey"));
		assertEquals("1", gray.getStringExtra("versionCode"));
		waitFor("gray success", () -> shadowOf(services.get(FppGrayReceiverService.class.getName()).get()).isStoppedBySelf());

		fade();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.guide_vier_pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(View.GONE, welcome.findViewById(R.id.img_welcome).getVisibility());
		int[] dots = { R.id.iv_page1, R.id.iv_page2, R.id.iv_page3, R.id.iv_page4, R.id.iv_page5 };
		for (int page = 0; page < dots.length; page++) {
			pager.setCurrentItem(page, false);
			Screens.idle();
			assertTrue(welcome.findViewById(dots[page]).isSelected());
			screen(welcome, "1-guide" + page);
		}
		assertNull(shadowOf(app).getNextStartedActivity());

		pager.findViewById(R.id.btn_to_main).performClick();
		Activity main = next();
		assertTrue(main instanceof MainActivity);
		assertTrue(welcome.isFinishing());
		screen(main, "2-home");
		assertFalse(SharedPrefUtil.getInstance(app).getIsFirstTime());
	}

	/**
	 * A later launch goes from the fade straight to the home screen, which stores the server's city list, probes the
	 * picture size and sets up the image loader.
	 */
	@Test
	public void laterLaunchGoesHomeAndStoresCities() throws Exception {
		SharedPrefUtil.getInstance(app).setIsFirstTime(false);
		Activity welcome = launch();
		fade();
		assertEquals(View.GONE, welcome.findViewById(R.id.guide_vier_pager).getVisibility());
		Intent toMain = shadowOf(app).peekNextStartedActivity();
		assertTrue(toMain.getBooleanExtra("is_from_welcome", false));
		Activity main = next();
		assertTrue(main instanceof MainActivity);

		waitFor("city list", () -> new CityDb(app).findCityIdByCityName("深圳") == 3);
		assertEquals(2, new CityDb(app).findCityIdByCityName("上海"));
		// the picture-size probe and the image loader
		assertEquals(2200000, SharedPrefUtil.getInstance(app).getCameraPicSize());
		assertTrue(ImageLoader.getInstance().isInited());

		// back once: only the hint, the app keeps running; back again within 2 s: the process exits
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertEquals(Integer.valueOf(0), exitStatus(main::onBackPressed));
	}

	/** The home screen's buttons open their screens; PC while logged out asks for a login. */
	@Test
	public void homeButtonsOpenTheirScreens() throws Exception {
		Activity main = launchToHome();
		int[] buttons = { R.id.ibtn_to_pz, R.id.ibtn_to_fy, R.id.ibtn_to_pc, R.id.ibtn_setting, R.id.ibtn_upload_dequeue };
		String[] screens = { "ActivityCamera", "ActivityMyHouseX", "ActivityLogin", "ActivitySetting", "ActivityUploadHistory" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals("com.quavanor.mobile.fangpp.activity." + screens[i], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** The server has a higher version: the dialog offers it, and 更新 downloads it and starts the install. */
	@Test
	public void higherVersionIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "fangpp 2.0".getBytes(StandardCharsets.UTF_8);
		GrayStub.setUpdate(2, "2.0", "修复问题", false, apk);
		Activity main = launchToHome();
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("2.0", ((TextView) dialog.findViewById(R.id.tvVersion)).getText().toString());
		assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());

		dialog.findViewById(R.id.btnOK).performClick();
		Intent[] install = new Intent[1];
		waitFor("install intent", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		assertFalse(main.isFinishing());
	}

	/** The server's version is not higher: no dialog. */
	@Test
	public void sameVersionIsNotOffered() throws Exception {
		GrayStub.setUpdate(1, "1.0", "", false, new byte[0]);
		MainActivity main = (MainActivity) launchToHome();
		Field task = MainActivity.class.getDeclaredField("checkUpdateTask");
		task.setAccessible(true);
		waitFor("update check", () -> {
			try {
				return ((AsyncTask<?, ?, ?>) task.get(main)).getStatus() == AsyncTask.Status.FINISHED;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
	}

	// ---------------------------------------------------------------- the host

	/** Starts the activity the manifest names as launcher, as the launcher does. */
	private Activity launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launcher);
	}

	/** A later launch, to the home screen. */
	private Activity launchToHome() throws Exception {
		SharedPrefUtil.getInstance(app).setIsFirstTime(false);
		launch();
		fade();
		return next();
	}

	/** Starts the activity the app asked for last. */
	private Activity next() throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		return start(intent);
	}

	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		Screens.idle();
		return activity;
	}

	/** Lets the welcome screen's 2000 ms fade-in end. */
	private void fade() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	/** Runs the services the app started, as the system would (one instance of each per test). */
	private void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			started.add(intent);
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, controller);
			}
			controller.get().onStartCommand(intent, 0, ++startId);
		}
	}

	private Intent startedService(Class<?> cls) {
		for (Intent intent : started) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	private boolean broadcast(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Lets the main thread and the started services run until done, at most 10 s. */
	private void waitFor(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200; i++) {
			runStartedServices();
			Screens.idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** The status the action exits the process with (the exit itself is stopped), or null if it doesn't. */
	@SuppressWarnings("removal")
	private static Integer exitStatus(Runnable action) {
		final Integer[] status = new Integer[1];
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// the exit
		} finally {
			System.setSecurityManager(previous);
		}
		return status[0];
	}

	/** Saves the screen as target/screens/NAME.png and prints its visible texts. */
	private void screen(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ":\n" + Screens.texts(activity));
	}
}
