package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import static server.SpuuServer.API;

/**
 * Part of the server stand-in: gifts, prizes, the lottery, surveys and stores, kept in
 * data/gifts.json. Gifts belong to a card, cost points and have a stock; an exchange takes the points
 * from the card in the user's wallet (data/cards.json, through Cards) and makes a pending order per gift,
 * which can be cancelled from the prize's page (points and stock go back). A lottery gives free draws
 * per day, then draws cost points; a win takes a gift from stock as a pending order. A survey gives its
 * points once. Stores have positions, phones and photos.
 */
final class Gifts {
	private static final int PAGE_SIZE = 10;
	/** The times that orders and answers carry, and the day that counts the free draws. */
	private static final String TIME = "yyyy-MM-dd HH:mm", DAY = "yyyy-MM-dd";
	/** The draws' luck: the same sequence after every reset. */
	private static Random luck;

	static void register(final SpuuServer s) {
		luck = new Random(1);
		s.userRoute(API + "gift/listByCard", (r, u) -> giftList(s, r));
		s.userRoute(API + "gift/exchange", (r, u) -> exchange(s, r, u));
		s.route(API + "gift/html", r -> giftPage(s, r));
		s.route(API + "gift/cancel", r -> cancel(s, r));
		s.userRoute(API + "gift/myList", (r, u) -> prizes(s, r, u, "pending"));
		s.userRoute(API + "gift/logList", (r, u) -> prizes(s, r, u, "received"));
		s.userRoute(API + "luckdraw/listByCard", (r, u) -> lottery(s, r, u));
		s.userRoute(API + "luckdraw/result", (r, u) -> draw(s, r, u));
		s.route(API + "luckdraw/html", r -> {
			JSONObject ld = SpuuServer.find(s.list("gifts", "luckdraws"), "id", r.get("id"));
			if (ld == null)
				return SpuuServer.page("奖品详情", "<p>没有这个奖品。</p>");
			JSONObject g = gift(s, ld.getInt("giftId"));
			return SpuuServer.page(ld.getString("name") + "：" + g.getString("title"), "<img src=\""
					+ g.getString("logo") + "\"><p>" + g.getString("summary") + "</p><p>剩余" + g.getInt("rest") + "份</p>");
		});
		s.userRoute(API + "question/list", (r, u) -> papers(s, r, u));
		s.userRoute(API + "question/submit", (r, u) -> answer(s, r, u));
		s.route(API + "store/listNearBy", r -> {
			int cardId = r.getInt("cardId", 0);
			// 首页的品牌入口送来的是品牌号
			if (Cards.card(s, cardId) == null && Cards.brand(s, cardId) != null)
				cardId = Cards.brand(s, cardId).getInt("cardId");
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray stores = s.list("gifts", "stores");
			for (int i = 0; i < stores.length(); i++)
				if (stores.getJSONObject(i).getInt("cardId") == cardId)
					found.add(stores.getJSONObject(i));
			return stores(found, r);
		});
		s.route(API + "store/listByGift", r -> {
			// 兑换的礼品送礼品号，摇奖的奖品送摇奖项的号
			JSONObject g = gift(s, r.getInt("giftId", 0));
			JSONObject ld = SpuuServer.find(s.list("gifts", "luckdraws"), "id", r.getInt("giftId", 0));
			if (g == null && ld != null)
				g = gift(s, ld.getInt("giftId"));
			if (g == null)
				return SpuuServer.fail("没有这个奖品");
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray ids = g.getJSONArray("stores");
			for (int i = 0; i < ids.length(); i++)
				found.add(SpuuServer.find(s.list("gifts", "stores"), "id", ids.getInt(i)));
			return stores(found, r);
		});
		s.route(API + "store/detail", r -> {
			JSONObject st = SpuuServer.find(s.list("gifts", "stores"), "id", r.get("storeId"));
			if (st == null)
				return SpuuServer.fail("没有这家门店");
			return SpuuServer.ok(new JSONObject().put("name", st.getString("storeName"))
					.put("address", st.getString("address")).put("logo", st.getString("logo"))
					.put("tel", st.getString("phone")).put("summary", st.getString("summary"))
					.put("photos", st.getJSONArray("photos")));
		});
	}

