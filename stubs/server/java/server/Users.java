package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the server stand-in: users and their sessions. Users are kept in data/users.json's "users"
 * (registration adds to it); a login hands out a sid, which later requests send back.
 */
final class Users {
	/** The message that the app's clients answer by logging in again: it holds 登录 after its start. */
	static final String NEED_LOGIN = "请重新登录";
	/** The start of the codes that the app's scanner checks on the server (CaptureContinueActivity). */
	static final String QR = "http://q.qrapp.example/";
	/** The key with which the app encrypts the name and password that it sends to log in. */
	private static final String APP_KEY = "YOUR_16_CHAR_KEY";

	private static final Map<String, Integer> sessions = new HashMap<String, Integer>();

	static void register(final SpuuServer s) {
		sessions.clear();
		s.route("/api/uu/1.1/user/login", r -> login(s, r));
		s.route("/api/uu/1.1/user/regist", r -> regist(s, r));
		s.route("/api/uu/1.1/user/pwdForget", r -> {
			JSONObject u = SpuuServer.find(s.list("users", "users"), "userName", r.get("username"));
			String email = u == null ? "" : u.optString("email", "");
			return SpuuServer.page("找回密码", email.isEmpty()
					? "<form method=\"get\">用户名：<input name=\"username\"><input type=\"submit\" value=\"找回密码\"></form>"
					: "<p>重置密码的邮件已发送到 " + email.replaceAll("^(.).*@", "$1***@") + "，请查收。</p>");
		});
		SpuuServer.Api privacy = r -> {
			return SpuuServer.page("隐私政策", "<p>我们只收集提供服务所需的信息：帐号、设备标识和您扫描的商品码，"
					+ "不会向第三方出售您的个人信息。</p>");
		};
		s.route("/", privacy);
		SpuuServer.Api agreement = r -> {
			return SpuuServer.page("用户协议", "<p>使用本应用即表示您同意遵守本协议与隐私政策。</p>");
		};
		s.route("/agreement.html", agreement);
		s.route("/app.html", agreement);
		s.route("/img/code.png", r -> SpuuServer.qr(r.get("c")));
		s.route("/api/uu/1.1/user/logout", r -> {
			sessions.remove(r.get("sid"));
			return SpuuServer.ok(new JSONArray());
		});
	}

	static JSONObject bySid(SpuuServer s, String sid) throws JSONException {
		Integer id = sessions.get(sid);
		return id == null ? null : SpuuServer.find(s.list("users", "users"), "id", id);
	}

	/** The user's own code, the U-code of the business card: scanned, it opens the card. */
	static String code(JSONObject u) throws JSONException {
		return String.format("U%08d", u.getInt("id"));
	}

	/** The user whose own code this is, or null. */
	static JSONObject byCode(SpuuServer s, String code) throws JSONException {
		JSONArray users = s.list("users", "users");
		for (int i = 0; i < users.length(); i++)
			if (code(users.getJSONObject(i)).equals(code))
				return users.getJSONObject(i);
		return null;
	}

	static JSONObject needLogin() throws JSONException {
		return SpuuServer.fail(NEED_LOGIN);
	}

	private static Object login(SpuuServer s, SpuuServer.Request r) throws JSONException {
		String name = plain(r.get("uname"));
		String password = plain(r.get("pwd"));
		JSONObject user = SpuuServer.find(s.list("users", "users"), "userName", name);
		if (user == null || !user.getString("password").equals(password))
			return SpuuServer.fail("用户名或密码错误");
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, user.getInt("id"));
		JSONObject reply = SpuuServer.ok(view(user)).put("sid", sid).put("message", "登录成功");
		user.put("lastLoginTime", SpuuServer.now("yyyy-MM-dd HH:mm"));
		return reply;
	}

	private static Object regist(SpuuServer s, SpuuServer.Request r) throws JSONException {
		String name = plain(r.get("uname")).trim();
		String password = plain(r.get("pwd"));
		if (name.isEmpty() || password.length() < 6)
			return SpuuServer.fail("请输入用户名和不少于6位的密码");
		JSONArray users = s.list("users", "users");
		if (SpuuServer.find(users, "userName", name) != null)
			return SpuuServer.fail("用户名已被注册");
		users.put(new JSONObject().put("id", SpuuServer.nextId(users)).put("userName", name).put("password", password)
				.put("trueName", "").put("sex", "").put("tel", "").put("email", "").put("birthday", "").put("address", "")
				.put("nickName", "").put("company", "").put("lastLoginTime", "").put("totalBalance", 0)
				.put("messageCount", 0).put("notify", 1));
		return SpuuServer.ok(new JSONArray()).put("message", "注册成功");
	}

	/** The user as the login reply carries it (UserService reads every field). */
	static JSONObject view(JSONObject u) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", u.getInt("id"));
		for (String k : new String[] { "userName", "trueName", "email", "tel", "birthday", "sex", "address",
				"nickName", "lastLoginTime", "company" })
			o.put(k, u.optString(k, ""));
		o.put("userNameType", "1");
		o.put("pic", u.optString("pic", "http://api.spuu.cn/img/avatar.png"));
		o.put("small_pic", u.optString("pic", "http://api.spuu.cn/img/avatar.png"));
		o.put("codeImgUrl", SpuuServer.codeImage(QR + code(u)));
		o.put("isEmailVerified", "0");
		o.put("isTelVerified", "0");
		o.put("totalBalance", u.optDouble("totalBalance", 0));
		o.put("messageCount", u.optInt("messageCount", 0));
		o.put("notify", u.optInt("notify", 1));
		return o;
	}

	/** The app sends the name and password AES-encrypted as hex (login, register) or plain (its relogin). */
	static String plain(String sent) {
		if (sent.length() == 0 || sent.length() % 32 != 0 || !sent.matches("[0-9A-Fa-f]+"))
			return sent;
		try {
			byte[] bytes = new byte[sent.length() / 2];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) Integer.parseInt(sent.substring(2 * i, 2 * i + 2), 16);
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(APP_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			// the app pads with bytes below the space character, which trimming removes
			return new String(c.doFinal(bytes), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			return sent;
		}
	}
}
