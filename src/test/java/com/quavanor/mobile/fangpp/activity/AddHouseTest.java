/*
 * Drives the add-house screen that names a new house from the picker's chosen photos, against the
 * stub server. The geocoder and a simulated GPS fix place the device in a city, and the screen's
 * estate suggestions come for that city. Each test types a name, optionally picks a suggestion or
 * a nearby estate, saves, and checks the one stored house's name, server estate id and photo
 * count. The last test opens estate details by server id, for a known estate and for one with no
 * details.
 */
package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.quavanor.mobile.api.YunApplication;
import com.quavanor.mobile.api.widget.SuperEditTextDefault;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.db.CityDb;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.model.Images;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.CityRegionDict;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** Naming a new house from the picker's chosen photos: estate search, nearby estates, estate details. */
@RunWith(RobolectricTestRunner.class)
public class AddHouseTest {

	/**
	 * The stub server answers the estate searches, nearby lists and detail lookups, and the rule
	 * resets statics around each test.
	 */
	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Saving a house goes through the upload service, so it is bound before any screen opens.
		Screens.bindUploadService(app);
		// Cities 3 and 4 are stored so a located city name can be matched to a city id.
		new CityDb(app).insert(CityRegionDict.newBuilder().setCityId(3).setName("深圳市").build());
		new CityDb(app).insert(CityRegionDict.newBuilder().setCityId(4).setName("广州市").build());
	}

	/** The intent the preview's 完成 makes (toAddHousPage), here with two chosen photos. */
	private Intent withTwoPhotos() throws Exception {
		HashMap<Integer, Images> checked = new HashMap<Integer, Images>();
		for (int i = 1; i <= 2; i++) {
			Images image = new Images();
			image.set_id(i);
			image.set_data(Screens.photo(new File(app.getFilesDir(), i + ".jpg")));
			checked.put(i, image);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable(ActivityPhotosChoose.CHECKED_ENTITY, checked);
		bundle.putSerializable(ActivityPhotosChoose.CHECKED_KEY, new HashMap<Integer, Boolean>());
		return new Intent(app, ActivityAddHouse.class).putExtra(ActivityPhotosChoose.INTENT_DATA, bundle);
	}

	/** Opens ActivityAddHouse; the device is then located at lat/lng in the city. */
	private ActivityAddHouse open(Intent intent, String city, double lat, double lng) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setAddressLine(0, city + "某路1号");
		// The geocoder shadow returns this address for any lookup, so its locality decides the
		// city.
		shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
		// The activity is built before the fix, so the location request is already registered when
		// the fix arrives. The current time keeps the fix fresh.
		ActivityAddHouse add = Robolectric.buildActivity(ActivityAddHouse.class, intent).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		return add;
	}

	private static void type(ActivityAddHouse add, String name) {
		((SuperEditTextDefault) add.findViewById(R.id.search)).setText(name);
	}

	/**
	 * The right button saves and moves on to the house list, which is told to refresh. Each test
	 * is expected to leave exactly one stored house, with the given number of live photos.
	 */
	private static HouseEntity saveAndFindHouse(Application app, ActivityAddHouse add, int photos) {
		add.findViewById(R.id.right_text_button).performClick();
		Screens.nextIntent(add, ActivityMyHouseX.class);
		assertTrue(YunApplication.isNeedRefresh);
		List<HouseEntity> houses = new HouseDb(app).findAll2();
		assertEquals(1, houses.size());
		assertEquals(photos, new ImageDb(app).findNotDeletedByLocalHouseId(houses.get(0).getLocalId()).size());
		return houses.get(0);
	}

	@Test
	public void searchesEstatesInLocatedCityAndSavesChosenOne() throws Exception {
		// This test takes the full path: list, picker, preview and add-house screen, with one real
		// photo in the media store.
		Screens.mediaStore();
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FANGPP");
		Screens.addPhoto(app, 1, Screens.photo(new File(album, "IMG_1.jpg")), System.currentTimeMillis(), album.getName());
		ActivityMyHouseX list = Screens.openListFromMain().get();
		list.findViewById(R.id.right_text_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.create_pic).performClick();
		ActivityPhotosChoose picker = Screens.next(list, ActivityPhotosChoose.class);
		Screens.tap(Screens.albumList(picker), 1, 0);
		picker.findViewById(R.id.preview).performClick();
		ActivityPhotosPreview preview = Screens.next(picker, ActivityPhotosPreview.class);
		preview.findViewById(R.id.finishCheck).performClick();
		ActivityAddHouse add = open(Screens.nextIntent(preview, ActivityAddHouse.class), "广州市", 23.12, 113.32);
		type(add, "明珠");
		final ListView suggestions = (ListView) add.findViewById(R.id.suggestList);
		// Suggestions arrive from the stub server on a background call, so the test waits for the
		// single match.
		Screens.waitFor(() -> suggestions.getAdapter().getCount() == 1);
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);

		HouseEntity house = saveAndFindHouse(app, add, 1);
		assertEquals("天河明珠苑", house.getHouseName());
		// The picked suggestion's server estate id is saved with its name.
		assertEquals(5, house.getWebHouseId().intValue());
	}

	/** An estate picked from the list, then its name edited: the house keeps the typed name and no estate. */
	@Test
	public void editingThePickedNameDropsTheEstate() throws Exception {
		ActivityAddHouse add = open(withTwoPhotos(), "广州市", 23.12, 113.32);
		final ListView suggestions = (ListView) add.findViewById(R.id.suggestList);
		type(add, "明珠");
		Screens.waitFor(() -> suggestions.getAdapter().getCount() == 1);
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
		// Retyping after a pick clears the picked estate; the save keeps the text and a server id
		// of 0.
		type(add, "天河明珠");
		Screens.waitFor(() -> suggestions.getAdapter().getCount() == 1);

		HouseEntity house = saveAndFindHouse(app, add, 2);
		assertEquals("天河明珠", house.getHouseName());
		assertEquals(0, house.getWebHouseId().intValue());
	}

	@Test
	public void nameWithoutMatchIsKept() throws Exception {
		ActivityAddHouse add = open(withTwoPhotos(), "深圳市", 22.55, 113.9);
		final ListView suggestions = (ListView) add.findViewById(R.id.suggestList);
		type(add, "宝安");
		// The shorter text matches two estates in this city; the longer one matches none, and the
		// typed name is still saved.
		Screens.waitFor(() -> suggestions.getAdapter().getCount() == 2);
		type(add, "宝安无名小区");
		Screens.waitFor(() -> suggestions.getAdapter().getCount() == 0);

		HouseEntity house = saveAndFindHouse(app, add, 2);
		assertEquals("宝安无名小区", house.getHouseName());
		assertEquals(0, house.getWebHouseId().intValue());
	}

	@Test
	public void nearbyEstatesFilteredByTypedNameHandBackTheChosenOne() throws Exception {
		ActivityAddHouse add = open(withTwoPhotos(), "深圳市", 22.5765, 113.8740);
		type(add, "花园");
		// The location icon opens the nearby-estates screen for a result, carrying the typed text
		// as a filter.
		add.findViewById(R.id.image_loc).performClick();
		ShadowActivity.IntentForResult toNearby = shadowOf(add).getNextStartedActivityForResult();
		ActivityNearbyHouse nearby = Robolectric.buildActivity(ActivityNearbyHouse.class, toNearby.intent).setup().get();
		final ListView list = (ListView) nearby.findViewById(R.id.nearbyHouesList);
		Screens.waitFor(() -> list.getAdapter().getCount() > 0);
		// Only one nearby estate passes the filter.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(nearby).getResultCode());
		// The nearby screen's result is delivered by hand, as Robolectric does not route it to the
		// add-house screen.
		shadowOf(add).receiveResult(toNearby.intent, Activity.RESULT_OK, shadowOf(nearby).getResultIntent());

		HouseEntity house = saveAndFindHouse(app, add, 2);
		assertEquals("宝安花园", house.getHouseName());
		assertEquals(2, house.getWebHouseId().intValue());
	}

	@Test
	public void estateDetailsFromTheHouseDetailOrNoDetails() throws Exception {
		// A saved house is given server estate id 2, which the stub knows, so the detail's "more"
		// opens that estate.
		int id = Screens.saveHouse(app, "a.jpg");
		HouseEntity house = new HouseDb(app).findByLocalHouseId(id);
		house.setWebHouseId(2);
		new HouseDb(app).updateByLocalHouseId(house, id);
		ActivityHouseDetail detail = Screens.openDetailFromList(id);
		detail.findViewById(R.id.houseMore).performClick();
		final ActivityWebHouse web = Screens.next(detail, ActivityWebHouse.class);
		Screens.waitFor(() -> "宝安花园".equals(((TextView) web.findViewById(R.id.lpm)).getText().toString()));
		assertEquals("宝安区新安三路12号", ((TextView) web.findViewById(R.id.dz)).getText().toString());

		// Id 99 has no details on the stub, so the screen shows a toast instead of fields.
		Robolectric.buildActivity(ActivityWebHouse.class, new Intent().putExtra(ActivityWebHouse.INTENT_DATA, 99)).setup();
		Screens.waitFor(() -> "暂无小区详情".equals(ShadowToast.getTextOfLatestToast()));
	}
}
