/*
 * Builds FangpaipaiPb request messages, one static method per business type. Each method sets the
 * type plus the fields that request needs, then builds the message. The first two QR methods carry
 * the user id and the QR text. The login check and logout go through qrRequest, which also adds
 * the session key. The house search, nearby, detail and city sync requests set no user id.
 */
package com.quavanor.mobile.fangpp.util;

import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.BussinessType;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.CityRegionDict;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.QrLogin;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.WebHouse;

/**
 * 构造 NetAsyncTask 发送的请求
 */
public class PBFactory {

	/** 扫码后请求登录网页版 */
	public static FangpaipaiPb QRCodeLogin(int userId, String qrCode) {
		// Sends no session key, unlike the check and logout requests.
		return FangpaipaiPb.newBuilder().setBussinessType(BussinessType.QR_LOGIN).setUseriId(userId)
				.setQrLogin(QrLogin.newBuilder().setQrCodeMessage(qrCode)).build();
	}

	/**
	 * 确认或取消网页版登录
	 * @param confirm 1 确认, 2 取消
	 */
	public static FangpaipaiPb QRCodeLoginAffirm(int userId, String qrCode, int confirm) {
		// Same fields as QRCodeLogin plus confirm, sent under the QR_AFFIRM type.
		return FangpaipaiPb.newBuilder().setBussinessType(BussinessType.QR_AFFIRM).setUseriId(userId)
				.setQrLogin(QrLogin.newBuilder().setQrCodeMessage(qrCode).setConfirm(confirm)).build();
	}

	/** 网页版是否还在登录: 回复的 qrLogin.content 为空表示已退出 */
	public static FangpaipaiPb QRCodeLoginCheck(int userId, String sessionKey, String qrCode) {
		return qrRequest(BussinessType.QR_ISLOGIN, userId, sessionKey, qrCode);
	}

	/** 退出网页版 */
	public static FangpaipaiPb QRCodeLoginOut(int userId, String sessionKey, String qrCode) {
		return qrRequest(BussinessType.QR_LOGOUT, userId, sessionKey, qrCode);
	}

	/**
	 * Shared by QRCodeLoginCheck and QRCodeLoginOut; only the business type differs between them.
	 */
	private static FangpaipaiPb qrRequest(BussinessType type, int userId, String sessionKey, String qrCode) {
		return FangpaipaiPb.newBuilder().setBussinessType(type).setUseriId(userId).setSessionKey(sessionKey)
				.setQrLogin(QrLogin.newBuilder().setQrCodeMessage(qrCode)).build();
	}

	/** 在城市里按名称搜索楼盘 */
	public static FangpaipaiPb SearchHouseRequest(int cityId, String houseName) {
		// Carries only the city id and the name, with no coordinates.
		return FangpaipaiPb.newBuilder().setBussinessType(BussinessType.SEARCH_HOUSE)
				.setWebHouse(WebHouse.newBuilder().setCityId(cityId).setHouseName(houseName)).build();
	}

	/** 经纬度附近的楼盘, searchKey 不为空时再按名称筛选 */
	public static FangpaipaiPb NearbyHouseRequest(String lat, String lng, String searchKey) {
		WebHouse.Builder wb = WebHouse.newBuilder().setLat(lat).setLng(lng);
		// A null searchKey leaves the name field unset, so only coordinates are sent; an empty
		// string is still set as the name.
		if (searchKey != null) {
			wb.setHouseName(searchKey);
		}
		return FangpaipaiPb.newBuilder().setBussinessType(BussinessType.NEARBY_HOUSE).setWebHouse(wb).build();
	}

	/** 楼盘详情 */
	public static FangpaipaiPb WebhouseDetail(int webHouseId) {
		return FangpaipaiPb.newBuilder().setBussinessType(BussinessType.WEBHOUSE_DETAIL)
				.setWebHouse(WebHouse.newBuilder().setWebHouseId(webHouseId)).build();
	}

	/**
	 * 城市列表
	 * @param cityId 只要这个城市, 0 为全部
	 * @param pId 只要这个上级下的城市, 0 为全部
	 */
	public static FangpaipaiPb SyncCityRegion(int cityId, int pId) {
		// Adds exactly one entry to the repeated city list, and its two ids serve as the filter
		// described above.
		return FangpaipaiPb.newBuilder().setBussinessType(BussinessType.SYNC_CITY)
				.addCityRegionDicts(CityRegionDict.newBuilder().setCityId(cityId).setPId(pId)).build();
	}
}
