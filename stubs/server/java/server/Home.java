package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the server stand-in: the Home tab: promotion news, recommended brands, news pages.
 * data/home.json holds the news ("cardId" 0: the app's own promotions, else news of that card, and of
 * one of its brands when "brandId" is set) and which user has read which news ("reads"). A user sees the
 * app's promotions and the news of the cards that the user holds; the news page marks the news read.
 */
final class Home {
	/** News a page when the app names no limit. */
	static final int PAGE = 5;

	static void register(final SpuuServer s) {
		s.userRoute("/api/uu/1.1/news/listPromotion", (r, user) -> {
			int userId = user.getInt("id");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			JSONArray news = s.list("home", "news");
			for (int i = 0; i < news.length(); i++) {
				JSONObject n = news.getJSONObject(i);
				if (n.getInt("cardId") == 0 || Cards.held(s, userId, n.getInt("cardId")) != null)
					mine.add(n);
			}
			return list(s, r, userId, mine);
		});
		// the news of one brand (brandId) or of one card (cardId)
		s.userRoute("/api/uu/1.1/news/list", (r, user) -> {
			String field = r.getInt("brandId", 0) > 0 ? "brandId" : "cardId";
			int id = r.getInt(field, 0);
			if (id <= 0)
				return SpuuServer.fail("请选择品牌或会员卡");
			List<JSONObject> of = new ArrayList<JSONObject>();
			JSONArray news = s.list("home", "news");
			for (int i = 0; i < news.length(); i++)
				if (news.getJSONObject(i).getInt(field) == id)
					of.add(news.getJSONObject(i));
			return list(s, r, user.getInt("id"), of);
		});
		// the page of one news, shown in the app's web view; the reader has now read it
		s.route("/api/uu/1.1/news/read", r -> {
			JSONObject n = SpuuServer.find(s.list("home", "news"), "newsId", r.getInt("id", 0));
			if (n == null)
				return null;
			JSONObject user = r.user();
			if (user != null && !isRead(s, user.getInt("id"), n.getInt("newsId")))
				s.list("home", "reads").put(new JSONObject().put("userId", user.getInt("id")).put("newsId", n.getInt("newsId")));
			return SpuuServer.page(n.getString("title"), "<p>" + n.getString("author") + "  " + n.getString("publishTime")
					+ "</p><img src=\"" + n.getString("logo") + "\"/><p>" + n.getString("body") + "</p>");
		});
		// the catalogue's cards that the user does not hold yet
		s.userRoute("/api/uu/1.1/brand/listRecommend", (r, user) -> {
			JSONArray data = new JSONArray();
			JSONArray cards = s.list("cards", "cards");
			for (int i = 0; i < cards.length(); i++) {
				JSONObject c = cards.getJSONObject(i);
				if (Cards.held(s, user.getInt("id"), c.getInt("id")) == null)
					data.put(new JSONObject().put("card", new JSONObject().put("id", c.getInt("id"))
							.put("title", c.getString("title")).put("imgLogo", c.getString("imgLogo"))));
			}
			return SpuuServer.ok(data);
		});
	}

	/**
	 * The news newest first, as the app pages them: startTime asks for all that are newer than the
	 * app's newest, endTime for a page of those older than its oldest, neither for the first page.
	 */
	private static JSONObject list(SpuuServer s, SpuuServer.Request r, int userId, List<JSONObject> news) throws JSONException {
		Collections.sort(news, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("publishTime").compareTo(a.optString("publishTime"));
			}
		});
		String start = r.get("startTime");
		String end = r.get("endTime");
		int limit = start.isEmpty() ? r.getInt("limit", PAGE) : Integer.MAX_VALUE;
		JSONArray data = new JSONArray();
		for (JSONObject n : news) {
			String time = n.getString("publishTime");
			if (data.length() == limit)
				break;
			if (!start.isEmpty() && time.compareTo(start) <= 0 || !end.isEmpty() && time.compareTo(end) >= 0)
				continue;
			data.put(new JSONObject().put("newsId", n.getInt("newsId"))
					.put("isReaded", isRead(s, userId, n.getInt("newsId")) ? 1 : 0).put("title", n.getString("title"))
					.put("author", n.getString("author")).put("publishTime", time).put("logo", n.getString("logo")));
		}
		return SpuuServer.ok(data);
	}

	private static boolean isRead(SpuuServer s, int userId, int newsId) throws JSONException {
		JSONArray reads = s.list("home", "reads");
		for (int i = 0; i < reads.length(); i++)
			if (reads.getJSONObject(i).getInt("userId") == userId && reads.getJSONObject(i).getInt("newsId") == newsId)
				return true;
		return false;
	}
}
