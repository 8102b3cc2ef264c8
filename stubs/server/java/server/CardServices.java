package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.SpuuServer.API;

/**
 * Part of the server stand-in: card services: coupons, customer service, points, balance and purchases.
 * data/services.json holds each user's coupons per card (used ones carry usedTime; a coupon whose end date
 * has passed is expired), the customer-service desks per card and the messages sent to them, the purchases
 * with their lines and ratings, and the points and balance entries that are not purchases. A card's points
 * and balance themselves are the wallet's (Cards).
 */
final class CardServices {
	/** Where a rating's voice clip is fetched; one route per clip. */
	private static final String VOICE = "/voice/consumlog";

	static void register(final SpuuServer s) throws Exception {
		s.userRoute(API + "ticket/list", (r, u) -> tickets(s, r, u));
		s.userRoute(API + "customerservice/add", (r, u) -> serviceMessage(s, r, u));
		s.userRoute(API + "consumlog/listIntegral", (r, u) -> log(s, r, u, true));
		s.userRoute(API + "consumlog/listBalance", (r, u) -> log(s, r, u, false));
		purchaseRoute(s, API + "consumlog/detail", (r, p) -> detail(p));
		purchaseRoute(s, API + "consumlog/feedback", (r, p) -> rate(s, r, p));
		purchaseRoute(s, API + "consumlog/feedbackView", (r, p) -> rating(p));
		JSONArray purchases = s.list("services", "purchases");
		for (int i = 0; i < purchases.length(); i++)
			voiceRoute(s, purchases.getJSONObject(i));
	}

