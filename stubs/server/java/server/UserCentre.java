package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: the user centre. The scan log is the history seeded in
 * data/usercentre.json followed by the scans of this run, which Scan keeps in data/scan.json's "log";
 * the comment states come from the comments in data/scan.json. data/usercentre.json also holds the
 * points log per card, the suggestions and the client's latest version with its package. The profile
 * and business card, and the password, are kept in the user's record of data/users.json.
 */
final class UserCentre {
	/** Rows a list page carries (the app pages by startTime / endTime). */
	private static final int PAGE = 10;

	static void register(final SpuuServer s) throws JSONException {
		// the user's cards with their points and balance; total is how many
		s.userRoute("/api/uu/1.1/card/balance", (r, u) -> {
			JSONArray data = Cards.views(s, Cards.wallet(s, u.getInt("id")));
			return SpuuServer.ok(data).put("total", data.length());
		});
		s.userRoute("/api/uu/1.1/scanlog/myList", (r, u) -> scanList(s, r, u));
		s.userRoute("/api/uu/1.1/scanlog/byMobile", (r, u) -> scanResult(s, r, u));
		s.route("/api/uu/1.1/scanlog/view", r -> {
			JSONObject rec = SpuuServer.find(allScans(s), "id", r.getInt("id", 0));
			if (rec == null)
				return SpuuServer.page("扫码详情", "<p>没有这条扫码记录</p>");
			JSONObject b = Cards.brand(s, rec.getInt("brandId"));
			return SpuuServer.page(b.getString("brandName"), "<p>" + b.getString("summary") + "</p><p>优码 "
					+ rec.getString("code") + "，验证于 " + rec.getString("createTime") + "</p>");
		});
		s.userRoute("/api/uu/1.1/code/myList", (r, u) -> codeList(s, r, u));
		s.userRoute("/api/uu/1.1/integrallog/list", (r, u) -> integralLog(s, r, u));
		s.userRoute("/api/uu/1.1/user/update", (r, u) -> update(s, r, u));
		s.userRoute("/api/uu/1.1/user/pwdEdit", (r, u) -> passwordEdit(r, u));
		s.userRoute("/api/uu/1.1/suggestion/add", (r, u) -> {
			String content = r.get("content").trim();
			if (content.isEmpty())
				return SpuuServer.fail("请输入您的宝贵意见");
			if (content.length() >= 500)
				return SpuuServer.fail("抱歉，字数限制为500字！");
			s.list("usercentre", "suggestions").put(new JSONObject().put("userId", u.getInt("id"))
					.put("content", content).put("createTime", SpuuServer.now("yyyy-MM-dd HH:mm:ss")));
			return SpuuServer.ok(new JSONArray()).put("message", "提交成功");
		});
		final JSONObject version = s.data.get("usercentre").getJSONObject("version");
		final String apk = version.getString("apk"), download = "/download/" + new File(apk).getName();
		s.route("/api/version/isClientUpdated.do", r -> {
			String latest = version.getString("latest");
			boolean current = compare(r.get("version"), latest) >= 0;
			return new JSONObject().put("success", 1).put("message", "").put("isNew", current ? 1 : 0)
					.put("version", latest).put("urlDownload", "http://api.spuu.cn" + download);
		});
		s.route(download, r -> s.file(apk));
	}

	/** The user's scans, newest first, a page at a time; total counts them all. */
	private static Object scanList(SpuuServer s, SpuuServer.Request r, JSONObject u) throws JSONException {
		List<JSONObject> all = mine(allScans(s), u.getInt("id"), -1);
		JSONArray data = new JSONArray();
		for (JSONObject rec : page(all, r)) {
			JSONObject b = Cards.brand(s, rec.getInt("brandId"));
			data.put(new JSONObject().put("id", rec.getInt("id")).put("code", rec.getString("code"))
					.put("brand", new JSONObject().put("brandId", b.getInt("brandId")).put("brandName", b.getString("brandName")))
					.put("createTime", rec.getString("createTime")));
		}
		return SpuuServer.ok(data).put("total", all.size());
	}

