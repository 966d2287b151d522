/*
 * Replacement of the app's HTTP API server (stubs/server): the methods the app's screens call,
 * answered from an in-memory store seeded from stubs/server/seed.json. Every reply is the
 * envelope {"result":1|0,"msg":"...","data":...}; data is the JSON the app's models read.
 */
package com.selnorio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import cn.rick.im.client.IMManager;
import cn.rick.im.client.util.XmppUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

final class Api {

	/** One request: its parameters (first value wins), uploaded files and what the server resolved. */
	static final class Req {
		final Map<String, String> p = new LinkedHashMap<String, String>();
		final Map<String, Part> files = new HashMap<String, Part>();
		String city;
		User user;
		String msg = "";

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}

		int num(String key, int def) {
			try {
				return Integer.parseInt(get(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		boolean hasLoc() {
			return !get("lat").isEmpty() && !get("lng").isEmpty();
		}
	}

	static final class Part {
		final String filename, type;
		final byte[] data;

		Part(String filename, String type, byte[] data) {
			this.filename = filename;
			this.type = type;
			this.data = data;
		}
	}

	/** A wrong input: the reply gets result 0 and this message. */
	static final class Fail extends Exception {
		Fail(String msg) {
			super(msg);
		}
	}

	interface Method {
		JsonElement call(Req r) throws Fail;
	}

	static final class User {
		String openid, userid, mobile, password, nickname, realname, gender, avatar;
		final Set<String> subscribe = new LinkedHashSet<String>(), groups = new LinkedHashSet<String>(), friends = new LinkedHashSet<String>();
		final List<JsonObject> viewings = new ArrayList<JsonObject>(), solutions = new ArrayList<JsonObject>(), feed = new ArrayList<JsonObject>(),
				groupFeed = new ArrayList<JsonObject>();
	}

	static final class Counsellor {
		String openid, name, phone;
		int good, mid, bad;
		final Map<String, Integer> impressions = new LinkedHashMap<String, Integer>();
		final Set<String> ratedBy = new HashSet<String>();
	}

	private static final String[] PHOTO_LISTS = { "photoimpression", "photoreality", "photosupport", "phototemplate", "phototraffic" };
	private static final String[] DETAIL_FIELDS = { "opentime", "staytime", "selltel", "buildingtype", "homenum", "volume", "green", "carnum", "kfs",
			"propertymc", "propertyfees", "area", "propertylife", "license", "selladdress" };
	private static final Map<String, String> FAMILY = Map.of("1", "单身", "2", "二人世界", "3", "三口之家", "4", "多代同堂");

	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final JsonArray cities, impressionDict, commonDict;
	private final JsonObject version;
	private final Map<String, JsonObject> cityData = new HashMap<String, JsonObject>();
	private final Map<String, JsonObject> projects = new LinkedHashMap<String, JsonObject>();
	private final Map<String, Counsellor> counsellors = new LinkedHashMap<String, Counsellor>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<JsonObject> signs = new ArrayList<JsonObject>(), applications = new ArrayList<JsonObject>(), feedbacks = new ArrayList<JsonObject>();
	private final Map<String, Part> files = new HashMap<String, Part>();
	private final SecureRandom random = new SecureRandom();
	private final ExecutorService notices = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "api-notices");
		t.setDaemon(true);
		return t;
	});
	private XMPPConnection noticeConnection;
	private long lastDateline;
	private int nextId = 1;

	synchronized String getCode(String phone) {
		return codes.get(phone);
	}

