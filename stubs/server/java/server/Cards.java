package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the server stand-in: the card catalogue (data/cards.json: groups, cards, brands) and each
 * user's wallet of cards with their points and balance, and the card settings (issue 8). Other parts
 * read cards and wallets through the methods here.
 */
final class Cards {
	static void register(final SpuuServer s) {
	}

	static JSONObject card(SpuuServer s, int cardId) throws JSONException {
		return SpuuServer.find(s.list("cards", "cards"), "id", cardId);
	}

	static JSONObject brand(SpuuServer s, int brandId) throws JSONException {
		return SpuuServer.find(s.list("cards", "brands"), "brandId", brandId);
	}

	/** The user's wallet entries (cards that the user holds), in wallet order. */
	static JSONArray wallet(SpuuServer s, int userId) throws JSONException {
		JSONArray all = s.list("cards", "wallet");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("userId") == userId)
				mine.put(all.getJSONObject(i));
		return mine;
	}

	/** The user's wallet entry for a card, or null when the user does not hold it. */
	static JSONObject held(SpuuServer s, int userId, int cardId) throws JSONException {
		JSONArray mine = wallet(s, userId);
		return SpuuServer.find(mine, "cardId", cardId);
	}

	/** A wallet entry as the card lists carry it (BrandService.getBrandFromJson reads every field). */
	static JSONObject view(SpuuServer s, JSONObject held) throws JSONException {
		JSONObject c = card(s, held.getInt("cardId"));
		JSONObject card = new JSONObject().put("id", c.getInt("id")).put("integral", held.getInt("integral"))
				.put("title", c.getString("title")).put("imgBg", c.getString("imgBg"))
				.put("imgLogoSmall", c.getString("imgLogoSmall")).put("imgLogo", c.getString("imgLogo"))
				.put("company", new JSONObject().put("summary", c.getString("summary")));
		return new JSONObject().put("code", held.getString("code")).put("imgCode", held.getString("imgCode"))
				.put("vip", held.getString("vip")).put("messageCount", held.getInt("messageCount"))
				.put("restMoney", held.getString("restMoney")).put("colored", c.getInt("colored"))
				.put("customerServiceTel", c.getJSONArray("customerServiceTel")).put("card", card);
	}
}