	/** One of the user's scans as the scan reply carries it (json: the verification result; html: a page). */
	private static Object scanResult(SpuuServer s, SpuuServer.Request r, JSONObject u) throws JSONException {
		JSONArray log = allScans(s);
		JSONObject rec = SpuuServer.find(log, "id", r.getInt("id", 0));
		if (rec == null || rec.getInt("userId") != u.getInt("id"))
			return SpuuServer.fail("没有这条扫码记录");
		// how many times the code had been verified by then, and when first
		int times = 0;
		String first = rec.getString("createTime");
		for (int i = 0; i < log.length(); i++) {
			JSONObject o = log.getJSONObject(i);
			if (o.getString("code").equals(rec.getString("code")) && o.getString("createTime").compareTo(rec.getString("createTime")) <= 0) {
				times++;
				if (o.getString("createTime").compareTo(first) < 0)
					first = o.getString("createTime");
			}
		}
		JSONObject b = Cards.brand(s, rec.getInt("brandId"));
		JSONObject reply = SpuuServer.ok(new JSONArray()).put("type", rec.getString("type"))
				.put("displayType", rec.getString("displayType")).put("integral", rec.getInt("integral"))
				.put("times", times).put("mzsm", rec.optString("mzsm", "::该商品已于" + first + "验证"))
				.put("brand", Scan.brandView(b)).put("questionS", Scan.questions(s, b.getInt("brandId"), u));
		if ("html".equals(rec.getString("displayType")))
			reply.put("url", rec.getString("url"));
		return reply;
	}

	/** The codes the user scanned (latest scan first), each with its brand and how often the user commented the code. */
	private static Object codeList(SpuuServer s, SpuuServer.Request r, JSONObject u) throws JSONException {
		Map<String, JSONObject> byCode = new LinkedHashMap<String, JSONObject>();
		for (JSONObject rec : mine(allScans(s), u.getInt("id"), -1))
			if (!byCode.containsKey(rec.getString("code")))
				byCode.put(rec.getString("code"), rec);
		JSONArray comments = s.list("scan", "comments");
		JSONArray data = new JSONArray();
		for (JSONObject rec : byCode.values()) {
			String time = rec.getString("createTime");
			if (!r.get("startTime").isEmpty() && time.compareTo(r.get("startTime")) <= 0
					|| !r.get("endTime").isEmpty() && time.compareTo(r.get("endTime")) >= 0)
				continue;
			JSONObject b = Cards.brand(s, rec.getInt("brandId"));
			int commented = 0;
			for (int i = 0; i < comments.length(); i++)
				if (comments.getJSONObject(i).getInt("userId") == u.getInt("id")
						&& comments.getJSONObject(i).optString("code").equals(rec.getString("code")))
					commented++;
			data.put(new JSONObject().put("code", rec.getString("code")).put("scanTime", time)
					.put("brandId", b.getInt("brandId")).put("brandName", b.getString("brandName"))
					.put("summary", b.getString("summary")).put("pic", b.getString("pic")).put("commented", commented));
		}
		return SpuuServer.ok(data);
	}

	/** The user's points log, of one card (cardId) or of all, newest first, a page at a time. */
	private static Object integralLog(SpuuServer s, SpuuServer.Request r, JSONObject u) throws JSONException {
		JSONArray entries = new JSONArray(s.list("usercentre", "integrallog").toString());
		JSONArray scans = s.list("scan", "log");
		for (int i = 0; i < scans.length(); i++) {
			JSONObject e = scans.getJSONObject(i);
			if (e.optInt("integral") != 0)
				entries.put(new JSONObject().put("id", 1001 + i).put("userId", e.getInt("userId")).put("brandId", e.getInt("brandId"))
						.put("cardId", Cards.brand(s, e.getInt("brandId")).getInt("cardId")).put("integral", e.getInt("integral"))
						.put("actionType", "scan").put("createTime", e.getString("createTime")));
		}
		List<JSONObject> all = mine(entries, u.getInt("id"), r.getInt("cardId", -1));
		JSONArray data = new JSONArray();
		for (JSONObject e : page(all, r)) {
			String name = e.has("brandId") ? Cards.brand(s, e.getInt("brandId")).getString("brandName")
					: Cards.card(s, e.getInt("cardId")).getString("title");
			data.put(new JSONObject().put("id", e.getInt("id")).put("brand", new JSONObject().put("brandName", name))
					.put("integral", e.getInt("integral")).put("actionType", e.getString("actionType"))
					.put("createTime", e.getString("createTime")));
		}
		return SpuuServer.ok(data).put("total", all.size());
	}

