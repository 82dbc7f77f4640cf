/*
 * Checks that the tables on one database do not end each other's work: a HouseDb insert in the
 * middle of a CityDb transaction must leave that transaction usable.
 */
package com.quavanor.mobile.fangpp.db;

import static org.junit.Assert.assertEquals;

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

	/** The tables share one database: one table closing after its work leaves another's transaction open. */
	@Test
	public void closingOneTableKeepsAnotherTablesWorkOpen() {
		CityDb cities = new CityDb(context);
		cities.beginTransaction();
		new HouseDb(context).insert(new HouseEntity());
		// Stored as 杭州市; the lookup below is expected to find it under 杭州.
		cities.insert(CityRegionDict.newBuilder().setCityId(22).setPId(0).setName("杭州市").build());
		cities.endTransaction();
		cities.closeDbAndCursor();

		assertEquals(22, new CityDb(context).findCityIdByCityName("杭州"));
	}
}
