package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the server stand-in: scanning: code checks, scan results, questionnaires, comments, ads.
 * data/scan.json: "codes" (product codes: brand, points, how often verified, display type, optional ad
 * package), "questions" (each brand's questionnaire) and "answers", "comments" (per brand, with the
 * code and user they were written on) and "log" (who scanned which code when, and the points earned).
 * A code verifies as genuine the first time and as already verified after; the first verification
 * credits its points to the user's card of the brand. Continuous scanning checks the collection's
 * codes (Collection.scanView). A user's U-code (Users.code) answers with the user's business card page.
 */
final class Scan {
	static void register(final SpuuServer s) throws JSONException {
		s.route("/api/uu/1.1/scan/byMobile", r -> scan(s, r));
		// continuous scanning: each code is checked against the collection (data/collection.json)
		s.userRoute("/api/uu/1.1/collection/scan", (r, u) -> SpuuServer.ok(Collection.scanView(s, u, r.get("code"))));
		s.route("/api/uu/1.1/scan/page", r -> {
			JSONObject c = SpuuServer.find(s.list("scan", "codes"), "code", r.get("code"));
			JSONObject owner = Users.byCode(s, r.get("code"));
			if (c == null && owner != null)
				return businessCard(owner);
			if (c == null)
				return SpuuServer.page("扫描结果", "<p>未查询到该码的信息。</p>");
			JSONObject b = Cards.brand(s, c.getInt("brandId"));
			return SpuuServer.page("扫描结果", "<p>您查询的" + b.getString("brandName") + "为正品，已验证 "
					+ c.getInt("times") + " 次。</p><p>" + b.getString("summary") + "</p>");
		});
		s.route("/api/uu/1.1/brand/summary", r -> {
			JSONObject b = Cards.brand(s, r.getInt("id", 0));
			if (b == null)
				return SpuuServer.page("品牌介绍", "<p>没有这个品牌。</p>");
			return SpuuServer.page(b.getString("brandName"), "<img src=\"" + b.getString("pic") + "\"><p>"
					+ b.getString("summary") + "</p>");
		});
		s.userRoute("/api/uu/1.1/questionlog/add", (r, u) -> answer(s, r, u));
		s.route("/api/uu/1.1/comment/list", r -> comments(s, "brandId", r.getInt("brandId", 0), null));
		s.userRoute("/api/uu/1.1/comment/myList", (r, u) -> comments(s, "code", plain(r.get("code")), u.getInt("id")));
		s.userRoute("/api/uu/1.1/comment/add", (r, u) -> {
			if (r.get("content").trim().isEmpty())
				return SpuuServer.fail("请填写评论内容");
			JSONArray all = s.list("scan", "comments");
			all.put(new JSONObject().put("id", SpuuServer.nextId(all)).put("brandId", r.getInt("brandId", 0))
					.put("userId", u.getInt("id")).put("code", plain(r.get("code")))
					.put("level", Math.max(0, Math.min(100, r.getInt("level", 0)))).put("content", r.get("content"))
					.put("author", r.get("title")).put("createTime", SpuuServer.now("yyyy-MM-dd HH:mm:ss")));
			return SpuuServer.ok(new JSONArray()).put("message", "评论成功");
		});
		// the ad packages that codes name are files in the data folder
		JSONArray codes = s.list("scan", "codes");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject ad = codes.getJSONObject(i).optJSONObject("ad");
			if (ad != null) {
				final String path = ad.getString("zip").replaceFirst("^https?://[^/]+", "");
				s.route(path, r -> s.file(path.substring(1)));
			}
		}
	}

	/** The code as scanned: "q:" before a QR code's last segment, or the whole QR text. */
	static String plain(String code) {
		if (code.startsWith("q:"))
			code = code.substring(2);
		return code.substring(code.lastIndexOf('/') + 1).trim();
	}

	/** Verifies a product code: its brand, points earned, how often verified, questionnaire and ad. */
	private static Object scan(SpuuServer s, SpuuServer.Request r) throws JSONException {
		String code = plain(r.get("code"));
		JSONObject c = SpuuServer.find(s.list("scan", "codes"), "code", code);
		if (c == null && Users.byCode(s, code) != null) // a user's U-code: the page of the business card
			return SpuuServer.ok(new JSONArray()).put("type", "businessCard").put("displayType", "html").put("url", pageUrl(code));
		if (c == null)
			return SpuuServer.fail("未查询到该码的信息，请谨防假冒！");
		JSONObject u = r.user();
		JSONObject b = Cards.brand(s, c.getInt("brandId"));
		int times = c.getInt("times") + 1;
		c.put("times", times);
		int integral = 0;
		if (times == 1) {
			if (u == null) {
				integral = c.getInt("integral"); // shown to a guest as points to claim by logging in
			} else {
				JSONObject held = Cards.held(s, u.getInt("id"), b.getInt("cardId"));
				if (held != null) {
					integral = c.getInt("integral");
					held.put("integral", held.getInt("integral") + integral);
				}
			}
		}
		if (u != null)
			s.list("scan", "log").put(new JSONObject().put("userId", u.getInt("id")).put("code", code)
					.put("brandId", b.getInt("brandId")).put("integral", integral)
					.put("createTime", SpuuServer.now("yyyy-MM-dd HH:mm:ss")));
		JSONObject reply = SpuuServer.ok(new JSONArray()).put("type", c.getString("type"))
				.put("displayType", c.getString("displayType")).put("integral", integral).put("times", times)
				.put("mzsm", c.getString("mzsm"))
				.put("brand", brandView(b)).put("questionS", questions(s, b.getInt("brandId"), u));
		if ("html".equals(c.getString("displayType")))
			reply.put("url", pageUrl(code));
		if (c.has("ad"))
			reply.put("ad", c.getJSONObject("ad"));
		return reply;
	}

	/**
	 * A user's business card as a page; its script's addContactForAll(), which the app's 保存名片 runs,
	 * hands the card's fields to the app (ContactSaveActivity reads them).
	 */
	private static SpuuServer.Page businessCard(JSONObject u) throws JSONException {
		JSONObject card = new JSONObject().put("name", u.optString("trueName")).put("position", "")
				.put("company", u.optString("company")).put("tel", "").put("mobile", u.optString("tel")).put("fax", "")
				.put("email", u.optString("email")).put("url", "").put("address", u.optString("address"))
				.put("postalcode", "");
		return SpuuServer.page("名片", "<p>" + card.getString("name") + "</p><p>" + card.getString("company") + "</p><p>"
				+ card.getString("mobile") + "</p><p>" + card.getString("email") + "</p><p>" + card.getString("address")
				+ "</p><script>var card = " + card + ";\nfunction addContactForAll() { android.addContact(JSON.stringify(card)); }</script>");
	}

	/** The brand as the scan reply carries it. */
	static JSONObject brandView(JSONObject b) throws JSONException {
		return new JSONObject().put("brandId", b.getInt("brandId")).put("brandName", b.getString("brandName"))
				.put("summary", b.getString("summary")).put("pic", b.getString("pic"))
				.put("createTime", b.getString("createTime"));
	}

	/** The address of a code's scan page (the reply's url when the code is shown as html). */
	static String pageUrl(String code) {
		return "http://api.scanapp.example/api/uu/1.1/scan/page?code=" + code;
	}

	/** The brand's questionnaire; the option that the user chose is marked selected. */
	static JSONArray questions(SpuuServer s, int brandId, JSONObject u) throws JSONException {
		JSONArray all = s.list("scan", "questions");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject q = all.getJSONObject(i);
			if (q.getInt("brandId") != brandId)
				continue;
			JSONObject mine = u == null ? null : answerOf(s, u.getInt("id"), q.getInt("id"));
			JSONArray options = new JSONArray();
			JSONArray os = q.getJSONArray("options");
			for (int j = 0; j < os.length(); j++) {
				JSONObject o = os.getJSONObject(j);
				boolean chosen = mine != null && mine.getInt("optionId") == o.getInt("id");
				options.put(new JSONObject().put("id", o.getInt("id")).put("content", o.getString("content"))
						.put("selected", chosen ? 1 : 0));
			}
			out.put(new JSONObject().put("id", q.getInt("id")).put("content", q.getString("content")).put("optionS", options));
		}
		return out;
	}

	private static JSONObject answerOf(SpuuServer s, int userId, int questionId) throws JSONException {
		JSONArray answers = s.list("scan", "answers");
		for (int i = 0; i < answers.length(); i++) {
			JSONObject a = answers.getJSONObject(i);
			if (a.getInt("userId") == userId && a.getInt("questionId") == questionId)
				return a;
		}
		return null;
	}

	/** One answer of the brand's questionnaire: once per user and question. */
	private static Object answer(SpuuServer s, SpuuServer.Request r, JSONObject u) throws JSONException {
		JSONObject q = SpuuServer.find(s.list("scan", "questions"), "id", r.getInt("questionId", 0));
		if (q == null || q.getInt("brandId") != r.getInt("brandId", 0)
				|| SpuuServer.find(q.getJSONArray("options"), "id", r.getInt("optionId", 0)) == null)
			return SpuuServer.fail("没有这个问题或选项");
		if (answerOf(s, u.getInt("id"), q.getInt("id")) != null)
			return SpuuServer.fail("您已回答过这个问题");
		s.list("scan", "answers").put(new JSONObject().put("userId", u.getInt("id")).put("questionId", q.getInt("id"))
				.put("optionId", r.getInt("optionId", 0)));
		return SpuuServer.ok(new JSONArray()).put("message", "感谢您的回答");
	}

	/** Comments whose field equals the value (of one user when userId is given), newest first. */
	private static Object comments(SpuuServer s, String field, Object value, Integer userId) throws JSONException {
		JSONArray all = s.list("scan", "comments");
		JSONArray out = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject c = all.getJSONObject(i);
			if (!String.valueOf(value).equals(String.valueOf(c.get(field))) || userId != null && c.getInt("userId") != userId)
				continue;
			out.put(new JSONObject().put("id", c.getInt("id")).put("level", c.getInt("level"))
					.put("content", c.getString("content")).put("author", c.getString("author"))
					.put("createTime", c.getString("createTime")));
		}
		return SpuuServer.ok(out);
	}
}
