/*
 * Registers the card routes on SpuuServer and serves them from the "cards" data lists: catalogue
 * groups, cards, brands and recommends, plus a shared "wallet" list whose entries each tie one
 * userId to one cardId. wallet and held see only entries with show 1, while entry also finds
 * removed ones, so library and showhide reuse an old entry with its points instead of building a
 * new one. showhide rebuilds the whole wallet list: other users' entries first, then this user's
 * kept cards in the order sent, then the removed ones. Per-card notify and security settings are
 * created with defaults on first use and then changed in place on the held entry.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import static server.SpuuServer.API;

/**
 * Part of the server stand-in: the card catalogue (data/cards.json: groups, cards, brands, recommends)
 * and each user's wallet of cards with their points and balance, and the card settings. Other
 * parts read cards and wallets through the methods here. A wallet entry that the user removed stays
 * (with its points) with show 0, so that adding the card again finds it back.
 */
final class Cards {
	/** Brands a page of brand/list. */
	static final int PAGE = 10;
	/** The message types that a card's new-message settings switch (BrandNewsSettingActivity). */
	static final String[] NOTIFY_CODES = { "news", "ticket", "recommend", "question", "consum" };
	private static final Random RANDOM = new Random();

	static void register(final SpuuServer s) {
		// 我的会员卡
		s.userRoute(API + "myintegralcard/list", (r, user) -> SpuuServer.ok(views(s, wallet(s, user.getInt("id")))));
		// 添加或移除会员卡: ids 为保留(显示)的卡, 依次排列
		s.userRoute(API + "myintegralcard/showhide", (r, user) -> showhide(s, user.getInt("id"), r.get("ids")));
		s.route(API + "card/group", r -> {
			JSONArray groups = s.list("cards", "groups");
			JSONArray out = new JSONArray();
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = groups.getJSONObject(i);
				out.put(new JSONObject(g.toString()).put("count", inGroup(s, g.getInt("id")).size()));
			}
			return SpuuServer.ok(out);
		});
		// 卡库: 一组 (groupId, -1 为全部) 或按关键字
		s.userRoute(API + "card/list",
				(r, user) -> SpuuServer.ok(library(s, user.getInt("id"), inGroup(s, r.getInt("groupId", 0)))));
		s.userRoute(API + "card/search", (r, user) -> {
			String kw = r.get("kw").trim();
			JSONArray cards = s.list("cards", "cards");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < cards.length(); i++) {
				JSONObject c = cards.getJSONObject(i);
				if (c.getString("title").contains(kw) || c.getString("summary").contains(kw))
					found.add(c);
			}
			return SpuuServer.ok(library(s, user.getInt("id"), found));
		});
		// 卡背面的应用: {"cardAppS":{"<cid>":["brand","store",...]}}
		s.route(API + "card/appList", r -> {
			JSONObject apps = new JSONObject();
			for (String id : r.get("cardIds").split(",")) {
				JSONObject c = id.trim().isEmpty() ? null : card(s, Integer.parseInt(id.trim()));
				if (c != null)
					apps.put(String.valueOf(c.getInt("id")), c.getJSONArray("apps"));
			}
			return SpuuServer.ok(new JSONArray()).put("cardAppS", apps);
		});
		// 各卡各应用的新消息数
		s.userRoute(API + "card/messageCount", (r, user) -> {
			JSONArray mine = wallet(s, user.getInt("id"));
			JSONArray out = new JSONArray();
			for (int i = 0; i < mine.length(); i++) {
				JSONObject held = mine.getJSONObject(i);
				JSONObject messages = held.optJSONObject("messages");
				if (messages == null)
					continue;
				for (Iterator<String> it = messages.keys(); it.hasNext();) {
					String type = it.next();
					if (messages.getInt(type) > 0)
						out.put(new JSONObject().put("cardId", held.getInt("cardId")).put("num", messages.getInt(type))
								.put("type", type));
				}
			}
			return SpuuServer.ok(out);
		});
		// 卡的新消息通知设置
		s.userRoute(API + "card/notifyGet", (r, user) -> {
			JSONObject held = mine(s, r, user);
			if (held == null || !held.has("cardId"))
				return held;
			JSONObject notify = notifySettings(held);
			JSONArray apps = new JSONArray();
			for (String code : NOTIFY_CODES)
				apps.put(new JSONObject().put("code", code).put("enabled", notify.getInt(code)));
			return SpuuServer.ok(new JSONObject().put("enabled", notify.getInt("enabled")).put("appS", apps));
		});
		s.userRoute(API + "card/notifySet", (r, user) -> {
			JSONObject held = mine(s, r, user);
			if (held == null || !held.has("cardId"))
				return held;
			JSONObject notify = notifySettings(held);
			notify.put("enabled", "1".equals(r.get("enabled")) ? 1 : 0);
			List<String> known = Arrays.asList(NOTIFY_CODES);
			for (String code : r.get("enableAppCodeS").split(","))
				if (known.contains(code))
					notify.put(code, 1);
			for (String code : r.get("disableAppCodeS").split(","))
				if (known.contains(code))
					notify.put(code, 0);
			return SpuuServer.ok(new JSONArray());
		});
		// 消费安全: 使用积分、充值、优惠券、余额时是否需要确认, 以及随机密码 (每次查看都换新)
		s.userRoute(API + "card/securityGet", (r, user) -> {
			JSONObject held = mine(s, r, user);
			if (held == null || !held.has("cardId"))
				return held;
			JSONObject security = security(held);
			security.put("password", String.format("%06d", RANDOM.nextInt(1000000)));
			return SpuuServer.ok(new JSONObject(security.toString()));
		});
		s.userRoute(API + "card/securitySet", (r, user) -> {
			JSONObject held = mine(s, r, user);
			if (held == null || !held.has("cardId"))
				return held;
			JSONObject security = security(held);
			for (String k : new String[] { "integral", "recharge", "ticket", "balance" })
				security.put(k, r.getInt(k, 0) == 1 ? 1 : 0);
			return SpuuServer.ok(new JSONArray());
		});
		// 全局新消息提醒开关, 回复用户资料
		s.userRoute(API + "user/settings", (r, user) -> {
			if (!"0".equals(r.get("notify")) && !"1".equals(r.get("notify")))
				return SpuuServer.fail("设置失败");
			user.put("notify", Integer.parseInt(r.get("notify")));
			return SpuuServer.ok(Users.view(user)).put("sid", r.get("sid"));
		});
		// 卡的品牌列表, 新的在前; startTime 取更新的 (由旧到新, 客户端逐个插到最前), endTime 取更早的一页
		s.route(API + "brand/list", r -> brands(s, r.getInt("cardId", 0), r.get("startTime"), r.get("endTime")));
		s.route(API + "vip/rule", r -> vipRule(s, r));
		s.route(API + "recommend/list", r -> {
			JSONArray all = s.list("cards", "recommends");
			JSONArray out = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getInt("cardId") == r.getInt("cid", 0))
					out.put(all.getJSONObject(i));
			return SpuuServer.ok(out);
		});
		s.route(API + "recommend/detail", r -> {
			JSONArray all = s.list("cards", "recommends");
			for (int i = 0; i < all.length(); i++) {
				JSONObject rec = SpuuServer.find(all.getJSONObject(i).getJSONArray("recommendS"), "id", r.get("rid"));
				if (rec != null)
					return SpuuServer.page(rec.getString("title"), "<p>" + rec.getString("summary") + "</p>");
			}
			return SpuuServer.page("企业推荐", "<p>该推荐已下线。</p>");
		});
	}

	static JSONObject card(SpuuServer s, int cardId) throws JSONException {
		return SpuuServer.find(s.list("cards", "cards"), "id", cardId);
	}

	static JSONObject brand(SpuuServer s, int brandId) throws JSONException {
		return SpuuServer.find(s.list("cards", "brands"), "brandId", brandId);
	}

	/** The user's wallet entries (cards that the user holds), in wallet order; removed cards are not held. */
	static JSONArray wallet(SpuuServer s, int userId) throws JSONException {
		JSONArray all = s.list("cards", "wallet");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("userId") == userId && all.getJSONObject(i).optInt("show", 1) == 1)
				mine.put(all.getJSONObject(i));
		return mine;
	}

	/** The user's wallet entry for a card, or null when the user does not hold it. */
	static JSONObject held(SpuuServer s, int userId, int cardId) throws JSONException {
		JSONArray mine = wallet(s, userId);
		return SpuuServer.find(mine, "cardId", cardId);
	}

	/** A wallet entry as the card lists carry it (BrandService.getBrandFromJson reads every field). */
	private static JSONObject view(SpuuServer s, JSONObject held) throws JSONException {
		JSONObject c = card(s, held.getInt("cardId"));
		JSONObject card = new JSONObject().put("id", c.getInt("id")).put("integral", held.getInt("integral"))
				.put("title", c.getString("title")).put("imgBg", c.getString("imgBg"))
				.put("imgLogoSmall", c.getString("imgLogoSmall")).put("imgLogo", c.getString("imgLogo"))
				.put("company", new JSONObject().put("summary", c.getString("summary")));
		return new JSONObject().put("code", held.getString("code")).put("imgCode", SpuuServer.codeImage(held.getString("code")))
				.put("vip", held.getString("vip")).put("messageCount", held.getInt("messageCount"))
				.put("restMoney", held.getString("restMoney")).put("colored", c.getInt("colored"))
				.put("customerServiceTel", c.getJSONArray("customerServiceTel")).put("card", card);
	}

	static JSONArray views(SpuuServer s, JSONArray entries) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < entries.length(); i++)
			out.put(view(s, entries.getJSONObject(i)));
		return out;
	}

	/** The user's entry for a card, shown or removed, or null. */
	private static JSONObject entry(SpuuServer s, int userId, int cardId) throws JSONException {
		JSONArray all = s.list("cards", "wallet");
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			if (e.getInt("userId") == userId && e.getInt("cardId") == cardId)
				return e;
		}
		return null;
	}

	/** A new entry: the card's code is the user's id and the card's id. */
	private static JSONObject newEntry(int userId, int cardId) throws JSONException {
		return new JSONObject().put("userId", userId).put("cardId", cardId)
				.put("code", "U" + (10000000L * userId + cardId))
				.put("vip", "").put("integral", 0).put("restMoney", "0.00").put("messageCount", 0).put("show", 1)
				.put("messages", new JSONObject());
	}

	private static List<JSONObject> inGroup(SpuuServer s, int groupId) throws JSONException {
		JSONArray cards = s.list("cards", "cards");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < cards.length(); i++)
			if (groupId == -1 || cards.getJSONObject(i).getInt("groupId") == groupId)
				out.add(cards.getJSONObject(i));
		return out;
	}

	/** Library rows: a card that the user has (or had) carries its points and balance, else a new one's. */
	private static JSONArray library(SpuuServer s, int userId, List<JSONObject> cards) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : cards) {
			JSONObject e = entry(s, userId, c.getInt("id"));
			out.put(view(s, e != null ? e : newEntry(userId, c.getInt("id"))));
		}
		return out;
	}

	private static JSONObject showhide(SpuuServer s, int userId, String ids) throws JSONException {
		List<Integer> keep = new ArrayList<Integer>();
		for (String id : ids.split(",")) {
			if (id.trim().isEmpty())
				continue;
			int cardId;
			try {
				cardId = Integer.parseInt(id.trim());
			} catch (NumberFormatException e) {
				return SpuuServer.fail("没有这张会员卡");
			}
			if (card(s, cardId) == null)
				return SpuuServer.fail("没有这张会员卡");
			if (!keep.contains(cardId))
				keep.add(cardId);
		}
		JSONArray all = s.list("cards", "wallet");
		JSONArray others = new JSONArray();
		List<JSONObject> removed = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			if (e.getInt("userId") != userId)
				others.put(e);
			else if (!keep.contains(e.getInt("cardId")))
				removed.add(e.put("show", 0));
		}
		// the user's shown cards in the order sent, then the removed ones
		for (int cardId : keep) {
			JSONObject e = entry(s, userId, cardId);
			others.put(e != null ? e.put("show", 1) : newEntry(userId, cardId));
		}
		for (JSONObject e : removed)
			others.put(e);
		s.data.get("cards").put("wallet", others);
		return SpuuServer.ok(views(s, wallet(s, userId)));
	}

	/** The user's entry for the card "cid", or the reply to send when there is none. */
	private static JSONObject mine(SpuuServer s, SpuuServer.Request r, JSONObject user) throws JSONException {
		JSONObject held = held(s, user.getInt("id"), r.getInt("cid", 0));
		return held != null ? held : SpuuServer.fail("您没有这张会员卡");
	}

	/** The entry's new-message settings: all on until the user changes them. */
	private static JSONObject notifySettings(JSONObject held) throws JSONException {
		if (!held.has("notify")) {
			JSONObject n = new JSONObject().put("enabled", 1);
			for (String code : NOTIFY_CODES)
				n.put(code, 1);
			held.put("notify", n);
		}
		return held.getJSONObject("notify");
	}

	/** The entry's payment-security settings: no confirmation until the user asks for it. */
	private static JSONObject security(JSONObject held) throws JSONException {
		if (!held.has("security"))
			held.put("security", new JSONObject().put("password", "").put("integral", 0).put("recharge", 0)
					.put("ticket", 0).put("balance", 0));
		return held.getJSONObject("security");
	}

	private static JSONObject brands(SpuuServer s, int cardId, String startTime, String endTime) throws JSONException {
		JSONArray all = s.list("cards", "brands");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			String t = b.getString("createTime");
			if (b.getInt("cardId") == cardId && (startTime.isEmpty() || t.compareTo(startTime) > 0)
					&& (endTime.isEmpty() || t.compareTo(endTime) < 0))
				list.add(b);
		}
		final boolean newer = !startTime.isEmpty();
		java.util.Collections.sort(list, new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = a.optString("createTime").compareTo(b.optString("createTime"));
				return newer ? c : -c;
			}
		});
		JSONArray out = new JSONArray();
		for (JSONObject b : newer ? list : list.subList(0, Math.min(PAGE, list.size())))
			out.put(b);
		return SpuuServer.ok(out);
	}

	private static Object vipRule(SpuuServer s, SpuuServer.Request r) throws JSONException {
		JSONObject c = card(s, r.getInt("cid", 0));
		if (c == null)
			return SpuuServer.page("会员说明", "<p>没有这张会员卡。</p>");
		StringBuilder body = new StringBuilder("<p>" + c.getString("title") + "会员等级按累计积分评定：</p><ul>");
		JSONArray levels = c.getJSONArray("vipLevels");
		for (int i = 0; i < levels.length(); i++) {
			JSONObject l = levels.getJSONObject(i);
			body.append("<li>").append(l.getString("level")).append("级 ").append(l.getString("name")).append("：积分满")
					.append(l.getInt("integral")).append("</li>");
		}
		body.append("</ul>");
		JSONObject user = r.user();
		JSONObject held = user == null ? null : held(s, user.getInt("id"), c.getInt("id"));
		if (held != null) {
			JSONObject level = SpuuServer.find(levels, "level", held.getString("vip"));
			body.append("<p>您当前为").append(level != null ? level.getString("name") : "普通会员").append("，积分")
					.append(held.getInt("integral")).append("。</p>");
		}
		return SpuuServer.page(c.getString("title") + "会员说明", body.toString());
	}
}
