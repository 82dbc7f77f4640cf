// Replacement of the app's backend server for runs and tests on this machine (see README, "The backend server").
package com.quavanor.stub;

import com.google.protobuf.TextFormat;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.BussinessType;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.CityRegionDict;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.FPPHouse;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImageMark;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImgOperate;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.LoginType;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.QrLogin;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ResponseStatus;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.SyncType;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.UserInfo;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.WebHouse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub backend's state and its answer to each FangpaipaiPb request (part of the StubServer
 * stand-in): users, auth codes, sessions, watermarks, houses with images, QR web sessions with
 * their export packets, and the estates, cities and agent accounts of the seed files.
 */
class FppService {

	private static final String OK = "00000";
	private static final double NEARBY_METERS = 5000;
	private static final Pattern TOKEN = Pattern.compile("token=([0-9a-zA-Z]+)");

	/** A refused request: its code and the message the app shows. */
	private static class Refused extends Exception {
		final String code;

		Refused(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static class User {
		int id;
		String name;
		String password;
		LoginType type;
	}

	private static class House {
		int userId;
		FPPHouse.Builder info;
		Map<Integer, ImgOperate> images = new LinkedHashMap<>();
	}

	private static class WebSession {
		String token;
		int userId;
		String state = "created"; // scanned, confirmed, declined, ended
		List<FPPHouse> packet = new ArrayList<>();
		Set<Integer> houseIds = new HashSet<>();
	}

	private final String address;
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1000;
	private final Map<String, User> users = new HashMap<>(); // loginType:name
	private final Map<Integer, User> usersById = new HashMap<>();
	private final Properties agents = new Properties();
	private final Map<String, String> authCodes = new HashMap<>();
	private final Set<String> verifiedPhones = new HashSet<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<Integer, ImageMark> watermarks = new HashMap<>();
	private final Map<Integer, House> houses = new HashMap<>();
	private final Map<String, WebSession> webSessions = new HashMap<>();
	private final FangpaipaiPb.Builder seed = FangpaipaiPb.newBuilder();

	FppService(String address) throws IOException {
		this.address = address;
		try (Reader in = new InputStreamReader(FppService.class.getResourceAsStream("/stub/seed.textproto"), StandardCharsets.UTF_8)) {
			TextFormat.merge(in, seed);
		}
		try (Reader in = new InputStreamReader(FppService.class.getResourceAsStream("/stub/agents.properties"), StandardCharsets.UTF_8)) {
			agents.load(in);
		}
	}

	synchronized String authCode(String phone) {
		return authCodes.get(phone);
	}

	synchronized ImageMark watermark(int userId) {
		return watermarks.get(userId);
	}

	synchronized List<String> houseNames(int userId) {
		List<String> names = new ArrayList<>();
		for (House house : houses.values()) {
			if (house.userId == userId) {
				names.add(house.info.getName());
			}
		}
		return names;
	}

	synchronized String newWebSession() {
		WebSession ws = new WebSession();
		ws.token = hex(8);
		webSessions.put(ws.token, ws);
		String text = "http://" + address + "/qr/verify-c?token=" + ws.token + "#fddqr";
		System.out.println("[StubServer] 网页版二维码: " + text);
		return text;
	}

	/** The state of the web session a QR text names (created, scanned, confirmed, declined, ended), or null. */
	synchronized String webSessionState(String qrText) {
		WebSession ws = session(qrText);
		return ws == null ? null : ws.state;
	}

	/** The houses last sent as the web session's export packet. */
	synchronized List<FPPHouse> webSessionPacket(String qrText) {
		WebSession ws = session(qrText);
		return ws == null ? new ArrayList<FPPHouse>() : new ArrayList<>(ws.packet);
	}

	/** The houses exported to the web session: each house's name with its photos' URLs. */
	synchronized Map<String, List<String>> webSessionHouses(String qrText) {
		Map<String, List<String>> result = new LinkedHashMap<>();
		WebSession ws = session(qrText);
		if (ws != null) {
			for (int id : ws.houseIds) {
				House house = houses.get(id);
				if (house != null) {
					List<String> urls = new ArrayList<>();
					for (ImgOperate img : house.images.values()) {
						urls.add(img.getImgURL());
					}
					result.put(house.info.getName(), urls);
				}
			}
		}
		return result;
	}

	private WebSession session(String qrText) {
		Matcher m = TOKEN.matcher(qrText);
		return m.find() ? webSessions.get(m.group(1)) : null;
	}

	/** The short URL page of a synced house, or null. */
	synchronized String housePage(int id) {
		House house = houses.get(id);
		if (house == null) {
			return null;
		}
		StringBuilder page = new StringBuilder("<html><body><h1>").append(house.info.getName()).append("</h1>\n");
		for (ImgOperate img : house.images.values()) {
			page.append("<img src=\"").append(img.getImgURL()).append("\"/>\n");
		}
		return page.append("</body></html>").toString();
	}

	synchronized FangpaipaiPb handle(FangpaipaiPb req) {
		FangpaipaiPb.Builder rep = FangpaipaiPb.newBuilder().setBussinessType(req.getBussinessType());
		String msg;
		try {
			if (!req.hasBussinessType()) {
				throw new Refused("10001", "未知的请求");
			}
			if (req.hasSessionKey()) {
				checkSession(req);
			}
			msg = answer(req, rep);
		} catch (Refused e) {
			return FangpaipaiPb.newBuilder().setBussinessType(req.getBussinessType())
					.setResponseStatus(ResponseStatus.newBuilder().setCode(e.code).setMsg(e.getMessage())).build();
		}
		return rep.setResponseStatus(ResponseStatus.newBuilder().setCode(OK).setMsg(msg)).build();
	}

	private String answer(FangpaipaiPb req, FangpaipaiPb.Builder rep) throws Refused {
		UserInfo info = req.getUserInfo();
		String phone = info.getPhone();
		switch (req.getBussinessType()) {
		case LOGIN:
			return login(req, rep);
		case REG_AUTH_CODE:
			if (users.containsKey(key(LoginType.FANG_PAIPAI, phone))) {
				throw new Refused("20002", "该手机号已注册");
			}
			return sendAuthCode(phone);
		case AUTH_CODE:
			if (!users.containsKey(key(LoginType.FANG_PAIPAI, phone))) {
				throw new Refused("20003", "该手机号未注册");
			}
			return sendAuthCode(phone);
		case VERIFY_AUTH_CODE:
			if (phone.isEmpty() || !info.getAuthCode().equals(authCodes.get(phone))) {
				throw new Refused("20004", "验证码错误");
			}
			authCodes.remove(phone);
			verifiedPhones.add(phone);
			return "验证成功";
		case REGIST: {
			requireVerified(phone);
			if (users.containsKey(key(LoginType.FANG_PAIPAI, phone))) {
				throw new Refused("20002", "该手机号已注册");
			}
			User user = newUser(LoginType.FANG_PAIPAI, phone, info.getPassword());
			verifiedPhones.remove(phone);
			rep.setUseriId(user.id);
			return "注册成功";
		}
		case SET_NEW_PWD: {
			requireVerified(phone);
			User user = users.get(key(LoginType.FANG_PAIPAI, phone));
			if (user == null) {
				throw new Refused("20003", "该手机号未注册");
			}
			user.password = info.getPassword();
			verifiedPhones.remove(phone);
			return "密码已重置";
		}
		case MODIFY_PWD: {
			User user = requireUser(req);
			if (!info.getPassword().equals(user.password)) {
				throw new Refused("20005", "原密码错误");
			}
			user.password = info.getPassword2();
			return "密码已修改";
		}
		case IMG_MARK:
			watermarks.put(requireUser(req).id, req.getImageMark());
			rep.setImageMark(req.getImageMark());
			return "水印已保存";
		case SYNC_HOUSE_INFO:
			return syncHouse(req, rep);
		case SYNC_HOUSE_IMG:
			return syncImages(req, rep);
		case QR_LOGIN:
		case QR_AFFIRM:
		case QR_ISLOGIN:
		case QR_LOGOUT:
		case QR_DOWNLOAD:
			return webSession(req, rep);
		case SEARCH_HOUSE:
		case NEARBY_HOUSE:
		case WEBHOUSE_DETAIL:
			return estates(req, rep);
		case SYNC_CITY: {
			CityRegionDict want = req.getCityRegionDictsCount() > 0 ? req.getCityRegionDicts(0) : CityRegionDict.getDefaultInstance();
			for (CityRegionDict city : seed.getCityRegionDictsList()) {
				if ((want.getCityId() <= 0 || want.getCityId() == city.getCityId()) && (want.getPId() <= 0 || want.getPId() == city.getPId())) {
					rep.addCityRegionDicts(city);
				}
			}
			return "共" + rep.getCityRegionDictsCount() + "个城市";
		}
		default:
			throw new Refused("10001", "未知的请求");
		}
	}

	// ---------------------------------------------------------------- users and sessions

	private String login(FangpaipaiPb req, FangpaipaiPb.Builder rep) throws Refused {
		UserInfo info = req.getUserInfo();
		LoginType type = req.getLoginType();
		User user;
		if (type == LoginType.QQ || type == LoginType.SINA_WEIBO) {
			if (info.getThridUUid().isEmpty()) {
				throw new Refused("20006", "第三方账号无效");
			}
			user = users.get(key(type, info.getThridUUid()));
			if (user == null) { // first login with this account
				user = newUser(type, info.getThridUUid(), null);
			}
		} else if (type == LoginType.FANG_AGENT) {
			String password = agents.getProperty(info.getUserName());
			if (password == null || !password.equals(info.getPassword())) {
				throw new Refused("20001", "经纪人账号或密码错误");
			}
			user = users.get(key(type, info.getUserName()));
			if (user == null) {
				user = newUser(type, info.getUserName(), password);
			}
		} else {
			user = users.get(key(type, info.getUserName()));
			if (user == null || !user.password.equals(info.getPassword())) {
				throw new Refused("20001", "用户名或密码错误");
			}
		}
		String sessionKey = hex(16);
		sessions.put(sessionKey, user.id);
		rep.setUseriId(user.id).setSessionKey(sessionKey).setLoginType(type)
				.setUserInfo(UserInfo.newBuilder().setUserName(user.name));
		return "登录成功";
	}

	private User newUser(LoginType type, String name, String password) {
		User user = new User();
		user.id = nextId++;
		user.type = type;
		user.name = name;
		user.password = password;
		users.put(key(type, name), user);
		usersById.put(user.id, user);
		return user;
	}

	private static String key(LoginType type, String name) {
		return type.getNumber() + ":" + name;
	}

	private String sendAuthCode(String phone) throws Refused {
		if (phone.isEmpty()) {
			throw new Refused("10001", "请输入手机号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		authCodes.put(phone, code);
		verifiedPhones.remove(phone);
		System.out.println("[StubServer] 验证码 " + phone + ": " + code);
		return "验证码已发送";
	}

	private void requireVerified(String phone) throws Refused {
		if (!verifiedPhones.contains(phone)) {
			throw new Refused("20004", "请先验证手机号");
		}
	}

	private void checkSession(FangpaipaiPb req) throws Refused {
		Integer userId = sessions.get(req.getSessionKey());
		if (userId == null || userId != req.getUseriId()) {
			throw new Refused("10002", "登录已失效，请重新登录");
		}
	}

	/** Who holds the session key given at login, as login type and account ("QQ:openid"), or null. */
	synchronized String sessionUser(String sessionKey) {
		Integer userId = sessions.get(sessionKey);
		User user = userId == null ? null : usersById.get(userId);
		return user == null ? null : user.type + ":" + user.name;
	}

	/** The user of a request that must carry a session (checked in handle). */
	private User requireUser(FangpaipaiPb req) throws Refused {
		if (!req.hasSessionKey()) {
			throw new Refused("10002", "请先登录");
		}
		return usersById.get(req.getUseriId());
	}

	// ---------------------------------------------------------------- houses and images

	private String syncHouse(FangpaipaiPb req, FangpaipaiPb.Builder rep) throws Refused {
		User user = requireUser(req);
		FPPHouse sent = req.getFPPHouse();
		House house = ownHouse(user, sent.getFPPHouseId());
		int id = sent.getFPPHouseId();
		if (sent.getSyncType() == SyncType.DELETE) {
			houses.remove(id);
			rep.setFPPHouse(FPPHouse.newBuilder().setFPPHouseId(id).setLocalHouseId(sent.getLocalHouseId()).setSyncType(SyncType.DELETE));
			return "房源已删除";
		}
		if (house == null) {
			house = new House();
			house.userId = user.id;
			id = nextId++;
			houses.put(id, house);
		}
		house.info = sent.toBuilder().setFPPHouseId(id).setSyncType(SyncType.SYNC_OK).setShortUrl("http://" + address + "/h/" + id);
		if (req.getWebHouse().getWebHouseId() > 0) {
			house.info.setWebHouseId(req.getWebHouse().getWebHouseId());
		}
		WebSession ws = confirmedSession(user, req.getQrLogin().getQrCodeMessage());
		if (ws != null) {
			ws.houseIds.add(id);
		}
		rep.setFPPHouse(house.info);
		return "房源已同步";
	}

	/** The user's house with that id; null for id 0 (a new house). */
	private House ownHouse(User user, int id) throws Refused {
		House house = houses.get(id);
		if (id > 0 && (house == null || house.userId != user.id)) {
			throw new Refused("30001", "房源不存在");
		}
		return house;
	}

	private String syncImages(FangpaipaiPb req, FangpaipaiPb.Builder rep) throws Refused {
		User user = requireUser(req);
		House house = ownHouse(user, req.getFPPHouse().getFPPHouseId());
		if (house == null) {
			throw new Refused("30001", "房源不存在");
		}
		if (!req.getFPPHouse().getName().isEmpty()) { // the older upload paths send an empty name
			house.info.setName(req.getFPPHouse().getName());
		}
		if (req.hasImgOperate()) {
			rep.setImgOperate(syncImage(house, req.getImgOperate()));
		}
		for (ImgOperate op : req.getImgOperatesList()) {
			rep.addImgOperates(syncImage(house, op));
		}
		return "图片已同步";
	}

	private ImgOperate syncImage(House house, ImgOperate op) throws Refused {
		ImgOperate stored = house.images.get(op.getImgId());
		if (op.getSyncType() == SyncType.DELETE) {
			house.images.remove(op.getImgId());
			return ImgOperate.newBuilder().setImgId(op.getImgId()).setLocalId(op.getLocalId()).setSyncType(SyncType.DELETE).build();
		}
		int id = op.getImgId();
		if (stored == null) {
			if (op.getSyncType() != SyncType.ADD) {
				throw new Refused("30002", "图片不存在");
			}
			id = nextId++;
		}
		stored = op.toBuilder().setImgId(id).setSyncType(SyncType.SYNC_OK).build();
		house.images.put(id, stored);
		return stored;
	}

	// ---------------------------------------------------------------- QR web sessions

	private String webSession(FangpaipaiPb req, FangpaipaiPb.Builder rep) throws Refused {
		QrLogin qr = req.getQrLogin();
		Matcher m = TOKEN.matcher(qr.getQrCodeMessage());
		WebSession ws = m.find() ? webSessions.get(m.group(1)) : null;
		User user = usersById.get(req.getUseriId());
		switch (req.getBussinessType()) {
		case QR_LOGIN:
			if (ws == null || !(ws.state.equals("created") || ws.state.equals("scanned"))) {
				throw new Refused("40001", "二维码已失效，请重新扫码");
			}
			if (user == null) {
				throw new Refused("10002", "请先登录");
			}
			ws.userId = user.id;
			ws.state = "scanned";
			rep.setQrLogin(QrLogin.newBuilder().setContent(ws.token));
			return "扫码成功";
		case QR_AFFIRM:
			if (ws == null || !ws.state.equals("scanned") || ws.userId != req.getUseriId()) {
				throw new Refused("40001", "二维码已失效，请重新扫码");
			}
			ws.state = qr.getConfirm() == 1 ? "confirmed" : "declined";
			rep.setQrLogin(QrLogin.newBuilder().setConfirm(qr.getConfirm()).setContent(qr.getConfirm() == 1 ? ws.token : ""));
			return qr.getConfirm() == 1 ? "网页版已登录" : "已取消登录";
		case QR_ISLOGIN:
			ws = user == null ? null : confirmedSession(user, qr.getQrCodeMessage());
			rep.setQrLogin(QrLogin.newBuilder().setContent(ws == null ? "" : ws.token));
			return ws == null ? "网页版未登录" : "网页版已登录";
		case QR_LOGOUT:
			if (ws == null || ws.userId != req.getUseriId() || !ws.state.equals("confirmed")) {
				throw new Refused("40002", "网页版未登录");
			}
			ws.state = "ended";
			rep.setQrLogin(QrLogin.newBuilder().setContent(""));
			return "已退出网页版";
		default: // QR_DOWNLOAD: the houses to export to the web version
			ws = user == null ? null : confirmedSession(user, qr.getQrCodeMessage());
			if (ws == null) {
				throw new Refused("40002", "网页版未登录，请重新扫码");
			}
			ws.packet = new ArrayList<>(req.getFPPHousesList());
			rep.setQrLogin(QrLogin.newBuilder().setContent(ws.token));
			return "已收到" + ws.packet.size() + "个房源";
		}
	}

	private WebSession confirmedSession(User user, String qrText) {
		Matcher m = TOKEN.matcher(qrText);
		WebSession ws = m.find() ? webSessions.get(m.group(1)) : null;
		return ws != null && ws.userId == user.id && ws.state.equals("confirmed") ? ws : null;
	}

	// ---------------------------------------------------------------- estates

	private String estates(FangpaipaiPb req, FangpaipaiPb.Builder rep) throws Refused {
		WebHouse want = req.getWebHouse();
		String name = want.getHouseName();
		switch (req.getBussinessType()) {
		case SEARCH_HOUSE:
			for (WebHouse e : seed.getWebHousesList()) {
				if ((want.getCityId() <= 0 || want.getCityId() == e.getCityId()) && e.getHouseName().contains(name)) {
					rep.addWebHouses(e);
				}
			}
			return "找到" + rep.getWebHousesCount() + "个楼盘";
		case NEARBY_HOUSE: {
			double lat, lng;
			try {
				lat = Double.parseDouble(want.getLat());
				lng = Double.parseDouble(want.getLng());
			} catch (NumberFormatException e) {
				throw new Refused("10001", "位置信息错误");
			}
			List<WebHouse> near = new ArrayList<>();
			for (WebHouse e : seed.getWebHousesList()) {
				if (meters(lat, lng, e) <= NEARBY_METERS && e.getHouseName().contains(name)) {
					near.add(e);
				}
			}
			near.sort(Comparator.comparingDouble(e -> meters(lat, lng, e)));
			rep.addAllWebHouses(near);
			return "附近有" + near.size() + "个楼盘";
		}
		default: // WEBHOUSE_DETAIL
			for (WebHouse e : seed.getWebHousesList()) {
				if (e.getWebHouseId() == want.getWebHouseId()) {
					rep.setWebHouse(e);
					return "成功";
				}
			}
			return "暂无小区详情";
		}
	}

	private static double meters(double lat, double lng, WebHouse e) {
		double lat2 = Double.parseDouble(e.getLat()), lng2 = Double.parseDouble(e.getLng());
		double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	private String hex(int bytes) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			s.append(String.format("%02x", random.nextInt(256)));
		}
		return s.toString();
	}
}
