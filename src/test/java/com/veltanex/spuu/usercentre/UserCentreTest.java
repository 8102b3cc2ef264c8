/*
 * Robolectric tests of the user centre tab and the settings screens, run against the data
 * SpuuServer holds. userCentre logs in, opens the tab and waits for its loading text to go; the
 * tests then tap rows by their text through open, follow the activities those taps start, and
 * compare screen text with the records they read from or add to the server. Some helpers play the
 * outside apps: outside catches the intent sent to another app, picture writes the JPEG a camera
 * or crop app would, file maps a FileProvider uri to its file, and post sends a raw form as the
 * app's clients do. The static Host.outside is shared by the helpers and the tests, so outside
 * clears it before each catch.
 */
package com.veltanex.spuu.usercentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.CaptureContinueActivity;
import com.veltanex.spuu.activity.CommentActivity;
import com.veltanex.spuu.activity.CommentSubmitActivity;
import com.veltanex.spuu.activity.FeedBackActivity;
import com.veltanex.spuu.activity.LoginActivity;
import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.activity.RegisterActivity;
import com.veltanex.spuu.activity.ScanDetailActivity;
import com.veltanex.spuu.activity.SendMsgActivity;
import com.veltanex.spuu.activity.config.ConfigActivity;
import com.veltanex.spuu.activity.config.ConfigUserPasswordEditActivity;
import com.veltanex.spuu.activity.user.MyBusinessCardActivity;
import com.veltanex.spuu.activity.user.UserCenterCommentActivity;
import com.veltanex.spuu.activity.user.UserCenterIntegralDetailActivity;
import com.veltanex.spuu.activity.user.UserCenterIntegralTotalActivity;
import com.veltanex.spuu.activity.user.UserCenterScanActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.host.Host;
import com.veltanex.spuu.view.refreshmore.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.veltanex.spuu.host.HostRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import server.SpuuServer;

/** The user centre and the settings, from the app's start against the replacement server. */
@RunWith(HostRunner.class)
public class UserCentreTest {
	/**
	 * Runs before each test, so code that writes photos or downloads to external storage finds the
	 * storage mounted.
	 */
	@Before
	public void device() {
		// the device's storage is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Logs in, opens the User centre tab and waits for its three counts. */
	private static Activity userCentre() throws Exception {
		MainActivity main = (MainActivity) Host.login("demo", "123456");
		main.tabClickFour();
		final Activity uc = main.getLocalActivityManager().getActivity("Module4");
		// The tab shows its loading text until its three counts have arrived; the tests read the
		// counts only after that.
		Host.waitFor(() -> !Host.texts(uc.getWindow().getDecorView()).contains("正在加载数据"));
		return uc;
	}

	/** The demo user's record on the server. */
	private static JSONObject user() throws Exception {
		// The demo user is the server record with id 1.
		return SpuuServer.find(SpuuServer.get().list("users", "users"), "id", 1);
	}

	/** The intent that the app sent to an outside app last. */
	private static Intent outside() throws Exception {
		// Clearing the field first means an intent left over from an earlier step cannot pass the
		// assertNotNull.
		Host.outside = null;
		Host.follow();
		assertNotNull(Host.outside);
		return Host.outside;
	}

	/** What a camera or crop app does: writes a size x size JPEG to the uri it was given. */
	private static void picture(Uri uri, int size) throws Exception {
		// A solid bitmap of size by size pixels; only its dimensions are checked later, as the
		// decoded upload's width.
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(90, 140, 200));
		OutputStream out = new FileOutputStream(file(uri));
		// The picture is written as JPEG at quality 90 straight into the file the uri names, as a
		// camera app would write it.
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The file behind one of the app's FileProvider uris (its "external" path is the storage's root). */
	private static File file(Uri uri) {
		// Only uris of the app's own provider are mapped; any other authority fails the test.
		assertEquals("com.veltanex.spuu.fileProvider", uri.getAuthority());
		// FileProvider keeps its roots for the process, while each test has its own external folder
		if (uri.getPath().startsWith("/root/"))
			return new File(uri.getPath().substring("/root".length()));
		return new File(Environment.getExternalStorageDirectory(), uri.getPath().replaceFirst("^/external/", ""));
	}

