package com.quavanor.mobile.fangpp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.CityRegionDict;

@RunWith(RobolectricTestRunner.class)
public class BaseDbTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void houseDbStoresAndFindsAHouse() {
		HouseEntity house = new HouseEntity();
		house.setHouseName("阳光花园");
		house.setHouseArea(89);
		house.setHuxinShi(2);
		house.setPrice(300);

		int localId = new HouseDb(context).insert(house);
		assertTrue(localId > 0);

		HouseEntity found = new HouseDb(context).findByLocalHouseId(localId);
		assertEquals(localId, found.getLocalId());
		assertEquals("阳光花园", found.getHouseName());
		assertEquals(89, found.getHouseArea());
		assertEquals(2, found.getHuxinShi());
		assertEquals(300, found.getPrice());
	}

	/** SyncCityService's way: rows written between begin and endTransaction are kept. */
	@Test
	public void rowsWrittenInATransactionAreKept() {
		CityDb db = new CityDb(context);
		db.clearAllData();
		db.beginTransaction();
		db.insert(CityRegionDict.newBuilder().setCityId(21).setPId(0).setName("上海市").build());
		db.endTransaction();
		db.closeDbAndCursor();

		assertEquals(21, new CityDb(context).findCityIdByCityName("上海"));
	}

	/** The tables share one database: one table closing after its work leaves another's transaction open. */
	@Test
	public void closingOneTableKeepsAnotherTablesWorkOpen() {
		CityDb cities = new CityDb(context);
		cities.beginTransaction();
		new HouseDb(context).insert(new HouseEntity());
		cities.insert(CityRegionDict.newBuilder().setCityId(22).setPId(0).setName("杭州市").build());
		cities.endTransaction();
		cities.closeDbAndCursor();

		assertEquals(22, new CityDb(context).findCityIdByCityName("杭州"));
	}
}