	/** type 0: usable coupons; 1: expired ones; 2: used ones. */
	private static Object tickets(SpuuServer s, SpuuServer.Request r, JSONObject user) throws JSONException {
		int type = r.getInt("type", -1);
		if (type < 0 || type > 2)
			return SpuuServer.fail("没有这类优惠券");
		String today = SpuuServer.now("yyyy-MM-dd");
		JSONArray coupons = s.list("services", "coupons");
		JSONArray data = new JSONArray();
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject c = coupons.getJSONObject(i);
			if (c.getInt("userId") != user.getInt("id") || c.getInt("cardId") != r.getInt("cid", 0))
				continue;
			boolean used = c.getString("usedTime").length() > 0;
			boolean pass = c.getString("end").compareTo(today) < 0;
			if (type == 0 ? used || pass : type == 1 ? used || !pass : !used)
				continue;
			JSONObject o = new JSONObject();
			for (String k : new String[] { "id", "type", "title", "detail", "logo", "imgHD", "imgCode", "companyName",
					"content" })
				o.put(k, c.get(k));
			o.put("timeS", c.getString("stores") + " " + c.getString("start") + "至" + c.getString("end"));
			o.put("used", used ? 1 : 0).put("pass", pass ? 1 : 0);
			data.put(o);
		}
		return SpuuServer.ok(data);
	}

	/** A message (text and/or voice clip) to a card's customer service, kept with the desk's answer. */
	private static Object serviceMessage(SpuuServer s, SpuuServer.Request r, JSONObject user) throws JSONException {
		int cid = r.getInt("cid", 0);
		JSONObject desk = SpuuServer.find(s.list("services", "serviceDesks"), "cardId", cid);
		if (desk == null)
			return SpuuServer.fail("该品牌暂未开通在线客服");
		String text = r.get("text").trim();
		String voice = r.get("record");
		if (text.isEmpty() && voice.isEmpty())
			return SpuuServer.fail("请输入留言内容或录一段语音");
		if (!voice.isEmpty() && clip(voice) == null)
			return SpuuServer.fail("语音格式不对");
		JSONArray messages = s.list("services", "serviceMessages");
		messages.put(new JSONObject().put("id", SpuuServer.nextId(messages)).put("userId", user.getInt("id")).put("cardId", cid)
				.put("time", SpuuServer.now("yyyy-MM-dd HH:mm:ss")).put("text", text).put("voice", voice)
				.put("answer", desk.getString("answer")));
		return SpuuServer.ok(new JSONArray()).put("message", "提交成功").put("mobileMessage", desk.getString("answer"));
	}

	/**
	 * One card's points (or balance) entries, newest first: the purchases and the other entries. A refresh
	 * sends startTime (entries after it), "more" sends endTime (entries before it); limit caps the page.
	 * totalNum is the card's points (or balance) in the wallet.
	 */
	private static Object log(SpuuServer s, SpuuServer.Request r, JSONObject user, boolean points)
			throws JSONException {
		int uid = user.getInt("id");
		int cid = r.getInt("cid", 0);
		JSONObject held = Cards.held(s, uid, cid);
		if (held == null)
			return SpuuServer.fail("您还没有这张卡");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray purchases = s.list("services", "purchases");
		for (int i = 0; i < purchases.length(); i++) {
			JSONObject p = purchases.getJSONObject(i);
			double amount = points ? p.getInt("integral") : p.getDouble("balancePayment");
			if (p.getInt("userId") == uid && p.getInt("cardId") == cid && amount > 0)
				rows.add(row(p.getInt("id"), p.getString("time"), p.getString("store"), points ? 1 : -1, amount, points)
						.put("feedback", p.has("rating") ? 1 : 0));
		}
		JSONArray others = s.list("services", points ? "pointsLogs" : "balanceLogs");
		for (int i = 0; i < others.length(); i++) {
			JSONObject o = others.getJSONObject(i);
			if (o.getInt("userId") == uid && o.getInt("cardId") == cid)
				rows.add(row(0, o.getString("time"), o.getString("type"), 1, o.getDouble("num"), points).put("feedback", 0));
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("time").compareTo(a.optString("time"));
			}
		});
		String start = r.get("startTime"), end = r.get("endTime");
		int limit = r.getInt("limit", rows.size());
		JSONArray data = new JSONArray();
		for (JSONObject o : rows)
			if (data.length() < limit && (start.isEmpty() || o.getString("time").compareTo(start) > 0)
					&& (end.isEmpty() || o.getString("time").compareTo(end) < 0))
				data.put(o);
		return SpuuServer.ok(data).put("totalNum", points ? String.valueOf(held.getInt("integral")) : held.getString("restMoney"));
	}

	/** An entry: sign 1 adds, 0 takes away; the amount is shown without its sign. */
	private static JSONObject row(int id, String time, String type, int direction, double amount, boolean points)
			throws JSONException {
		double signed = direction * amount;
		String num = points ? String.valueOf((long) Math.abs(signed)) : String.format(Locale.US, "%.2f", Math.abs(signed));
		return new JSONObject().put("id", id).put("time", time).put("type", type).put("num", num)
				.put("sign", signed > 0 ? 1 : 0);
	}

	/** A route for one of the user's purchases (consumLogId); the handler gets the purchase in the user's place. */
	private static void purchaseRoute(SpuuServer s, String path, SpuuServer.UserApi api) {
		s.userRoute(path, (r, user) -> {
			JSONObject p = SpuuServer.find(s.list("services", "purchases"), "id", r.getInt("consumLogId", 0));
			if (p == null || p.getInt("userId") != user.getInt("id"))
				return SpuuServer.fail("没有找到这笔消费");
			return api.handle(r, p);
		});
	}

	/** One purchase: its lines (as strings) and its payments. */
	private static Object detail(JSONObject p) throws JSONException {
		JSONArray lines = p.getJSONArray("lines");
		JSONArray data = new JSONArray();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject l = lines.getJSONObject(i);
			data.put(new JSONObject().put("name", l.getString("name")).put("integral", String.valueOf(l.getInt("integral")))
					.put("balance", String.format(Locale.US, "%.2f", l.getDouble("balance")))
					.put("count", String.valueOf(l.getInt("count"))));
		}
		JSONObject reply = SpuuServer.ok(data);
		for (String k : new String[] { "actualPayment", "couponPayment", "balancePayment", "totalPayment" })
			reply.put(k, p.getDouble(k));
		return reply.put("integral", p.getInt("integral")).put("time", p.getString("time"));
	}

	/** Rates a purchase once: level 10..100 (half stars times 10), text, and an optional voice clip. */
	private static Object rate(SpuuServer s, SpuuServer.Request r, JSONObject p) throws Exception {
		if (p.has("rating"))
			return SpuuServer.fail("这笔消费已经评价过了");
		int level = r.getInt("level", 0);
		if (level < 10 || level > 100 || level % 10 != 0)
			return SpuuServer.fail("请先为这次消费打星");
		String voice = r.get("record");
		if (!voice.isEmpty() && clip(voice) == null)
			return SpuuServer.fail("语音格式不对");
		p.put("rating", new JSONObject().put("level", level).put("text", r.get("text").trim()).put("voice", voice)
				.put("time", SpuuServer.now("yyyy-MM-dd HH:mm:ss")));
		voiceRoute(s, p);
		return SpuuServer.ok(new JSONArray()).put("message", "评价成功").put("mobileMessage", "评价成功");
	}

	/** My rating of a purchase; record is the voice clip's address, or "" when it has none. */
	private static Object rating(JSONObject p) throws JSONException {
		JSONObject rating = p.optJSONObject("rating");
		if (rating == null)
			return SpuuServer.fail("这笔消费还没有评价");
		String record = rating.getString("voice").isEmpty() ? "" : "http://api.spuu.cn" + VOICE + p.getInt("id") + ".amr";
		return SpuuServer.ok(new JSONObject().put("level", String.valueOf(rating.getInt("level"))).put("record", record)
				.put("text", rating.getString("text")));
	}

	/** Serves a rated purchase's voice clip (kept as Base64, as the app sends it). */
	private static void voiceRoute(SpuuServer s, JSONObject purchase) throws JSONException, IOException {
		JSONObject rating = purchase.optJSONObject("rating");
		if (rating == null || rating.getString("voice").isEmpty())
			return;
		s.serveUpload(VOICE + purchase.getInt("id") + ".amr", ".amr", clip(rating.getString("voice")));
	}

	/** The clip's bytes, or null when the Base64 is broken or holds no AMR audio. */
	private static byte[] clip(String base64) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(base64);
			return new String(b, 0, Math.min(6, b.length), "ISO-8859-1").equals("#!AMR\n") ? b : null;
		} catch (Exception e) {
			return null;
		}
	}
}