	static JSONObject gift(SpuuServer s, int id) throws JSONException {
		return SpuuServer.find(s.list("gifts", "gifts"), "id", id);
	}

	/** A gift as the lists carry it (UGiftManager, ShackManager). */
	private static JSONObject giftView(JSONObject g) throws JSONException {
		return new JSONObject().put("id", g.getInt("id")).put("title", g.getString("title"))
				.put("integral", g.getInt("integral")).put("rest", g.getInt("rest")).put("logo", g.getString("logo"))
				.put("summary", g.getString("summary"));
	}

	// ---------------- gifts ----------------

	private static Object giftList(SpuuServer s, SpuuServer.Request r) throws JSONException {
		int cardId = r.getInt("cardId", 0);
		String keyword = r.get("keyword").trim();
		int page = r.getInt("page", 1);
		JSONArray gifts = s.list("gifts", "gifts");
		JSONArray found = new JSONArray();
		int skip = (page - 1) * PAGE_SIZE;
		for (int i = 0; i < gifts.length() && found.length() < PAGE_SIZE; i++) {
			JSONObject g = gifts.getJSONObject(i);
			if (g.getInt("cardId") != cardId || !g.getString("title").contains(keyword))
				continue;
			if (skip-- > 0)
				continue;
			found.put(giftView(g));
		}
		return SpuuServer.ok(found);
	}

	/** cardId, id_num = "12_1,7_2" (gift id and count): all or nothing. */
	private static Object exchange(SpuuServer s, SpuuServer.Request r, JSONObject user) throws JSONException {
		int cardId = r.getInt("cardId", 0);
		JSONObject held = Cards.held(s, user.getInt("id"), cardId);
		if (held == null)
			return SpuuServer.fail("您还没有这张卡");
		List<JSONObject> gifts = new ArrayList<JSONObject>();
		List<Integer> nums = new ArrayList<Integer>();
		int total = 0;
		for (String item : r.get("id_num").split(",")) {
			String[] p = item.split("_");
			JSONObject g = null;
			int num = 0;
			try {
				g = gift(s, Integer.parseInt(p[0].trim()));
				num = Integer.parseInt(p[1].trim());
			} catch (RuntimeException e) {
				// 格式不对的项按没有这个礼品处理
			}
			if (g == null || g.getInt("cardId") != cardId || num < 1)
				return SpuuServer.fail("请选择这张卡的礼品");
			if (g.getInt("rest") < num)
				return SpuuServer.fail(g.getString("title") + "已兑完");
			gifts.add(g);
			nums.add(num);
			total += g.getInt("integral") * num;
		}
		if (total > held.getInt("integral"))
			return SpuuServer.fail("积分不足，兑换需要" + total + "积分");
		held.put("integral", held.getInt("integral") - total);
		JSONArray orders = s.list("gifts", "orders");
		JSONArray data = new JSONArray();
		for (int i = 0; i < gifts.size(); i++) {
			JSONObject g = gifts.get(i);
			g.put("rest", g.getInt("rest") - nums.get(i));
			JSONObject o = new JSONObject().put("id", SpuuServer.nextId(orders)).put("userId", user.getInt("id"))
					.put("cardId", cardId).put("giftId", g.getInt("id")).put("type", "兑").put("num", nums.get(i))
					.put("integral", g.getInt("integral") * nums.get(i)).put("status", "pending").put("time", SpuuServer.now(TIME));
			orders.put(o);
			data.put(new JSONObject().put("id", o.getInt("id")).put("gift", giftView(g))
					.put("card", new JSONObject().put("id", cardId).put("integral", held.getInt("integral"))));
		}
		return SpuuServer.ok(data);
	}

	/** A pending exchange goes back: the points to the card, the gifts to the stock. */
	private static Object cancel(SpuuServer s, SpuuServer.Request r) throws JSONException {
		JSONObject user = r.user();
		JSONObject o = SpuuServer.find(s.list("gifts", "orders"), "id", r.get("id"));
		if (user == null || o == null || o.getInt("userId") != user.getInt("id") || !"兑".equals(o.getString("type"))
				|| !"pending".equals(o.getString("status")))
			return SpuuServer.page("取消兑换", "<p>这个兑换不能取消。</p>");
		JSONObject held = Cards.held(s, user.getInt("id"), o.getInt("cardId"));
		held.put("integral", held.getInt("integral") + o.getInt("integral"));
		JSONObject g = gift(s, o.getInt("giftId"));
		g.put("rest", g.getInt("rest") + o.getInt("num"));
		o.put("status", "cancelled");
		return SpuuServer.page("取消兑换", "<p>已取消兑换" + g.getString("title") + "，退回" + o.getInt("integral")
				+ "积分。</p>");
	}

