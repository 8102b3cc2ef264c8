package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Part of the server stand-in: the collection, data/collection.json. "items" are the
 * collected pieces (code, customer id, brand, batch and place in it, owner: a user id, or 0 with the
 * "ownerTel" of someone without an account; "used" once self-used). "adds" are the records of items
 * coming to a user (type 1 registered, 2 received), "reductions" those of items leaving (type 1
 * self-use, 2 given away, with the recipient, words, photo and voice). "audios" and "messages" are
 * each user's voice clips and message templates. Photos and voice clips that requests send are kept
 * as files for the run and served under /photo/ and /voice/ (the data's own clips: data/voice).
 */
final class Collection {
	private static final int PAGE = 10;
	private static final String HOST = "http://api.spuu.cn";
	/** The collection's time format. */
	private static final String TIME = "yyyy-MM-dd HH:mm";

	static void register(final SpuuServer s) {
		File[] voices = s.file("voice").listFiles();
		if (voices != null)
			for (File f : voices)
				s.route("/voice/" + f.getName(), r -> f);
		s.userRoute("/api/uu/1.1/collection/brandList", (r, u) -> brandList(s, u));
		s.userRoute("/api/app/1.1/collection/list", (r, u) -> itemList(s, r, u));
		s.userRoute("/api/app/1.1/collection/addRecord", (r, u) -> records(s, r, u, "adds"));
		s.userRoute("/api/app/1.1/collection/reduction", (r, u) -> records(s, r, u, "reductions"));
		s.userRoute("/api/uu/1.1/collection/reductionInfo", (r, u) -> reductionInfo(s, r, u));
		s.userRoute("/api/uu/1.1/collection/reductionInfoList", (r, u) -> reductionItems(s, r, u));
		s.userRoute("/web/1.0/u/json/collectionScan.jsp", (r, u) -> scan(s, r, u));
		s.userRoute("/api/uu/1.1/collection/section", (r, u) -> section(s, r, u));
		s.userRoute("/api/uu/1.1/collection/sectionValid", (r, u) -> sectionList(s, r, u, true));
		s.userRoute("/api/uu/1.1/collection/sectionInValid", (r, u) -> sectionList(s, r, u, false));
		s.userRoute("/web/1.0/u/json/collectionChangeOwner.jsp", (r, u) -> changeOwner(s, r, u));
		s.userRoute("/api/uu/1.1/collection/ownUse", (r, u) -> ownUse(s, r, u));
		s.userRoute("/web/1.0/u/json/audio/list.jsp", (r, u) -> SpuuServer.ok(mine(s, "audios", u)));
		s.userRoute("/web/1.0/u/json/audio/add.jsp", (r, u) -> addAudio(s, r, u));
		s.userRoute("/web/1.0/u/json/audio/delete.jsp", (r, u) -> delete(s, r, u, "audios"));
		s.userRoute("/web/1.0/u/json/message/list.jsp", (r, u) -> SpuuServer.ok(mine(s, "messages", u)));
		s.userRoute("/web/1.0/u/json/message/add.jsp", (r, u) -> saveMessage(s, r, u, null));
		s.userRoute("/web/1.0/u/json/message/edit.jsp", (r, u) -> saveMessage(s, r, u,
				SpuuServer.find(mine(s, "messages", u), "id", r.getInt("id", -1))));
		s.userRoute("/web/1.0/u/json/message/delete.jsp", (r, u) -> delete(s, r, u, "messages"));
		s.route("/web/1.0/u/collection/item.jsp", r -> itemPage(s, r));
	}

	/**
	 * A scanned code as the scan lists carry it: barcode (as sent), name, brandId, status (0: the
	 * user's own, unused) and cid, or the problem in text. The scan list's check of a batch uses it
	 * (and the continuous scan's check of each code could).
	 */
	static JSONObject scanView(SpuuServer s, JSONObject user, String code) throws JSONException {
		JSONObject item = item(s, code);
		JSONObject o = new JSONObject().put("barcode", code);
		if (item == null)
			return o.put("name", "未知物品").put("status", 3).put("text", "无此物品");
		o.put("name", item.getString("name")).put("brandId", item.getInt("brandId"));
		if (item.optBoolean("used"))
			return o.put("status", 2).put("text", "该物品已自用");
		if (item.getInt("owner") != user.getInt("id"))
			return o.put("status", 1).put("text", "您不是该物品的持有人");
		return o.put("status", 0).put("cid", item.getString("cid"));
	}

	/** The item that a code names: its own code, or a QR link ending in it. */
	private static JSONObject item(SpuuServer s, String code) throws JSONException {
		String c = code.trim();
		return SpuuServer.find(s.list("collection", "items"), "code", c.substring(c.lastIndexOf('/') + 1));
	}

	private static boolean held(JSONObject item, JSONObject user) throws JSONException {
		return item.getInt("owner") == user.getInt("id") && !item.optBoolean("used");
	}

	private static List<JSONObject> heldItems(SpuuServer s, JSONObject user) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray items = s.list("collection", "items");
		for (int i = 0; i < items.length(); i++)
			if (held(items.getJSONObject(i), user))
				list.add(items.getJSONObject(i));
		return list;
	}

	private static Object brandList(SpuuServer s, JSONObject u) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject item : heldItems(s, u)) {
			JSONObject b = SpuuServer.find(data, "brandId", item.getInt("brandId"));
			if (b == null) {
				JSONObject brand = Cards.brand(s, item.getInt("brandId"));
				data.put(b = new JSONObject().put("brandId", item.getInt("brandId")).put("quantity", 0)
						.put("name", brand.getString("brandName")).put("icon", brand.getString("pic")));
			}
			b.put("quantity", b.getInt("quantity") + 1);
		}
		return SpuuServer.ok(data);
	}

	/** A brand's items that the user holds, newest first, 10 a page after the id sent as endTime. */
	private static Object itemList(SpuuServer s, SpuuServer.Request r, JSONObject u) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject item : heldItems(s, u))
			if (item.getInt("brandId") == r.getInt("brandId", 0))
				list.add(0, item);
		JSONArray data = new JSONArray();
		int after = r.getInt("endTime", Integer.MAX_VALUE);
		for (JSONObject item : list)
			if (item.getInt("id") < after && data.length() < PAGE)
				data.put(new JSONObject().put("id", item.getInt("id")).put("name", item.getString("name"))
						.put("cid", item.getString("cid"))
						.put("url", HOST + "/web/1.0/u/collection/item.jsp?id=" + item.getInt("id") + "#ks_button:1"));
		return SpuuServer.ok(data).put("quantity", list.size());
	}

	/**
	 * The user's add or reduction records that hold items of the brand, newest first, 10 a page:
	 * adds after the createTime sent as endTime, reductions after the id.
	 */
	private static Object records(SpuuServer s, SpuuServer.Request r, JSONObject u, String kind) throws JSONException {
		int brandId = r.getInt("brandId", 0);
		boolean adds = kind.equals("adds");
		JSONArray all = s.list("collection", kind);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject rec = all.getJSONObject(i);
			if (rec.getInt("userId") == u.getInt("id") && view(s, rec, brandId) != null)
				list.add(rec);
		}
		JSONArray data = new JSONArray();
		String end = r.get("endTime");
		for (JSONObject rec : list) {
			boolean after = end.isEmpty() || (adds ? rec.getString("createTime").compareTo(end) < 0
					: rec.getInt("id") < r.getInt("endTime", 0));
			if (after && data.length() < PAGE)
				data.put(view(s, rec, brandId));
		}
		return SpuuServer.ok(data).put("quantity", list.size());
	}

	/** A record as the brand's record lists show it, or null when it holds none of the brand's items. */
	private static JSONObject view(SpuuServer s, JSONObject rec, int brandId) throws JSONException {
		List<JSONObject> items = items(s, rec);
		JSONObject first = null;
		int count = 0;
		for (JSONObject item : items)
			if (item.getInt("brandId") == brandId) {
				count++;
				if (first == null)
					first = item;
			}
		if (first == null)
			return null;
		return new JSONObject().put("id", String.valueOf(rec.getInt("id"))).put("type", rec.getInt("type"))
				.put("name", first.getString("name")).put("customerId", first.getString("cid")).put("count", count)
				.put("isMultiBrand", count < items.size() ? 1 : 0).put("createTime", rec.getString("createTime"))
				.put("text", rec.getString("text"));
	}

	private static List<JSONObject> items(SpuuServer s, JSONObject rec) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray codes = rec.getJSONArray("codes");
		for (int i = 0; i < codes.length(); i++)
			list.add(item(s, codes.getString(i)));
		return list;
	}

	private static JSONObject reduction(SpuuServer s, SpuuServer.Request r, JSONObject u) throws JSONException {
		JSONObject rec = SpuuServer.find(s.list("collection", "reductions"), "id", r.getInt("operationId", -1));
		return rec == null || rec.getInt("userId") != u.getInt("id") ? null : rec;
	}

	/** A give-away: to whom (name, and the account or phone), when, the words, photo and voice. */
	private static Object reductionInfo(SpuuServer s, SpuuServer.Request r, JSONObject u) throws JSONException {
		JSONObject rec = reduction(s, r, u);
		if (rec == null || rec.getInt("type") != 2)
			return SpuuServer.fail("没有这条赠送记录");
		List<JSONObject> items = items(s, rec);
		int brands = 0;
		for (int i = 0; i < items.size(); i++)
			if (i == 0 || items.get(i).getInt("brandId") != items.get(0).getInt("brandId"))
				brands++;
		JSONObject to = SpuuServer.find(s.list("users", "users"), "tel", rec.getString("tel"));
		return new JSONObject().put("success", 1).put("message", "").put("id", String.valueOf(rec.getInt("id")))
				.put("count", items.size()).put("isMultiBrand", brands > 1 ? 1 : 0)
				.put("name", items.get(0).getString("name")).put("createTime", rec.getString("createTime"))
				.put("reName", rec.getString("reName")).put("userName", to != null ? to.getString("userName") : rec.getString("tel"))
				.put("words", rec.getString("text")).put("picture", rec.getString("picture"))
				.put("record", rec.getString("record"));
	}

	/** The items of one give-away or self-use, newest first, 10 a page after the id sent as endTime. */
	private static Object reductionItems(SpuuServer s, SpuuServer.Request r, JSONObject u) throws JSONException {
		JSONObject rec = reduction(s, r, u);
		if (rec == null)
			return SpuuServer.fail("没有这条记录");
		List<JSONObject> items = items(s, rec);
		JSONArray data = new JSONArray();
		int after = r.getInt("endTime", Integer.MAX_VALUE);
		for (int i = items.size() - 1; i >= 0; i--) {
			JSONObject item = items.get(i);
			if (item.getInt("id") < after && data.length() < PAGE)
				data.put(new JSONObject().put("id", item.getInt("id")).put("name", item.getString("name"))
						.put("cid", item.getString("cid")));
		}
		return SpuuServer.ok(data);
	}

	private static Object scan(SpuuServer s, SpuuServer.Request r, JSONObject u) throws JSONException {
		JSONArray data = new JSONArray();
		for (String code : r.get("c").split(","))
			if (!code.trim().isEmpty())
				data.put(scanView(s, u, code));
		return SpuuServer.ok(data);
	}

	/** The items of a code range: both ends in one batch, every item whose place lies between. */
	private static List<JSONObject> range(SpuuServer s, String start, String end) throws JSONException {
		JSONObject a = item(s, start), b = item(s, end);
		if (a == null || b == null || !a.getString("batch").equals(b.getString("batch")))
			return null;
		int from = Math.min(a.getInt("seq"), b.getInt("seq")), to = Math.max(a.getInt("seq"), b.getInt("seq"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray items = s.list("collection", "items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getString("batch").equals(a.getString("batch")) && item.getInt("seq") >= from
					&& item.getInt("seq") <= to)
				list.add(item);
		}
		return list;
	}

	private static Object section(SpuuServer s, SpuuServer.Request r, JSONObject u) throws JSONException {
		List<JSONObject> list = range(s, r.get("startCode"), r.get("endCode"));
		if (list == null)
			return SpuuServer.fail("开始和结束物品不在同一批次");
		int valid = 0;
		for (JSONObject item : list)
			if (held(item, u))
				valid++;
		return SpuuServer.ok(new JSONArray()).put("startCustomerId", item(s, r.get("startCode")).getString("cid"))
				.put("endCustomerId", item(s, r.get("endCode")).getString("cid"))
				.put("batchTotal", String.valueOf(list.size())).put("batchValid", String.valueOf(valid))
				.put("batchInValid", String.valueOf(list.size() - valid));
	}

	/** The range's items that the user may (or may not) give or use, newest first, 10 a page. */
	private static Object sectionList(SpuuServer s, SpuuServer.Request r, JSONObject u, boolean valid)
			throws JSONException {
		List<JSONObject> list = range(s, r.get("startCode"), r.get("endCode"));
		if (list == null)
			return SpuuServer.fail("开始和结束物品不在同一批次");
		JSONArray data = new JSONArray();
		int after = r.getInt("endTime", Integer.MAX_VALUE), quantity = 0;
		for (int i = list.size() - 1; i >= 0; i--) {
			JSONObject item = list.get(i);
			if (held(item, u) != valid)
				continue;
			quantity++;
			if (item.getInt("id") < after && data.length() < PAGE) {
				JSONObject o = new JSONObject().put("id", item.getInt("id")).put("name", item.getString("name"))
						.put("barcode", item.getString("code"));
				data.put(valid ? o.put("cid", item.getString("cid")) : o.put("text", scanView(s, u, item.getString("code")).getString("text")));
			}
		}
		return SpuuServer.ok(data).put("quantity", quantity);
	}

	/**
	 * The items that a give-away or self-use names: each code sent, all of them the user's own; with
	 * status=1 the two codes are the ends of a range and the range's own items count. Null when one
	 * is not the user's.
	 */
	private static List<JSONObject> chosen(SpuuServer s, SpuuServer.Request r, JSONObject u, String codes)
			throws JSONException {
		String[] c = codes.split(",");
		List<JSONObject> list = new ArrayList<JSONObject>();
		if ("1".equals(r.get("status"))) {
			List<JSONObject> range = c.length == 2 ? range(s, c[0], c[1]) : null;
			if (range != null)
				for (JSONObject item : range)
					if (held(item, u))
						list.add(item);
			return list.isEmpty() ? null : list;
		}
		for (String code : c) {
			JSONObject item = item(s, code);
			if (item == null || !held(item, u))
				return null;
			list.add(item);
		}
		return list;
	}

	private static JSONArray codes(List<JSONObject> items) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject item : items)
			a.put(item.getString("code"));
		return a;
	}

	/** Gives the items to the person with that phone: they leave the user's collection for theirs. */
	private static Object changeOwner(SpuuServer s, SpuuServer.Request r, JSONObject u) throws Exception {
		List<JSONObject> items = chosen(s, r, u, r.get("c"));
		if (items == null)
			return SpuuServer.fail("有物品不属于您，不能赠送");
		String tel = r.get("tel").trim(), name = r.get("name").trim();
		if (tel.isEmpty() || name.isEmpty())
			return SpuuServer.fail("请填写接收人姓名及电话");
		if (!r.get("cid").isEmpty() && (items.size() != 1 || !items.get(0).getString("cid").equals(r.get("cid").trim())))
			return SpuuServer.fail("藏品编号不符");
		JSONObject to = SpuuServer.find(s.list("users", "users"), "tel", tel);
		for (JSONObject item : items) {
			item.put("owner", to != null ? to.getInt("id") : 0);
			if (to == null)
				item.put("ownerTel", tel);
			else
				item.remove("ownerTel");
		}
		String picture = r.get("pic").isEmpty() ? "" : store(s, "/photo/", r.get("pic"), r.get("picExt"));
		String record = r.get("record");
		if (!record.isEmpty() && !record.startsWith("http"))
			record = store(s, "/voice/", record, r.get("recordExt"));
		String now = SpuuServer.now(TIME);
		JSONArray reductions = s.list("collection", "reductions"), adds = s.list("collection", "adds");
		reductions.put(new JSONObject().put("id", SpuuServer.nextId(reductions))
				.put("userId", u.getInt("id")).put("type", 2).put("codes", codes(items)).put("createTime", now)
				.put("text", r.get("words")).put("reName", name).put("tel", tel).put("sex", r.getInt("sex", 0))
				.put("public", r.getInt("public", 0)).put("picture", picture).put("record", record));
		adds.put(new JSONObject().put("id", SpuuServer.nextId(adds))
				.put("userId", to != null ? to.getInt("id") : 0).put("tel", tel).put("type", 2)
				.put("codes", codes(items)).put("createTime", now).put("text", "来自 " + u.getString("trueName")));
		return SpuuServer.ok(new JSONArray()).put("mobileMessage", "赠送成功，已通知 " + name);
	}

	private static Object ownUse(SpuuServer s, SpuuServer.Request r, JSONObject u) throws JSONException {
		List<JSONObject> items = chosen(s, r, u, r.get("codes"));
		if (items == null)
			return SpuuServer.fail("有物品不属于您，不能自用");
		for (JSONObject item : items)
			item.put("used", true);
		JSONArray reductions = s.list("collection", "reductions");
		reductions.put(new JSONObject().put("id", SpuuServer.nextId(reductions))
				.put("userId", u.getInt("id")).put("type", 1).put("codes", codes(items)).put("createTime", SpuuServer.now(TIME))
				.put("text", r.get("remark")));
		return SpuuServer.ok(new JSONArray()).put("message", "已记录为自用");
	}

	/** Keeps sent Base64 data as a file for the run and returns the address that serves it. */
	private static String store(SpuuServer s, String dir, String base64, String ext) throws Exception {
		return HOST + s.serveUpload(dir, ext.isEmpty() ? ".bin" : ext, Base64.getMimeDecoder().decode(base64));
	}

	/** The user's voice clips or templates, newest first. */
	private static JSONArray mine(SpuuServer s, String kind, JSONObject u) throws JSONException {
		JSONArray all = s.list("collection", kind), data = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--)
			if (all.getJSONObject(i).getInt("userId") == u.getInt("id"))
				data.put(all.getJSONObject(i));
		return data;
	}

	private static Object addAudio(SpuuServer s, SpuuServer.Request r, JSONObject u) throws Exception {
		if (r.get("title").trim().isEmpty() || r.get("content").isEmpty())
			return SpuuServer.fail("请录音并填写标题");
		JSONArray audios = s.list("collection", "audios");
		audios.put(new JSONObject().put("id", SpuuServer.nextId(audios)).put("userId", u.getInt("id"))
				.put("title", r.get("title")).put("time", SpuuServer.now(TIME)).put("second", r.get("second"))
				.put("url", store(s, "/voice/", r.get("content"), r.get("ext"))));
		return SpuuServer.ok(new JSONArray());
	}

	private static Object saveMessage(SpuuServer s, SpuuServer.Request r, JSONObject u, JSONObject old)
			throws JSONException {
		String content = r.get("content").trim();
		if (content.isEmpty())
			return SpuuServer.fail("内容不能为空");
		if (r.params.containsKey("id") && old == null)
			return SpuuServer.fail("没有这条文本");
		JSONArray messages = s.list("collection", "messages");
		if (old == null)
			messages.put(old = new JSONObject().put("id", SpuuServer.nextId(messages)).put("userId", u.getInt("id")));
		old.put("content", content).put("time", SpuuServer.now(TIME));
		return SpuuServer.ok(new JSONArray());
	}

	private static Object delete(SpuuServer s, SpuuServer.Request r, JSONObject u, String kind) throws JSONException {
		JSONArray all = s.list("collection", kind);
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("id") == r.getInt("id", -1)
					&& all.getJSONObject(i).getInt("userId") == u.getInt("id")) {
				all.remove(i);
				return SpuuServer.ok(new JSONArray());
			}
		return SpuuServer.fail("没有这一条");
	}

	/** An item's page: the scan page buttons ask it through getVar('isOwner'), a business card through addContactForAll(). */
	private static Object itemPage(SpuuServer s, SpuuServer.Request r) throws JSONException {
		JSONObject item = SpuuServer.find(s.list("collection", "items"), "id", r.getInt("id", -1));
		if (item == null)
			return SpuuServer.page("藏品详情", "<p>没有这件物品</p>");
		JSONObject u = r.user();
		JSONObject value = new JSONObject().put("isOwner", u != null && held(item, u) ? 1 : 0)
				.put("cid", item.getString("cid")).put("title", item.getString("name")).put("code", item.getString("code"));
		JSONObject brand = Cards.brand(s, item.getInt("brandId"));
		JSONObject card = new JSONObject().put("name", brand.getString("brandName")).put("position", "")
				.put("company", brand.getString("brandName")).put("tel", "").put("mobile", "").put("fax", "")
				.put("email", "").put("url", HOST).put("address", "").put("postalcode", "");
		return SpuuServer.page(item.getString("name"), "<p>" + brand.getString("brandName") + " " + item.getString("cid")
				+ "</p><form><input type=\"hidden\" id=\"record\" name=\"record\"><a href=\"#record\">录音</a></form>"
				+ "<script>function getVar(k){android.setVar(k,'" + new JSONObject().put("value", value)
				+ "');}function addContactForAll(){android.addContact('" + card + "');}</script>");
	}
}