	Api(Path seedFile) throws IOException {
		JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
		cities = seed.getAsJsonArray("cities");
		commonDict = seed.getAsJsonArray("dict");
		impressionDict = seed.getAsJsonArray("impression_dict");
		version = seed.getAsJsonObject("version");
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("city_data").entrySet()) {
			JsonObject data = e.getValue().getAsJsonObject();
			cityData.put(e.getKey(), data);
			for (JsonElement p : data.getAsJsonArray("projects")) {
				p.getAsJsonObject().addProperty("city", e.getKey());
				projects.put(s(p.getAsJsonObject(), "pid"), p.getAsJsonObject());
			}
		}
		for (JsonElement e : seed.getAsJsonArray("counsellors")) {
			JsonObject o = e.getAsJsonObject();
			Counsellor c = new Counsellor();
			c.openid = s(o, "openid");
			c.name = s(o, "name");
			c.phone = s(o, "phone");
			c.good = o.get("good").getAsInt();
			c.mid = o.get("mid").getAsInt();
			c.bad = o.get("bad").getAsInt();
			for (Map.Entry<String, JsonElement> i : o.getAsJsonObject("impressions").entrySet()) {
				c.impressions.put(i.getKey(), i.getValue().getAsInt());
			}
			counsellors.put(c.openid, c);
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.openid = s(o, "openid");
			u.userid = s(o, "userid");
			u.mobile = s(o, "mobile");
			u.password = s(o, "password");
			u.nickname = s(o, "nickname");
			u.realname = s(o, "realname");
			u.gender = s(o, "gender");
			u.avatar = s(o, "avatar");
			users.put(u.openid, u);
			for (JsonElement f : o.getAsJsonArray("friends")) {
				u.friends.add(f.getAsString());
				u.feed.add(friendFeed("add", counsellors.get(f.getAsString())));
			}
			for (JsonElement f : o.getAsJsonArray("subscribe")) {
				u.subscribe.add(f.getAsString());
			}
			for (JsonElement g : o.getAsJsonArray("chat_groups")) {
				lastDateline = Math.max(System.currentTimeMillis() / 1000, lastDateline + 1);
				JsonObject feed = obj("action", "add");
				feed.add("taginfo", g);
				feed.addProperty("dateline", lastDateline);
				u.groupFeed.add(feed);
			}
		}
		registerMethods();
	}

	// ------------------------------------------------------------------ dispatch

	synchronized JsonObject call(Req r) {
		JsonObject env = new JsonObject();
		try {
			Method m = methods.get(r.get("method"));
			require(m != null, "未知的接口方法：" + r.get("method"));
			r.city = cityKey(r.get("city"));
			r.user = findUser(r);
			JsonElement data = m.call(r);
			env.addProperty("result", 1);
			env.addProperty("msg", r.msg);
			if (data != null) {
				env.add("data", data);
			}
		} catch (Fail f) {
			env.addProperty("result", 0);
			env.addProperty("msg", f.getMessage());
		}
		return env;
	}

	/** The IM upload URL: the multipart field "file" is kept and its address returned. */
	synchronized JsonObject upload(Req r) {
		JsonObject env = new JsonObject();
		Part part = r.files.get("file");
		if (part == null && !r.files.isEmpty()) {
			part = r.files.values().iterator().next();
		}
		env.addProperty("result", part == null ? 0 : 1);
		env.addProperty("msg", part == null ? "没有上传文件" : "");
		if (part != null) {
			env.addProperty("data", saveFile("im", part));
		}
		return env;
	}

	synchronized Part file(String path) {
		return files.get(path);
	}

	private String saveFile(String prefix, Part part) {
		String name = part.filename == null ? "" : part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "/files/" + prefix + (nextId++) + "_" + (name.isEmpty() ? "file" : name);
		files.put(path, part);
		return path;
	}

	private void registerMethods() {
		// cities, dictionary, ads
		methods.put("user.getCity", r -> cities);
		methods.put("house.getHouseSearchDict", r -> dict(r.city));
		methods.put("common.getAdList", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : cityData(r.city).getAsJsonArray("ads")) {
				if (r.get("position").isEmpty() || r.get("position").equals(s(e.getAsJsonObject(), "position"))) {
					out.add(e);
				}
			}
			return out;
		});
		// projects
		methods.put("house.getHouseList", r -> {
			List<JsonObject> list = search(r, cityProjects(r.city));
			JsonObject result = new JsonObject();
			result.addProperty("num", list.size());
			result.addProperty("openhouse", count(cityProjects(r.city), p -> i(p, "tag_open") == 1));
			result.addProperty("reducehouse", count(cityProjects(r.city), p -> i(p, "tag_reduce") == 1));
			result.add("house", rows(page(list, r), r));
			return result;
		});
		methods.put("house.getHouseListSimple", r -> {
			JsonArray out = new JsonArray();
			String kw = r.get("keyword");
			for (JsonObject p : cityProjects(r.city)) {
				if (!kw.isEmpty() && matchesKeyword(p, kw) && out.size() < 10) {
					JsonObject h = new JsonObject();
					copy(p, h, "pid", "name", "address");
					h.addProperty("region", regionName(p));
					out.add(h);
				}
			}
			return out;
		});
		methods.put("house.getHouseListByLL", r -> {
			double[] lat = { dbl(r, "leftlat"), dbl(r, "rightlat") }, lng = { dbl(r, "leftlng"), dbl(r, "rightlng") };
			List<JsonObject> inside = new ArrayList<JsonObject>();
			for (JsonObject p : cityProjects(r.city)) {
				if (between(d(p, "lat"), lat) && between(d(p, "lng"), lng)) {
					inside.add(p);
				}
			}
			return rows(search(r, inside), r);
		});
		methods.put("house.getHouseDetail", r -> detail(project(r.get("h_id")), r));
		methods.put("house.getSimpleHouseDetail", r -> {
			JsonObject p = project(r.get("h_id"));
			JsonObject h = row(p, r);
			h.add("photohome", plans(p));
			return h;
		});
		methods.put("house.getHouseNews", r -> {
			List<JsonObject> news = objects(project(r.get("h_id")).getAsJsonArray("news"));
			news.sort(Comparator.comparing((JsonObject n) -> s(n, "newstime")).reversed());
			JsonArray out = new JsonArray();
			page(news, r).forEach(out::add);
			return out;
		});
		methods.put("house.getHouseListByOpen", r -> rows(page(filter(cityProjects(r.city), p -> i(p, "tag_open") == 1), r), r));
		methods.put("house.getHouseListByReduce", r -> rows(page(filter(cityProjects(r.city), p -> i(p, "tag_reduce") == 1), r), r));
		methods.put("house.getHouseListByRec", r -> {
			JsonObject self = project(r.get("h_id"));
			List<JsonObject> list = filter(cityProjects(s(self, "city")), p -> p != self);
			list.sort(Comparator.comparing((JsonObject p) -> !s(p, "region").equals(s(self, "region"))).thenComparingDouble(p -> dist(p, self)));
			return rows(page(list, r), r);
		});
		methods.put("my.getSubscribeList", r -> rows(page(projectsOf(login(r).subscribe), r), r));
		methods.put("house.addSubscribe", r -> {
			require(login(r).subscribe.add(s(project(r.get("h_id")), "pid")), "您已收藏该楼盘");
			r.msg = "收藏成功";
			return null;
		});
		methods.put("house.delSubscribe", r -> {
			require(login(r).subscribe.remove(r.get("h_id")), "您没有收藏该楼盘");
			r.msg = "已取消收藏";
			return null;
		});
		// sign-ups and group buys
		methods.put("house.signLook", r -> {
			JsonObject p = project(r.get("h_id"));
			String mobile = mobile(r.get("mobile"));
			require(i(p, "tag_look") == 1, "该楼盘暂未组织看房");
			for (JsonObject s : signs) {
				require(!(s(s, "pid").equals(s(p, "pid")) && s(s, "mobile").equals(mobile)), "您已报名该楼盘看房，请保持电话畅通");
			}
			signs.add(obj("pid", s(p, "pid"), "mobile", mobile, "type", "look", "dateline", now()));
			r.msg = "报名成功，置业顾问将尽快与您联系";
			return null;
		});
		methods.put("house.makeHouseGroup", r -> {
			User u = login(r);
			JsonObject p = project(r.get("h_id"));
			String mobile = mobile(r.get("mobile"));
			require(i(p, "isgroup") == 1, "该楼盘暂无团购活动");
			require(u.groups.add(s(p, "pid")), "您已参加该楼盘的团购");
			p.addProperty("group_num", i(p, "group_num") + 1);
			signs.add(obj("pid", s(p, "pid"), "mobile", mobile, "type", "group", "dateline", now()));
			r.msg = "参团成功";
			return null;
		});
		methods.put("house.applyGroup", r -> {
			User u = login(r);
			require(!r.get("project_name").isEmpty(), "请输入楼盘名称");
			applications.add(obj("openid", u.openid, "project_name", r.get("project_name"), "city", r.city, "dateline", now()));
			r.msg = "申请已提交，我们会尽快组织团购";
			return null;
		});
		methods.put("house.getHouseGroupList", r -> rows(page(projectsOf(login(r).groups), r), r));
		// viewings
		methods.put("house.seeHouse", r -> {
			User u = login(r);
			JsonObject p = project(r.get("h_id"));
			require(i(p, "reserve_status") == 1, "该楼盘暂不接受预约");
			require(!r.get("name").isEmpty(), "请输入您的真实姓名");
			require(r.get("gender").matches("0|1"), "请选择您的性别");
			Date time = parseTime(r.get("reserve_time"));
			require(time.after(new Date()), "预约时间已过，请重新选择");
			require(viewing(u, s(p, "pid")) == null, "您已约看此楼盘，请保持电话畅通");
			String counsellor = p.getAsJsonArray("counsellors").get(0).getAsString();
			u.viewings.add(obj("pid", s(p, "pid"), "name", r.get("name"), "gender", r.get("gender"), "reserve_time", r.get("reserve_time"),
					"counsellor", counsellor));
			r.msg = "预约成功";
			return appointHome(u, counsellor);
		});
		methods.put("house.seeHouseIndex", r -> {
			User u = login(r);
			return appointHome(u, u.viewings.isEmpty() ? null : s(u.viewings.get(u.viewings.size() - 1), "counsellor"));
		});
		methods.put("house.getSeeHouseList", r -> {
			User u = login(r);
			List<JsonObject> valid = new ArrayList<JsonObject>(), invalid = new ArrayList<JsonObject>();
			for (JsonObject v : u.viewings) {
				(isValid(v) ? valid : invalid).add(v);
			}
			valid.sort(Comparator.comparing(this::timeOf));
			invalid.sort(Comparator.comparing(this::timeOf).reversed());
			JsonObject out = new JsonObject();
			out.add("valid", viewingRows(valid, r));
			out.add("invalid", viewingRows(invalid, r));
			return out;
		});
		// intelligent search
		methods.put("house.getHouseListByIntelligence", r -> {
			require(FAMILY.containsKey(r.get("family_status")), "请选择家庭状况");
			require(!r.get("living_region").isEmpty(), "请选择居住区域");
			require(!r.get("average_price").isEmpty(), "请选择均价范围");
			JsonObject solution = obj("f_id", String.valueOf(nextId++), "family_status", r.get("family_status"), "living_region",
					r.get("living_region"), "average_price", r.get("average_price"), "city", r.city, "dateline", now());
			solution.addProperty("f_name", FAMILY.get(r.get("family_status")) + " · " + condName(r.city, "house_region", r.get("living_region"))
					+ " · " + condName(r.city, "house_price", r.get("average_price")));
			if (r.user != null) {
				r.user.solutions.add(solution);
			}
			return intelligence(solution, r);
		});
		methods.put("house.getIntelligenceHouseList", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>(login(r).solutions);
			Collections.reverse(list);
			JsonArray out = new JsonArray();
			for (JsonObject s : page(list, r)) {
				out.add(obj("f_id", s(s, "f_id"), "f_name", s(s, "f_name"), "dateline", s(s, "dateline")));
			}
			return out;
		});
		methods.put("house.getMyIntelligenceHouseList", r -> intelligence(solution(login(r), r.get("f_id")), r));
		methods.put("house.delIntelligenceHouse", r -> {
			User u = login(r);
			u.solutions.remove(solution(u, r.get("f_id")));
			r.msg = "删除成功";
			return null;
		});
		// account
		methods.put("user.sendAuthcode", r -> {
			String phone = mobile(r.get("phone"));
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("[api-server] verification code for " + phone + ": " + code);
			r.msg = "验证码已发送，请注意查收";
			return null;
		});
		methods.put("user.checkCode", r -> {
			checkCode(mobile(r.get("phone")), r.get("code"));
			r.msg = "验证成功";
			return null;
		});
		methods.put("user.register", r -> {
			String phone = mobile(r.get("phone"));
			require(byMobile(phone) == null, "该手机号已注册，请直接登录");
			String password = password(r.get("password"));
			checkCode(phone, r.get("code"));
			codes.remove(phone);
			User u = new User();
			long max = 100000;
			for (String id : users.keySet()) {
				max = Math.max(max, Long.parseLong(id));
			}
			u.openid = String.valueOf(max + 1);
			u.userid = String.valueOf(users.size() + 1);
			u.mobile = phone;
			u.password = password;
			u.nickname = "用户" + phone.substring(7);
			u.realname = u.gender = u.avatar = "";
			users.put(u.openid, u);
			r.msg = "注册成功";
			return user(u);
		});
		methods.put("user.login", r -> {
			require(!r.get("phone").isEmpty(), "请输入手机号码");
			User u = byMobile(r.get("phone"));
			require(u != null, "该手机号尚未注册");
			require(u.password.equals(r.get("password")), "密码错误");
			r.msg = "登录成功";
			return user(u);
		});
		methods.put("user.changepass", r -> {
			String phone = mobile(r.get("phone"));
			User u = byMobile(phone);
			require(u != null, "该手机号尚未注册");
			String password = password(r.get("newpass"));
			checkCode(phone, r.get("code"));
			codes.remove(phone);
			u.password = password;
			r.msg = "密码修改成功";
			return null;
		});
		methods.put("my.updateInfo", r -> {
			User u = login(r);
			require(!r.get("nickname").isEmpty() || !r.get("realname").isEmpty() || !r.get("gender").isEmpty(), "没有要修改的内容");
			require(r.get("gender").matches("0|1|"), "性别不正确");
			if (!r.get("nickname").isEmpty()) {
				u.nickname = r.get("nickname");
			}
			if (!r.get("realname").isEmpty()) {
				u.realname = r.get("realname");
			}
			if (!r.get("gender").isEmpty()) {
				u.gender = r.get("gender");
			}
			r.msg = "修改成功";
			return user(u);
		});
		methods.put("my.updateMobile", r -> {
			User u = login(r);
			String phone = mobile(r.get("newphone"));
			require(u.password.equals(r.get("pwd")), "密码错误");
			User other = byMobile(phone);
			require(other == null, other == u ? "新手机号与原手机号相同" : "该手机号已被注册");
			checkCode(phone, r.get("code"));
			codes.remove(phone);
			u.mobile = phone;
			r.msg = "手机号修改成功";
			return user(u);
		});
		methods.put("my.updateAvatar", r -> {
			User u = login(r);
			Part avatar = r.files.get("avatar");
			require(avatar != null && avatar.data.length > 0, "请选择头像图片");
			u.avatar = saveFile("avatar" + u.openid + "_", avatar);
			r.msg = "头像修改成功";
			return user(u);
		});
		methods.put("common.feedback", r -> {
			require(!r.get("feedback").isEmpty(), "请输入反馈内容");
			feedbacks.add(obj("feedback", r.get("feedback"), "deviceid", r.get("deviceid"), "openid", r.user == null ? "" : r.user.openid,
					"dateline", now()));
			r.msg = "感谢您的反馈";
			return null;
		});
		methods.put("common.update", r -> version);
		// chat data
		methods.put("im.sync", r -> {
			User u = login(r);
			long timeline = (long) dbl(r, "timeline");
			JsonObject out = new JsonObject();
			out.add("friend_feed", since(u.feed, timeline));
			out.add("mtag_feed", since(u.groupFeed, timeline));
			out.add("mtagspace_feed", new JsonArray());
			return out;
		});
		methods.put("im.getVCardDetail", r -> {
			Counsellor c = counsellor(r.get("fopenId"));
			JsonObject o = member(c, r.user);
			int total = c.good + c.mid + c.bad;
			o.addProperty("u_openId", c.openid);
			o.addProperty("u_nickname", c.name);
			o.addProperty("u_avater", "/img/c" + c.openid + ".png");
			o.addProperty("u_phone", c.phone);
			o.addProperty("u_gevalrate", total == 0 ? 0 : c.good * 100 / total);
			o.addProperty("u_gevalnum", c.good);
			o.addProperty("u_mevalnum", c.mid);
			o.addProperty("u_levalnum", c.bad);
			boolean rated = r.user != null && c.ratedBy.contains(r.user.openid);
			o.addProperty("u_isevalrate", rated ? 1 : 0);
			o.addProperty("u_isimpression", r.user != null && !rated ? 1 : 0);
			JsonArray imp = new JsonArray();
			sortedImpressions(c).forEach(imp::add);
			o.add("u_impression", imp);
			o.add("impression_dict", impressionDict);
			return o;
		});
		methods.put("im.applyfriend", r -> {
			User u = login(r);
			Counsellor c = counsellor(r.get("fopenId"));
			require(u.friends.add(c.openid), "你们已经是好友了");
			u.feed.add(friendFeed("add", c));
			noticeSync(u);
			r.msg = "已添加" + c.name + "为好友，现在可以聊天了";
			return null;
		});
		methods.put("im.cancelfriend", r -> {
			User u = login(r);
			Counsellor c = counsellor(r.get("fopenId"));
			require(u.friends.remove(c.openid), "你们还不是好友");
			u.feed.add(friendFeed("delete", c));
			r.msg = "已删除好友";
			return null;
		});
		methods.put("im.subEvaluation", r -> {
			User u = login(r);
			Counsellor c = counsellor(r.get("fopenId"));
			String level = r.get("evaluation");
			require(level.matches("[123]"), "请选择评价等级");
			require(c.ratedBy.add(u.openid), "您已经评价过该顾问");
			if (level.equals("1")) {
				c.good++;
			} else if (level.equals("2")) {
				c.mid++;
			} else {
				c.bad++;
			}
			for (String tag : r.get("impression").split(";")) {
				if (!tag.trim().isEmpty()) {
					c.impressions.merge(tag.trim(), 1, Integer::sum);
				}
			}
			r.msg = "评价成功，感谢您的反馈";
			return null;
		});
	}

	// ------------------------------------------------------------------ projects

	private JsonObject cityData(String city) {
		JsonObject data = cityData.get(city);
		return data != null ? data : obj("dict", new JsonArray(), "ads", new JsonArray(), "projects", new JsonArray());
	}

	private JsonArray dict(String city) {
		JsonArray d = new JsonArray();
		d.addAll(cityData(city).getAsJsonArray("dict"));
		d.addAll(commonDict);
		return d;
	}

	private List<JsonObject> cityProjects(String city) {
		return filter(new ArrayList<JsonObject>(projects.values()), p -> s(p, "city").equals(city));
	}

	private List<JsonObject> projectsOf(Set<String> pids) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String pid : pids) {
			if (projects.containsKey(pid)) {
				list.add(projects.get(pid));
			}
		}
		return list;
	}

	private JsonObject project(String pid) throws Fail {
		require(!pid.isEmpty(), "缺少楼盘编号");
		JsonObject p = projects.get(pid);
		require(p != null, "楼盘不存在");
		return p;
	}

	/** The list filters: keyword, the dictionary keys (value = a cond dkey), ranges, rooms, fitment, tags, group buy; then the order. */
	private List<JsonObject> search(Req r, List<JsonObject> list) throws Fail {
		String kw = r.get("keyword");
		double[] price = range(r.get("price_range")), area = range(r.get("area_range")), avg = range(r.get("house_price"));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject p : list) {
			if (!kw.isEmpty() && !matchesKeyword(p, kw)) {
				continue;
			}
			if (!any(r.get("house_region"), v -> v.equals(s(p, "region"))) || !any(r.get("house_type"), v -> v.equals(s(p, "type")))
					|| !any(r.get("fitment_type"), v -> v.equals(s(p, "fitment")))) {
				continue;
			}
			if (!none(r.get("house_tag")) && !strings(p.getAsJsonArray("tags")).containsAll(Arrays.asList(r.get("house_tag").split(",")))) {
				continue;
			}
			if ((price != null || avg != null) && (i(p, "avgprice") == 0 || !between(i(p, "avgprice"), price) || !between(i(p, "avgprice"), avg))) {
				continue;
			}
			if (area != null && count(objects(p.getAsJsonArray("plans")), t -> between(i(t, "area"), area)) == 0) {
				continue;
			}
			int rooms = r.num("house_rooms", 0);
			if (rooms > 0 && count(objects(p.getAsJsonArray("plans")), t -> rooms >= 5 ? i(t, "rooms") >= 5 : i(t, "rooms") == rooms) == 0) {
				continue;
			}
			if (r.get("isgroup").equals("1") && i(p, "isgroup") != 1) {
				continue;
			}
			if (!onLines(r, p)) {
				continue;
			}
			int near = r.num("house_near", 0);
			if (near > 0 && r.hasLoc() && distance(r, p) > near) {
				continue;
			}
			out.add(p);
		}
		String order = r.get("orderby");
		if (order.equals("1")) {
			out.sort(Comparator.comparing((JsonObject p) -> i(p, "avgprice") == 0).thenComparingInt(p -> i(p, "avgprice")));
		} else if (order.equals("2")) {
			out.sort(Comparator.comparingInt((JsonObject p) -> i(p, "avgprice")).reversed());
		} else if (order.equals("3")) {
			out.sort(Comparator.comparing((JsonObject p) -> s(p, "opentime")).reversed());
		} else if (order.equals("4") && r.hasLoc()) {
			out.sort(Comparator.comparingDouble(p -> distance(r, p)));
		}
		return out;
	}

	/** line&lt;n&gt;=&lt;station&gt; keeps projects at that station; line&lt;n&gt;=0 keeps projects anywhere on the line. */
	private boolean onLines(Req r, JsonObject p) {
		Set<String> stations = strings(p.getAsJsonArray("stations"));
		for (Map.Entry<String, String> e : r.p.entrySet()) {
			if (!e.getKey().startsWith("line") || e.getValue().trim().isEmpty()) {
				continue;
			}
			String v = e.getValue().trim();
			if (none(v)) {
				String prefix = "l" + e.getKey().substring(4) + "_";
				if (count(new ArrayList<String>(stations), st -> st.startsWith(prefix)) == 0) {
					return false;
				}
			} else if (!stations.contains(v)) {
				return false;
			}
		}
		return true;
	}

	private boolean matchesKeyword(JsonObject p, String kw) {
		return s(p, "name").contains(kw) || s(p, "address").contains(kw) || regionName(p).contains(kw);
	}

	private JsonArray rows(List<JsonObject> list, Req r) {
		JsonArray out = new JsonArray();
		for (JsonObject p : list) {
			out.add(row(p, r));
		}
		return out;
	}

	/** A House as the list rows, map markers and group rows read it. */
	private JsonObject row(JsonObject p, Req r) {
		JsonObject h = new JsonObject();
		copy(p, h, "pid", "name", "sellstatus", "address", "lat", "lng", "isgroup", "discount", "group_num", "tag_open", "tag_reduce", "tag_look",
				"reserve_status");
		h.addProperty("pic", "/img/p" + s(p, "pid") + ".png");
		h.addProperty("price", i(p, "avgprice") > 0 ? i(p, "avgprice") + "元/㎡" : "");
		h.addProperty("priceunit", i(p, "avgprice") > 0 ? "均价" : "");
		h.addProperty("oldprice", i(p, "oldprice") > 0 ? i(p, "oldprice") + "元/㎡" : "");
		h.addProperty("region", regionName(p));
		h.addProperty("housetype", condName(s(p, "city"), "house_type", s(p, "type")));
		List<String> tags = new ArrayList<String>();
		for (String t : strings(p.getAsJsonArray("tags"))) {
			tags.add(condName(s(p, "city"), "house_tag", t));
		}
		h.addProperty("feature", String.join(",", tags));
		h.addProperty("distance", r.hasLoc() ? distanceText(distance(r, p)) : "");
		h.addProperty("subscribe", r.user != null && r.user.subscribe.contains(s(p, "pid")) ? 1 : 0);
		return h;
	}

	/** The whole House of the detail screen. */
	private JsonObject detail(JsonObject p, Req r) {
		JsonObject h = row(p, r);
		copy(p, h, DETAIL_FIELDS);
		h.addProperty("fitment", condName(s(p, "city"), "fitment_type", s(p, "fitment")));
		if (i(p, "isgroup") == 1) {
			h.add("discount_arr", obj("discountstr", s(p, "discount")));
			h.addProperty("discountstr", s(p, "discount"));
		}
		if (i(p, "tag_look") == 1) {
			h.add("look", obj("title", "看房团报名", "lookstr", "免费专车接送，置业顾问全程陪同讲解"));
		}
		h.addProperty("user_reserve_status", r.user != null && viewing(r.user, s(p, "pid")) != null ? 1 : 0);
		List<JsonObject> news = objects(p.getAsJsonArray("news"));
		news.sort(Comparator.comparing((JsonObject n) -> s(n, "newstime")).reversed());
		JsonArray newsOut = new JsonArray();
		news.forEach(newsOut::add);
		h.add("news", newsOut);
		JsonArray members = new JsonArray();
		for (String id : strings(p.getAsJsonArray("counsellors"))) {
			members.add(member(counsellors.get(id), r.user));
		}
		h.add("member_list", members);
		h.add("photohome", plans(p));
		JsonObject photos = p.has("photos") ? p.getAsJsonObject("photos") : new JsonObject();
		for (String list : PHOTO_LISTS) {
			JsonArray out = new JsonArray();
			List<String> names = photos.has(list) ? new ArrayList<String>(strings(photos.getAsJsonArray(list))) : new ArrayList<String>();
			for (int n = 0; n < names.size(); n++) {
				out.add(obj("picname", names.get(n), "name", names.get(n), "path", "/img/p" + s(p, "pid") + "_" + list + n + ".png"));
			}
			h.add(list, out);
		}
		List<JsonObject> near = filter(cityProjects(s(p, "city")), o -> o != p);
		near.sort(Comparator.comparingDouble(o -> dist(o, p)));
		JsonArray nearOut = new JsonArray();
		for (JsonObject o : near.subList(0, Math.min(3, near.size()))) {
			JsonObject n = row(o, r);
			n.addProperty("distance", distanceText(dist(o, p)));
			nearOut.add(n);
		}
		h.add("nearhouse", nearOut);
		return h;
	}

	/** Floor plans (HouseTypeInfo); the total and the down payment come from the area and the average price. */
	private JsonArray plans(JsonObject p) {
		JsonArray out = new JsonArray();
		int n = 0;
		for (JsonObject t : objects(p.getAsJsonArray("plans"))) {
			JsonObject o = new JsonObject();
			copy(t, o, "p_name", "p_layout", "p_cx", "p_merit", "p_ss", "p_feature");
			String url = "/img/p" + s(p, "pid") + "_plan" + (n++) + ".png";
			o.addProperty("p_url", url);
			o.addProperty("p_thumb", url);
			o.addProperty("p_area", i(t, "area") + "㎡");
			int avg = i(p, "avgprice");
			long total = Math.round(avg * (double) i(t, "area") / 10000);
			o.addProperty("p_price", avg > 0 ? avg + "元/㎡" : "待定");
			o.addProperty("p_zj", avg > 0 ? "约" + total + "万" : "待定");
			o.addProperty("p_sf", avg > 0 ? "约" + Math.round(total * 0.3) + "万" : "待定");
			out.add(o);
		}
		return out;
	}

	private String regionName(JsonObject p) {
		return condName(s(p, "city"), "house_region", s(p, "region"));
	}

	/** The label of a dictionary entry's cond, or the key itself. */
	private String condName(String city, String dkey, String cond) {
		for (JsonElement d : dict(city)) {
			if (s(d.getAsJsonObject(), "dkey").equals(dkey)) {
				for (JsonElement c : d.getAsJsonObject().getAsJsonArray("conds")) {
					if (s(c.getAsJsonObject(), "dkey").equals(cond)) {
						return s(c.getAsJsonObject(), "dvalue");
					}
				}
			}
		}
		return cond;
	}

	// ------------------------------------------------------------------ viewings, intelligence, counsellors

	private JsonObject viewing(User u, String pid) {
		for (JsonObject v : u.viewings) {
			if (s(v, "pid").equals(pid) && isValid(v)) {
				return v;
			}
		}
		return null;
	}

	private boolean isValid(JsonObject viewing) {
		Date time = timeOf(viewing);
		return time != null && time.after(new Date());
	}

	/** The viewing's time (the app sends hours without a leading zero, so its text does not sort), or null. */
	private Date timeOf(JsonObject viewing) {
		try {
			return parseTime(s(viewing, "reserve_time"));
		} catch (Fail e) {
			return null;
		}
	}

	private Date parseTime(String time) throws Fail {
		for (String f : new String[] { "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH", "yyyy-MM-dd" }) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(f);
				format.setLenient(false);
				return format.parse(time);
			} catch (ParseException e) {
				// next format
			}
		}
		throw new Fail("请选择预约日期和时间");
	}

	private JsonObject appointHome(User u, String counsellor) {
		JsonObject out = new JsonObject();
		out.addProperty("num", count(u.viewings, this::isValid));
		if (counsellor != null) {
			out.add("member", member(counsellors.get(counsellor), u));
		}
		return out;
	}

	private JsonArray viewingRows(List<JsonObject> viewings, Req r) {
		JsonArray out = new JsonArray();
		for (JsonObject v : viewings) {
			JsonObject h = row(projects.get(s(v, "pid")), r);
			h.addProperty("reserve_time", s(v, "reserve_time"));
			out.add(h);
		}
		return out;
	}

	private JsonObject solution(User u, String fid) throws Fail {
		for (JsonObject s : u.solutions) {
			if (s(s, "f_id").equals(fid)) {
				return s;
			}
		}
		throw new Fail("该方案不存在");
	}

	/** Projects matching region, average price and the rooms a family needs; without any, the closest ones with recommend=1. */
	private JsonObject intelligence(JsonObject solution, Req r) throws Fail {
		String region = s(solution, "living_region");
		double[] price = range(s(solution, "average_price"));
		int family = Integer.parseInt(s(solution, "family_status"));
		int minRooms = new int[] { 1, 1, 2, 3, 3 }[family], maxRooms = new int[] { 9, 2, 3, 3, 9 }[family];
		List<JsonObject> all = cityProjects(s(solution, "city"));
		Predicate<JsonObject> inRegion = p -> any(region, v -> v.equals(s(p, "region")));
		Predicate<JsonObject> inPrice = p -> price == null || (i(p, "avgprice") > 0 && between(i(p, "avgprice"), price));
		Predicate<JsonObject> fits = p -> count(objects(p.getAsJsonArray("plans")), t -> i(t, "rooms") >= minRooms && i(t, "rooms") <= maxRooms) > 0;
		List<JsonObject> list = filter(all, inRegion.and(inPrice).and(fits));
		boolean recommend = list.isEmpty();
		if (recommend) {
			list = filter(all, inRegion.or(inPrice).and(fits));
			list = list.subList(0, Math.min(5, list.size()));
		}
		Set<String> ids = new LinkedHashSet<String>();
		for (JsonObject p : list) {
			ids.addAll(strings(p.getAsJsonArray("counsellors")));
		}
		JsonArray members = new JsonArray();
		for (String id : ids) {
			if (members.size() < 3) {
				members.add(member(counsellors.get(id), r.user));
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("recommend", recommend ? 1 : 0);
		out.add("house_list", rows(list, r));
		out.add("member_list", members);
		return out;
	}

	private Counsellor counsellor(String openid) throws Fail {
		Counsellor c = counsellors.get(openid);
		require(c != null, "该顾问不存在");
		return c;
	}

	/** A Conselor as list rows read it. */
	private JsonObject member(Counsellor c, User u) {
		int total = c.good + c.mid + c.bad;
		List<String> tags = sortedImpressions(c);
		JsonObject o = obj("openid", c.openid, "id", c.openid, "name", c.name, "avatar", "/img/c" + c.openid + ".png", "phone", c.phone,
				"tag_list", String.join(";", tags.subList(0, Math.min(3, tags.size()))));
		o.addProperty("judge", total == 0 ? 100 : c.good * 100 / total);
		o.addProperty("u_isfriend", u != null && u.friends.contains(c.openid) ? 1 : 0);
		return o;
	}

	private List<String> sortedImpressions(Counsellor c) {
		List<String> tags = new ArrayList<String>(c.impressions.keySet());
		tags.sort(Comparator.comparing((String t) -> c.impressions.get(t)).reversed());
		return tags;
	}

	/** The feed entries newer than the timeline. */
	private static JsonArray since(List<JsonObject> feed, long timeline) {
		JsonArray out = new JsonArray();
		for (JsonObject f : feed) {
			if (f.get("dateline").getAsLong() > timeline) {
				out.add(f);
			}
		}
		return out;
	}

	/**
	 * Tells the user's app through the chat server (Prosody at -Dselnorio.im.host and -Dselnorio.im.port)
	 * that its friends changed: a message from the account "system" whose property "syst" is the
	 * NOTIFICATION_DATA "2" of a sync. Prosody keeps it while the app is offline.
	 */
	private void noticeSync(User u) {
		String to = u.openid + "@" + IMManager.IM_DOMAIN;
		notices.execute(() -> {
			try {
				if (noticeConnection == null || !noticeConnection.isAuthenticated()) {
					noticeConnection = XmppUtil.login(System.getProperty("selnorio.im.host", "127.0.0.1"),
							Integer.getInteger("selnorio.im.port", 6222), IMManager.IM_DOMAIN, "system", "123456", "api", p -> { });
				}
				Message m = new Message(to, Message.Type.normal);
				m.setProperty("syst", "2");
				noticeConnection.sendPacket(m);
			} catch (Exception e) {
				System.out.println("[api-server] no sync notice to " + to + ": " + e);
			}
		});
	}

	/** A friend_feed entry: {action, finfo: UserDto, dateline} with strictly rising datelines (seconds). */
	private JsonObject friendFeed(String action, Counsellor c) {
		JsonObject finfo = new JsonObject();
		finfo.addProperty("openid", Long.parseLong(c.openid));
		finfo.addProperty("type", 11);
		finfo.addProperty("showname", c.name);
		finfo.addProperty("remarkname", c.name);
		finfo.addProperty("face", "/img/c" + c.openid + ".png");
		lastDateline = Math.max(System.currentTimeMillis() / 1000, lastDateline + 1);
		JsonObject feed = obj("action", action);
		feed.add("finfo", finfo);
		feed.addProperty("dateline", lastDateline);
		return feed;
	}

	// ------------------------------------------------------------------ users

	private String cityKey(String city) {
		for (JsonElement c : cities) {
			if (s(c.getAsJsonObject(), "city_key").equals(city) || s(c.getAsJsonObject(), "city_py").equals(city)) {
				return s(c.getAsJsonObject(), "city_key");
			}
		}
		return s(cities.get(0).getAsJsonObject(), "city_key");
	}

	/** The caller: openid (list calls) or userid (multipart calls, which carry no openid). */
	private User findUser(Req r) {
		if (!r.get("openid").isEmpty()) {
			return users.get(r.get("openid"));
		}
		for (User u : users.values()) {
			if (!r.get("userid").isEmpty() && u.userid.equals(r.get("userid"))) {
				return u;
			}
		}
		return null;
	}

	private User login(Req r) throws Fail {
		require(r.user != null, "请先登录");
		return r.user;
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private JsonObject user(User u) {
		return obj("openid", u.openid, "userid", u.userid, "mobile", u.mobile, "nickname", u.nickname, "realname", u.realname, "gender", u.gender,
				"avatar", u.avatar);
	}

	private String mobile(String phone) throws Fail {
		require(!phone.isEmpty(), "请输入手机号码");
		require(phone.matches("1\\d{10}"), "手机号码格式不正确");
		return phone;
	}

	private String password(String password) throws Fail {
		require(password.length() >= 6 && password.length() <= 16, "密码长度应为6-16位");
		return password;
	}

	private void checkCode(String phone, String code) throws Fail {
		require(!code.isEmpty(), "请输入验证码");
		require(code.equals(codes.get(phone)), "验证码错误");
	}

	// ------------------------------------------------------------------ small helpers

	private static void require(boolean ok, String msg) throws Fail {
		if (!ok) {
			throw new Fail(msg);
		}
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int i(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static double d(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	private static double dbl(Req r, String key) throws Fail {
		try {
			return r.get(key).isEmpty() && key.equals("timeline") ? 0 : Double.parseDouble(r.get(key));
		} catch (NumberFormatException e) {
			throw new Fail("参数" + key + "不正确");
		}
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int n = 0; n < kv.length; n += 2) {
			Object v = kv[n + 1];
			o.add((String) kv[n], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
					: new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys) {
			if (from.has(k)) {
				to.add(k, from.get(k));
			}
		}
	}

	private static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (a != null) {
			a.forEach(e -> list.add(e.getAsJsonObject()));
		}
		return list;
	}

	private static Set<String> strings(JsonArray a) {
		Set<String> set = new LinkedHashSet<String>();
		if (a != null) {
			a.forEach(e -> set.add(e.getAsString()));
		}
		return set;
	}

	private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
		List<T> out = new ArrayList<T>();
		for (T t : list) {
			if (keep.test(t)) {
				out.add(t);
			}
		}
		return out;
	}

	private static <T> int count(List<T> list, Predicate<T> keep) {
		return filter(list, keep).size();
	}

	private static <T> List<T> page(List<T> list, Req r) {
		int size = Math.max(1, Math.min(100, r.num("pagesize", 10))), page = Math.max(1, r.num("page", 1));
		int from = Math.min(list.size(), (page - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	/** "", "0", 不限, 全部 and 全城 select nothing. */
	private static boolean none(String v) {
		return v.isEmpty() || v.equals("0") || v.equals("不限") || v.equals("全部") || v.equals("全城") || v.equals("不限,不限");
	}

	/** A comma list of cond keys matching any; no selection matches all. */
	private static boolean any(String values, Predicate<String> match) {
		if (none(values)) {
			return true;
		}
		for (String v : values.split(",")) {
			if (match.test(v.trim())) {
				return true;
			}
		}
		return false;
	}

	/** "min,max" with 不限 (or nothing) for an open end; null when both ends are open. */
	private static double[] range(String v) throws Fail {
		if (none(v)) {
			return null;
		}
		String[] ends = (v + ",").split(",", -1);
		try {
			double lo = none(ends[0].trim()) && !ends[0].trim().equals("0") ? Double.NEGATIVE_INFINITY : Double.parseDouble(ends[0].trim());
			double hi = none(ends[1].trim()) && !ends[1].trim().equals("0") ? Double.POSITIVE_INFINITY : Double.parseDouble(ends[1].trim());
			return new double[] { Math.min(lo, hi), Math.max(lo, hi) };
		} catch (NumberFormatException e) {
			throw new Fail("范围参数不正确：" + v);
		}
	}

	private static boolean between(double v, double[] range) {
		return range == null || (v >= Math.min(range[0], range[1]) && v <= Math.max(range[0], range[1]));
	}

	private static double distance(Req r, JsonObject p) {
		return meters(Double.parseDouble(r.get("lat")), Double.parseDouble(r.get("lng")), d(p, "lat"), d(p, "lng"));
	}

	private static double dist(JsonObject a, JsonObject b) {
		return meters(d(a, "lat"), d(a, "lng"), d(b, "lat"), d(b, "lng"));
	}

	private static double meters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String distanceText(double m) {
		return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