	/** The gift's page; num 1 when it is chosen. The link chooses it or not (the app counts the loads). */
	private static Object giftPage(SpuuServer s, SpuuServer.Request r) throws JSONException {
		JSONObject g = gift(s, r.getInt("id", 0));
		if (g == null)
			return SpuuServer.page("礼品详情", "<p>没有这个礼品。</p>");
		int num = r.getInt("num", 0);
		StringBuilder body = new StringBuilder("<img src=\"" + g.getString("logo") + "\"><p>" + g.getString("summary")
				+ "</p><p>兑换积分：" + g.getInt("integral") + "　剩余" + g.getInt("rest") + "份</p>");
		body.append("<p><a href=\"").append(API).append("gift/html?id=").append(g.getInt("id")).append("&num=")
				.append(1 - num).append("\">").append(num == 1 ? "取消选择" : "选择此礼品").append("</a></p>");
		JSONObject user = r.user();
		JSONArray orders = s.list("gifts", "orders");
		for (int i = 0; user != null && i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (o.getInt("userId") == user.getInt("id") && o.getInt("giftId") == g.getInt("id")
					&& "兑".equals(o.getString("type")) && "pending".equals(o.getString("status")))
				body.append("<p>").append(o.getString("time")).append(" 兑换，待领取 <a href=\"").append(API)
						.append("gift/cancel?id=").append(o.getInt("id")).append("&sid=").append(r.get("sid"))
						.append("\">取消兑换</a></p>");
		}
		return SpuuServer.page(g.getString("title"), body.toString());
	}

	/** The user's prizes in a state, newest first; cid narrows them to a card. */
	private static Object prizes(SpuuServer s, SpuuServer.Request r, JSONObject user, String status)
			throws JSONException {
		int cid = r.getInt("cid", 0);
		JSONArray orders = s.list("gifts", "orders");
		JSONArray data = new JSONArray();
		for (int i = orders.length() - 1; i >= 0; i--) {
			JSONObject o = orders.getJSONObject(i);
			if (o.getInt("userId") != user.getInt("id") || !status.equals(o.getString("status"))
					|| cid != 0 && o.getInt("cardId") != cid)
				continue;
			JSONObject g = gift(s, o.getInt("giftId"));
			data.put(new JSONObject().put("id", String.valueOf(g.getInt("id"))).put("title", g.getString("title"))
					.put("logo", g.getString("logo")).put("type", o.getString("type")).put("time", o.getString("time")));
		}
		return SpuuServer.ok(data);
	}

	// ---------------- lottery ----------------

	private static int freeLeft(SpuuServer s, JSONObject lot, int userId) throws JSONException {
		JSONArray draws = s.list("gifts", "draws");
		int used = 0;
		for (int i = 0; i < draws.length(); i++) {
			JSONObject d = draws.getJSONObject(i);
			if (d.getInt("userId") == userId && d.getInt("cardId") == lot.getInt("cardId")
					&& SpuuServer.now(DAY).equals(d.getString("date")) && d.getBoolean("free"))
				used++;
		}
		return Math.max(0, lot.getInt("freeTimes") - used);
	}

	private static JSONObject luckdrawView(SpuuServer s, JSONObject ld) throws JSONException {
		JSONObject g = giftView(gift(s, ld.getInt("giftId")));
		// 摇奖的礼品字段都是文字
		g.put("integral", String.valueOf(g.getInt("integral"))).put("rest", String.valueOf(g.getInt("rest")));
		return new JSONObject().put("id", ld.getInt("id")).put("name", ld.getString("name")).put("gift", g);
	}