	/** Saves the business card into the user's record; a sent photo becomes the user's picture. */
	private static Object update(SpuuServer s, SpuuServer.Request r, JSONObject u) throws Exception {
		String image = r.get("image");
		if (!image.isEmpty()) {
			byte[] bytes = Base64.getMimeDecoder().decode(image);
			boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
			boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
			if (!jpeg && !png)
				return SpuuServer.fail("头像图片无法识别");
			JSONArray avatars = s.list("usercentre", "avatars");
			String ext = jpeg ? ".jpg" : ".png";
			String path = s.serveUpload("/img/avatar_" + u.getInt("id") + "_" + (avatars.length() + 1) + ext, ext, bytes);
			avatars.put(new JSONObject().put("userId", u.getInt("id")).put("path", path));
			u.put("pic", "http://api.spuu.cn" + path);
		}
		for (String k : new String[] { "sex", "trueName", "birthday", "nickName", "company", "tel", "address", "email", "QQ" })
			if (r.params.containsKey(k))
				u.put(k, r.get(k));
		return SpuuServer.ok(Users.view(u)).put("sid", r.get("sid")).put("message", "保存成功");
	}

	/** Changes the password kept in the user's record, when the old one is right. */
	private static Object passwordEdit(SpuuServer.Request r, JSONObject u) throws JSONException {
		if (!u.getString("password").equals(r.get("pwd")))
			return SpuuServer.fail("原密码不正确");
		String password = r.get("pwdNew");
		if (password.length() < 6)
			return SpuuServer.fail("新密码不能少于6位");
		if (!password.equals(r.get("pwdNewChk")))
			return SpuuServer.fail("两次输入的新密码不一致");
		u.put("password", password);
		return SpuuServer.ok(new JSONArray()).put("message", "密码修改成功");
	}

	/**
	 * Every scan: the seeded history, then this run's scans from Scan's log (ids from 1001), each with its
	 * type, display type (and page), the points it earned and, for a scan of this run, its code's notice.
	 */
	private static JSONArray allScans(SpuuServer s) throws JSONException {
		JSONArray all = new JSONArray();
		JSONArray seeded = s.list("usercentre", "scanlog");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject o = new JSONObject(seeded.getJSONObject(i).toString()).put("type", "product");
			all.put(o.put("url", "http://api.spuu.cn/api/uu/1.1/scanlog/view?id=" + o.getInt("id")));
		}
		JSONArray log = s.list("scan", "log");
		for (int i = 0; i < log.length(); i++) {
			JSONObject e = log.getJSONObject(i);
			JSONObject c = SpuuServer.find(s.list("scan", "codes"), "code", e.getString("code"));
			all.put(new JSONObject().put("id", 1001 + i).put("userId", e.getInt("userId")).put("code", e.getString("code"))
					.put("brandId", e.getInt("brandId")).put("createTime", e.getString("createTime"))
					.put("integral", e.optInt("integral")).put("type", c.getString("type")).put("mzsm", c.getString("mzsm"))
					.put("displayType", c.getString("displayType"))
					.put("url", Scan.pageUrl(e.getString("code"))));
		}
		return all;
	}

	/** The user's entries of a list (of one card when cardId >= 0), newest first. */
	private static List<JSONObject> mine(JSONArray list, int userId, int cardId) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			if (o.getInt("userId") == userId && (cardId < 0 || o.optInt("cardId") == cardId))
				out.add(o);
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = b.optString("createTime").compareTo(a.optString("createTime"));
				return c != 0 ? c : b.optInt("id") - a.optInt("id");
			}
		});
		return out;
	}

	/** A page of a newest-first list: entries after startTime (pull down) or before endTime (more), at most PAGE. */
	private static List<JSONObject> page(List<JSONObject> all, SpuuServer.Request r) throws JSONException {
		String start = r.get("startTime"), end = r.get("endTime");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : all) {
			String t = o.getString("createTime");
			if ((start.isEmpty() || t.compareTo(start) > 0) && (end.isEmpty() || t.compareTo(end) < 0) && out.size() < PAGE)
				out.add(o);
		}
		return out;
	}

	/** Compares dotted versions number by number (1.9.30 < 1.9.31 < 1.10). */
	static int compare(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}
}