	/** A form posted to the server as the app's clients do. */
	private static String post(String path, String form) throws Exception {
		// setDoOutput makes the request a POST, and the form body is sent as UTF-8 bytes.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.spuu.cn" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return Host.fetch(c, "UTF-8");
	}

	/** Taps the shown row or button that holds the text (the tap lands on the control around a label). */
	private static void open(Activity a, String text) {
		View v = Host.find(Host.screen(a), text);
		assertNotNull("no \"" + text + "\" on the screen:\n" + Host.texts(Host.screen(a)), v);
		// The view is brought into sight first so that the tap reaches what the user could see.
		Host.inSight(v);
		// Labels often have no listener of their own, so the walk goes up the parents until it
		// finds the clickable row or button.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		// Idling runs the work the click posted before the test goes on.
		Host.idle();
	}

	private static String texts(Activity a) {
		return Host.texts(Host.screen(a));
	}

	private static ListView list(Activity a) {
		// The pull-to-refresh widget wraps the real ListView, which holds the rows.
		return ((PullToRefreshListView) a.findViewById(R.id.list_show)).getRefreshableView();
	}

	/** Scrolls the list to its end, where its "more" footer shows (and loads more). */
	private static void scrollToEnd(ListView l) {
		// At most 20 half-height scrolls, stopping as soon as the last item shows; each 20 ms idle
		// lets the scroll and any load it starts run.
		for (int i = 0; i < 20 && l.getLastVisiblePosition() < l.getCount() - 1; i++) {
			l.scrollListBy(l.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static int rows(ListView l) {
		// The list's adapter wraps the rows together with the footer; counting the wrapped adapter
		// leaves the footer out.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void theUserCentreShowsTheProfileWithItsCountsAndOpensTheAgreements() throws Exception {
		Activity uc = userCentre();
		String t = texts(uc);
		// The profile shows the user's name, account and the balance of 58.5.
		assertTrue(t, t.contains("张明") && t.contains("帐号: demo") && t.contains("58.5"));
		// cards held, scans, scanned codes
		assertTrue(t, t.contains("共2条记录") && t.contains("共12条记录") && t.contains("共8条记录"));

		open(uc, "用户协议");
		Activity page = Host.follow();
		assertTrue(page instanceof WebViewActivity);
		assertEquals("https://privacy.loyalty-app.example/app.html", Host.loadedUrl(page));
		open(uc, "隐私政策");
		assertEquals("https://privacy.loyalty-app.example/", Host.loadedUrl(Host.follow()));
	}

	@Test
	public void theScanHistoryPagesTakesInNewScansOnTopAndOpensEachRecordsResult() throws Exception {
		Activity uc = userCentre();
		open(uc, "扫码记录");
		Activity history = Host.follow();
		assertTrue(history instanceof UserCenterScanActivity);
		final ListView l = list(history);
		// The first page holds 10 scans.
		assertEquals(10, rows(l));
		// a scan made since: pulling the list down puts it on top, the older rows stay
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The new scan is dated today, so it sorts above every older record.
		SpuuServer.get().list("scan", "log").put(new JSONObject().put("userId", 1).put("code", "P12001").put("brandId", 12)
				.put("createTime", today + " 08:00:00"));
		Host.pullDown(history.findViewById(R.id.list_show));
		// Pulling down adds the new scan to the 10 rows already shown, giving 11.
		Host.waitFor(() -> rows(l) == 11);
		// The new scan comes first and the old top row follows it.
		assertTrue(Host.texts(l), Host.texts(l).startsWith("茗香普洱\n" + today + "\n茗香龙井\n2026-11-28"));
		scrollToEnd(l);
		// Reaching the end loads the 2 remaining records, 11 + 2 = 13.
		Host.waitFor(() -> rows(l) == 13);

		// Position 1 is the former top row, now below the new scan.
		l.performItemClick(null, 1, 0);
		Activity result = Host.awaitNext();
		assertTrue(result instanceof ScanDetailActivity);
		assertEquals("6901234500015", result.getIntent().getStringExtra("barCode")); // what its comments go under
		String t = texts(result);
		assertTrue(t, t.contains("您查询的茗香龙井为正品") && t.contains("+10积分") && t.contains("您对茗香龙井的口感满意吗？"));
		// the second scan of a code
		l.performItemClick(null, 10, 0);
		assertTrue(texts(Host.awaitNext()).contains("您查询的茗香龙井已被验证！！"));
		// the record of 11-12 is shown as a page
		l.performItemClick(null, 7, 0);
		Activity page = Host.awaitNext();
		assertTrue(page instanceof WebViewActivity);
		// The record opens as a web page addressed by its id.
		assertEquals("http://api.spuu.cn/api/uu/1.1/scanlog/view?id=106", Host.loadedUrl(page));
	}

	@Test
	public void brandsByCommentStateAndCommentingOneMarksItCommented() throws Exception {
		Activity uc = userCentre();
		open(uc, "我的评论");
		Activity comments = Host.follow();
		ListView l = (ListView) comments.findViewById(R.id.list_show);
		// All 8 scanned codes show at first, and none of them is commented yet.
		assertEquals(8, l.getAdapter().getCount());
		open(comments, "已评");
		assertEquals(0, l.getAdapter().getCount());
		open(comments, "未评");
		assertEquals(8, l.getAdapter().getCount());
		l.performItemClick(null, 0, 0); // the latest code, of 茗香龙井
		Activity add = Host.follow();
		assertTrue(add instanceof CommentSubmitActivity);
		assertTrue(texts(add).contains("茗香龙井"));
		Host.type(add, "editText_content", "冲泡三次仍有香气");
		((RatingBar) add.findViewById(R.id.ratingBar1)).setRating(4);
		open(add, "完成");
		Host.awaitText(add, "提交成功");
		Host.tap(add, "返回");
		assertTrue(add.isFinishing());
		// back on the list, which loads the states again
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(comments);
		// The list's own loading dialog must close before the tab is switched.
		Host.waitFor(() -> Host.dialog(comments) == null);
		open(comments, "已评");
		// the code commented on, not the brand's other codes
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("茗香龙井", Host.texts(l).split("\n")[0]);
		l.performItemClick(null, 0, 0);
		final Activity mine = Host.follow();
		assertTrue(mine instanceof CommentActivity);
		Host.waitFor(() -> texts(mine).contains("冲泡三次仍有香气"));
		org.json.JSONArray all = SpuuServer.get().list("scan", "comments");
		JSONObject kept = all.getJSONObject(all.length() - 1);
		assertEquals("张明", kept.getString("author"));
		assertEquals(80, kept.getInt("level"));
	}

	@Test
	public void aScanMadeSinceShowsInTheUserCentresCountsAndPointsPerCard() throws Exception {
		Activity uc = userCentre();
		assertTrue(texts(uc).contains("共12条记录"));
		MainActivity main = MainActivity.instance;
		// This menu entry opens the scan tab, kept as "Module2".
		main.findViewById(R.id.Layout_menu2).performClick();
		Host.idle();
		CaptureContinueActivity scan = (CaptureContinueActivity) main.getLocalActivityManager().getActivity("Module2");
		Host.surfaceReady(scan.getWindow().getDecorView());
		// The camera is fed a QR code once its surface is ready, and the wait ends when the scan
		// result opens.
		Host.cameraSees(scan, "http://q.qrapp.example/P11001", () -> Host.follow() instanceof ScanDetailActivity);
		main.getLocalActivityManager().dispatchPause(false); // the result opened, the tabs pause
		// Resuming the tabs lets the User centre reload its counts.
		main.getLocalActivityManager().dispatchResume();
		main.tabClickFour();
		final Activity again = main.getLocalActivityManager().getActivity("Module4");
		Host.waitFor(() -> !texts(again).contains("正在加载数据"));
		// The scan raises the scan count from 12 to 13.
		assertTrue(texts(again), texts(again).contains("共13条记录"));
		open(again, "我的积分");
		Activity points = Host.follow();
		assertTrue(points instanceof UserCenterIntegralTotalActivity);
		// The card's 320 points plus the 10 that this scan gives come to 330.
		assertTrue(texts(points), texts(points).contains("330"));
	}

	@Test
	public void theBusinessCardEnlargesTheUcodeSavesEditsAndTakesItsPhotoFromTheCamera() throws Exception {
		Activity uc = userCentre();
		open(uc, "编辑");
		final Activity card = Host.follow();
		assertTrue(card instanceof MyBusinessCardActivity);
		String t = texts(card);
		// The card's fields, joined one per line in the order shown.
		assertTrue(t, t.contains("张明\n女士\n1990-05-01\n13800000001\ndemo@spuu.example\n上海市浦东新区"));
		card.findViewById(R.id.newgrzx_uma_id).performClick();
		// Tapping the U-code shows the enlarged layout; its bitmap is drawn later, hence the wait.
		assertEquals(View.VISIBLE, card.findViewById(R.id.img_code_bg).getVisibility());
		Host.waitFor(() -> ((ImageView) card.findViewById(R.id.img_big)).getDrawable() != null);
		// the user's own U-code: scanned, it opens this business card
		assertEquals("http://q.qrapp.example/U00000001", Host.qr((ImageView) card.findViewById(R.id.img_big)));
		// A tap on the enlarged code puts it away.
		card.findViewById(R.id.img_big).performClick();
		assertEquals(View.GONE, card.findViewById(R.id.img_big_layout).getVisibility());

		Host.type(card, "newcard_phone_id", "13912345678");
		open(card, "保存");
		// the card's check takes top-level domains of 2 to 4 letters only
		assertEquals("请输入正确邮箱地址！\n返回\n", texts(card));
		Host.tap(card, "返回");
		// A two-letter top-level domain passes the check.
		Host.type(card, "edit_mail_id", "zhangming@spuu.cn");
		open(card, "保存");
		Host.awaitText(card, "保存成功！");
		Host.tap(card, "返回");
		assertEquals("13912345678", user().getString("tel"));
		// The app's local user record takes the new number along with the server.
		assertEquals("13912345678", new UserManager(card).getUserFromDB().getTel());
		assertEquals("上海明远贸易有限公司", user().getString("company")); // kept, though the card does not show it

		// the photo: enlarge it, change it, take a picture and crop it (the host plays the camera's apps);
		// it goes with the card's edits, once they pass the card's check
		Host.type(card, "newcard_phone_id", "1391234");
		// The camera folder is created before the capture so that the picture has a place to go.
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
		card.findViewById(R.id.newgrzx_photobg_id).performClick();
		open(card, "修改头像");
		open(card, "拍照");
		// The capture intent carries the uri where the camera must write its picture.
		Intent capture = outside();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(photo, 1200);
		// receiveResult hands the capture's result to the card as if the camera app had returned.
		shadowOf(card).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = outside();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop works on the same uri that the capture wrote.
		assertEquals(photo, crop.getData());
		// The crop app writes a 960-pixel picture to its own output uri.
		picture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 960);
		shadowOf(card).receiveResult(crop, Activity.RESULT_OK, null);
		// Once the crop returns, the card saves and the 7-digit number fails with a prompt for 11
		// digits.
		Host.awaitText(card, "手机号码应为11位数字！");
		Host.tap(card, "返回");
		Host.type(card, "newcard_phone_id", "13912345678");
		open(card, "保存");
		Host.awaitText(card, "保存成功！");
		// The uploaded photo's width is that of the 960-pixel crop, not the 1200-pixel capture.
		assertEquals("http://api.spuu.cn/img/avatar_1_1.jpg", user().getString("pic"));
		Bitmap uploaded = BitmapFactory.decodeStream(new URL(user().getString("pic")).openStream());
		assertEquals(960, uploaded.getWidth());
	}

	@Test
	public void settingsFindTheNewerVersionAndHandItsPackageToTheInstaller() throws Exception {
		Activity uc = userCentre();
		open(uc, "设置");
		final Activity config = Host.follow();
		assertTrue(config instanceof ConfigActivity);
		open(config, "检查更新");
		// the device asks the user to let the app install packages first
		Intent ask = outside();
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
		// Install permission is granted before the settings screen's result returns, so the check
		// for updates goes on.
		shadowOf(config.getPackageManager()).setCanRequestPackageInstalls(true);
		shadowOf(config).receiveResult(ask, Activity.RESULT_OK, null);
		Host.awaitText(config, "发现新版本，是否下载更新？");
		Host.tap(config, "下载");
		Host.outside = null;
		// The download runs in the background, so each round follows any new start and stops once
		// an intent has gone outside.
		Host.waitFor(() -> {
			Host.follow();
			return Host.outside != null;
		});
		Intent install = Host.outside;
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(SpuuServer.get().file("apk/spuu-1.9.31.apk").toPath());
		// The installer gets a file with the same bytes as the package the server holds.
		assertTrue(Arrays.equals(apk, Files.readAllBytes(file(install.getData()).toPath())));
	}

	@Test
	public void logOutEndsTheSessionOnTheServerAndTheAppForgetsTheUser() throws Exception {
		Activity uc = userCentre();
		// The sid is read before logout, which clears it, so the server can be asked about that
		// session afterwards.
		final String sid = SysParameter.sid;
		open(uc, "设置");
		Activity config = Host.follow();
		open(config, "注销账号");
		assertNotNull(Host.find(Host.screen(config), "确认注销账号：\ndemo?"));
		Host.tap(config, "确定");
		assertTrue(Host.follow() instanceof LoginActivity);
		// After logout the login state, the sid, the local user and the saved password are all
		// empty.
		assertFalse(new BaseActivity().isLogined());
		assertEquals("", SysParameter.sid);
		assertNull(new UserManager(config).getUserFromDB().getId());
		assertEquals("", config.getSharedPreferences("config", 0).getString("password", "?"));
		// The server's refusal is polled because the logout request may reach it after the screen
		// has changed.
		Host.waitFor(() -> post("/api/uu/1.1/card/balance", "sid=" + sid).contains("请重新登录"));
	}

	@Test
	public void theAccountsPasswordChangesOnlyWithTheRightOldOneAndTheNextStartLogsInWithTheNewOne() throws Exception {
		Activity uc = userCentre();
		open(uc, "设置");
		Activity config = Host.follow();
		open(config, "账号管理");
		final Activity edit = Host.follow();
		assertTrue(edit instanceof ConfigUserPasswordEditActivity);
		Host.type(edit, "edt_old_password", "654321");
		Host.type(edit, "edt_new_password", "abc2468");
		Host.type(edit, "edt_new_password_again", "abc2468");
		open(edit, "完成");
		// A wrong old password gets a toast, and the server keeps the old password.
		assertEquals("原密码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", user().getString("password"));

		Host.type(edit, "edt_old_password", "123456");
		Host.type(edit, "edt_new_password", "abc2468");
		Host.type(edit, "edt_new_password_again", "abc2468");
		open(edit, "完成");
		Host.awaitText(edit, "密码修改成功，请记住新密码!");
		assertEquals("abc2468", user().getString("password"));
		// the next start logs in by itself with what the app kept
		SysParameter.sid = "";
		SysParameter.currentUserId = 0;
		SysParameter.currentPassword = "";
		Host.start();
		assertTrue(Host.awaitNext() instanceof MainActivity);
	}

	@Test
	public void feedbackOf1To499CharactersIsSentHelpAndAboutShowAndAFriendGetsAText() throws Exception {
		Activity uc = userCentre();
		open(uc, "设置");
		Activity config = Host.follow();
		open(config, "意见反馈");
		final Activity feedback = Host.follow();
		assertTrue(feedback instanceof FeedBackActivity);
		open(feedback, "提交");
		assertNotNull(Host.find(Host.screen(feedback), "请输入您的宝贵意见后再提交！"));
		Host.dialog().dismiss();
		// new char[500] holds 500 '\0' chars, and replace turns them into 500 characters, which
		// the limit rejects; 499 is the longest text accepted.
		Host.type(feedback, "edit_content", new String(new char[500]).replace('\0', '好'));
		open(feedback, "提交");
		assertNotNull(Host.find(Host.screen(feedback), "抱歉，字数限制为500字！"));
		Host.dialog().dismiss();
		Host.type(feedback, "edit_content", "希望能按品牌筛选扫码记录");
		open(feedback, "提交");
		Host.awaitText(feedback, "提交成功，感谢您对尚品优优的支持！");
		JSONObject kept = SpuuServer.get().list("usercentre", "suggestions").getJSONObject(0);
		assertEquals("希望能按品牌筛选扫码记录", kept.getString("content"));
		assertEquals(1, kept.getInt("userId"));
		Host.dialog().dismiss();
		// The & and = must reach the server unchanged, so the form's encoding is checked too.
		Host.type(feedback, "edit_content", "扫码&积分=好");
		open(feedback, "提交");
		// The second suggestion is stored asynchronously, so the test waits until there are two.
		Host.waitFor(() -> SpuuServer.get().list("usercentre", "suggestions").length() == 2);
		assertEquals("扫码&积分=好", SpuuServer.get().list("usercentre", "suggestions").getJSONObject(1).getString("content"));

		open(config, "帮助中心");
		Activity help = Host.follow();
		open(help, "如何修改密码");
		assertNotNull(Host.find(Host.screen(help), "登录后进入【设置】、点击【账号管理】->修改密码"));

		open(config, "关于");
		assertTrue(texts(Host.follow()).contains("版本号：1.9.30"));

		open(config, "推荐给好友");
		Activity sms = Host.follow();
		assertTrue(sms instanceof SendMsgActivity);
		Host.type(sms, "edit_phone", "13900001111");
		Host.type(sms, "edit_content", "推荐你用SPUU扫码验真");
		open(sms, "发送");
		// The SMS manager's shadow records the last text sent, with its number and body.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900001111", sent.getDestinationAddress());
		assertEquals("推荐你用SPUU扫码验真", sent.getText());

		Host.tap(config, "返回");
		assertTrue(config.isFinishing());
	}

	@Test
	public void theMainMenuLetsAGuestCheckForUpdatesRegisterOrLogIn() throws Exception {
		// The server is started without a login, so the app opens as a guest.
		Host.server();
		final MainActivity guest = (MainActivity) Host.guest();
		// choose picks an entry from the main menu.
		Host.choose(guest, "检查更新");
		Host.awaitText(guest, "发现新版本，是否下载更新？");
		Host.tap(guest, "以后再说");
		Host.choose(guest, "注册");
		assertTrue(Host.follow() instanceof RegisterActivity);
		Host.choose(guest, "登录");
		assertTrue(Host.follow() instanceof LoginActivity);
	}

	@Test
	public void pointsPerCardOpenEachCardsLog() throws Exception {
		Activity uc = userCentre();
		open(uc, "我的积分");
		Activity total = Host.follow();
		assertTrue(total instanceof UserCenterIntegralTotalActivity);
		String t = texts(total);
		// Each card shows with its points: 320 and 0.
		assertTrue(t, t.contains("茗香茶坊会员卡\n320") && t.contains("优品生活超市卡\n0"));
		ListView cards = (ListView) total.findViewById(R.id.list_show);
		// a row that the list hands on to another card shows that card
		assertEquals(Host.texts(cards.getAdapter().getView(1, null, cards)),
				Host.texts(cards.getAdapter().getView(1, cards.getAdapter().getView(0, null, cards), cards)));
		cards.performItemClick(null, 0, 0);
		final Activity log = Host.follow();
		assertTrue(log instanceof UserCenterIntegralDetailActivity);
		final ListView l = list(log);
		// The first page of the card's points log holds 10 entries.
		Host.waitFor(() -> l.getAdapter() != null && rows(l) == 10);
		t = texts(log);
		assertTrue(t, t.contains("茗香茶坊会员卡（320分）") && t.contains("茗香龙井\n类型：扫码\n积分：10\n2026-11-28"));
		scrollToEnd(l);
		// Scrolling to the end loads the last 2 entries, making 12.
		Host.waitFor(() -> rows(l) == 12);
	}
}