	private static Object lottery(SpuuServer s, SpuuServer.Request r, JSONObject user) throws JSONException {
		int cardId = r.getInt("cardId", 0);
		JSONObject lot = SpuuServer.find(s.list("gifts", "lotteries"), "cardId", cardId);
		if (lot == null || Cards.held(s, user.getInt("id"), cardId) == null)
			return SpuuServer.fail("这张卡没有摇奖活动");
		JSONArray data = new JSONArray();
		JSONArray lds = s.list("gifts", "luckdraws");
		for (int i = 0; i < lds.length(); i++)
			if (lds.getJSONObject(i).getInt("cardId") == cardId)
				data.put(luckdrawView(s, lds.getJSONObject(i)));
		return SpuuServer.ok(data).put("freeTimes", freeLeft(s, lot, user.getInt("id"))).put("help", lot.getString("help"))
				.put("integral", String.valueOf(lot.getInt("integral")));
	}

	/** A draw: free while today's free draws last, then for points; each prize wins by its chance in 100. */
	private static Object draw(SpuuServer s, SpuuServer.Request r, JSONObject user) throws JSONException {
		int userId = user.getInt("id");
		int cardId = r.getInt("cardId", 0);
		JSONObject lot = SpuuServer.find(s.list("gifts", "lotteries"), "cardId", cardId);
		JSONObject held = Cards.held(s, userId, cardId);
		if (lot == null || held == null)
			return SpuuServer.fail("这张卡没有摇奖活动");
		int free = freeLeft(s, lot, userId);
		JSONObject refused = SpuuServer.fail("您的积分不足，暂不能参与抽奖！").put("isWin", 0).put("freeTimes", free)
				.put("integral", held.getInt("integral"));
		if (free == 0 && held.getInt("integral") < lot.getInt("integral"))
			return refused;
		if (free == 0)
			held.put("integral", held.getInt("integral") - lot.getInt("integral"));
		s.list("gifts", "draws").put(new JSONObject().put("userId", userId).put("cardId", cardId)
				.put("date", SpuuServer.now(DAY)).put("free", free > 0));
		JSONObject won = null;
		int roll = luck.nextInt(100);
		JSONArray lds = s.list("gifts", "luckdraws");
		for (int i = 0; i < lds.length() && won == null; i++) {
			JSONObject ld = lds.getJSONObject(i);
			if (ld.getInt("cardId") != cardId)
				continue;
			roll -= ld.getInt("chance");
			if (roll < 0 && gift(s, ld.getInt("giftId")).getInt("rest") > 0)
				won = ld;
			else if (roll < 0)
				break;
		}
		JSONArray data = new JSONArray();
		if (won != null) {
			JSONObject g = gift(s, won.getInt("giftId"));
			g.put("rest", g.getInt("rest") - 1);
			JSONArray orders = s.list("gifts", "orders");
			orders.put(new JSONObject().put("id", SpuuServer.nextId(orders)).put("userId", userId).put("cardId", cardId)
					.put("giftId", g.getInt("id")).put("type", "摇").put("num", 1).put("integral", 0)
					.put("status", "pending").put("time", SpuuServer.now(TIME)));
			data.put(luckdrawView(s, won));
		}
		return SpuuServer.ok(data).put("isWin", won != null ? 1 : 0).put("freeTimes", freeLeft(s, lot, userId))
				.put("integral", held.getInt("integral"));
	}

	// ---------------- surveys ----------------

	private static JSONObject answerOf(SpuuServer s, int userId, int paperId) throws JSONException {
		JSONArray answers = s.list("gifts", "answers");
		for (int i = 0; i < answers.length(); i++) {
			JSONObject a = answers.getJSONObject(i);
			if (a.getInt("userId") == userId && a.getInt("paperId") == paperId)
				return a;
		}
		return null;
	}

	private static Object papers(SpuuServer s, SpuuServer.Request r, JSONObject user) throws JSONException {
		JSONArray papers = s.list("gifts", "papers");
		JSONArray data = new JSONArray();
		for (int i = 0; i < papers.length(); i++) {
			JSONObject p = papers.getJSONObject(i);
			if (p.getInt("cardId") != r.getInt("cid", 0))
				continue;
			JSONObject a = answerOf(s, user.getInt("id"), p.getInt("id"));
			String chosen = a == null ? "" : "," + a.getString("optionIds") + ",";
			JSONArray qs = new JSONArray();
			for (int j = 0; j < p.getJSONArray("questions").length(); j++) {
				JSONObject q = p.getJSONArray("questions").getJSONObject(j);
				JSONArray os = new JSONArray();
				boolean answered = false;
				for (int k = 0; k < q.getJSONArray("options").length(); k++) {
					JSONObject o = q.getJSONArray("options").getJSONObject(k);
					boolean sel = chosen.contains("," + o.getInt("id") + ",");
					answered |= sel;
					os.put(new JSONObject().put("id", o.getInt("id")).put("content", o.getString("content"))
							.put("selected", sel ? 1 : 0));
				}
				qs.put(new JSONObject().put("id", q.getInt("id")).put("content", q.getString("content"))
						.put("selected", answered ? 1 : 0).put("optionS", os));
			}
			data.put(new JSONObject().put("id", p.getInt("id")).put("integral", p.getInt("integral"))
					.put("isAnswered", a == null ? 0 : 1).put("questionS", qs));
		}
		return SpuuServer.ok(data);
	}

	/** paperId, optionId = one option of each question, comma-joined; the points come once. */
	private static Object answer(SpuuServer s, SpuuServer.Request r, JSONObject user) throws JSONException {
		JSONObject p = SpuuServer.find(s.list("gifts", "papers"), "id", r.get("paperId"));
		if (p == null)
			return SpuuServer.fail("没有这份问卷");
		if (answerOf(s, user.getInt("id"), p.getInt("id")) != null)
			return SpuuServer.fail("您已经提交过这份问卷");
		JSONObject held = Cards.held(s, user.getInt("id"), p.getInt("cardId"));
		if (held == null)
			return SpuuServer.fail("您还没有这张卡");
		String chosen = "," + r.get("optionId").replace(" ", "") + ",";
		JSONArray qs = p.getJSONArray("questions");
		int picked = 0;
		for (int j = 0; j < qs.length(); j++) {
			int inThis = 0;
			JSONArray os = qs.getJSONObject(j).getJSONArray("options");
			for (int k = 0; k < os.length(); k++)
				if (chosen.contains("," + os.getJSONObject(k).getInt("id") + ","))
					inThis++;
			if (inThis != 1)
				return SpuuServer.fail("请回答每一个问题");
			picked++;
		}
		if (chosen.split(",").length - 1 != picked)
			return SpuuServer.fail("请回答每一个问题");
		held.put("integral", held.getInt("integral") + p.getInt("integral"));
		s.list("gifts", "answers").put(new JSONObject().put("userId", user.getInt("id")).put("paperId", p.getInt("id"))
				.put("optionIds", r.get("optionId").replace(" ", "")).put("time", SpuuServer.now(TIME)));
		return SpuuServer.ok(new JSONObject().put("card", new JSONObject().put("id", p.getInt("cardId"))
				.put("integral", held.getInt("integral"))));
	}

	// ---------------- stores ----------------

	/** Stores as StoreInfoManager reads them, nearest first when the app sends where it is. */
	private static Object stores(List<JSONObject> found, SpuuServer.Request r) throws JSONException {
		final double lat = parse(r.get("latitude"));
		final double lng = parse(r.get("longitude"));
		final List<Object[]> rows = new ArrayList<Object[]>();
		for (JSONObject st : found) {
			double d = Double.isNaN(lat) || Double.isNaN(lng) ? 0
					: metres(lat, lng, st.getDouble("latGPS"), st.getDouble("lngGPS"));
			rows.add(new Object[] { d, st });
		}
		Collections.sort(rows, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return Double.compare((Double) a[0], (Double) b[0]);
			}
		});
		JSONArray data = new JSONArray();
		for (Object[] row : rows) {
			JSONObject st = (JSONObject) row[1];
			JSONObject v = new JSONObject();
			for (String k : new String[] { "id", "isKernel", "latGPS", "lngGPS", "picBig", "storeName", "pic", "address",
					"city", "phone", "phoneList", "summary" })
				v.put(k, st.get(k));
			data.put(v.put("distancePrev", Math.round((Double) row[0])));
		}
		return SpuuServer.ok(data);
	}

	private static double parse(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
