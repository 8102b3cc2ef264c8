package com.veltanex.spuu.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.AdvActivity;
import com.veltanex.spuu.activity.CaptureContinueActivity;
import com.veltanex.spuu.activity.CommentActivity;
import com.veltanex.spuu.activity.CommentSubmitActivity;
import com.veltanex.spuu.activity.ContactSaveActivity;
import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.activity.ScanDetailActivity;
import com.veltanex.spuu.activity.WaitDialogActivity;
import com.veltanex.spuu.activity.brandcard.MyBrandNewsActivity;
import com.veltanex.spuu.activity.decoderesult.DecodeResultForOtherActivity;
import com.veltanex.spuu.activity.decoderesult.DecodeResultForOtherTextActivity;
import com.veltanex.spuu.activity.decoderesult.ScanPresentListActivity;
import com.veltanex.spuu.activity.decoderesult.ShowBarcodeActivity;
import com.veltanex.spuu.activity.decoderesult.ShowTextActivity;
import com.veltanex.spuu.activity.webview.JavaScriptinterface;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.veltanex.spuu.host.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(HostRunner.class)
public class ScanTest {
	private static final String QR = "http://q.qrapp.example/";

	/** Job 1: a product's code from the Scan tab verifies as genuine and earns its points on the brand's card. */
	@Test
	public void aProductCodeVerifiesAsGenuineAndEarnsItsPoints() throws Exception {
		Activity main = Host.login("demo", "123456");
		Activity detail = scan(scanTab(main), QR + "P11001");
		assertEquals(ScanDetailActivity.class, detail.getClass());
		assertShows(detail, "您查询的茗香龙井为正品", "当前用户：(张明)+10积分");
		assertEquals("P11001", detail.getIntent().getStringExtra("barCode"));
		assertEquals(330, Host.walletEntry(1, 1).getInt("integral"));
	}

	/**
	 * Points come only with the first verification; a result shown as a page opens the web view; a
	 * code that the server does not know shows its message.
	 */
	@Test
	public void aVerifiedCodeAPageResultAndAnUnknownCode() throws Exception {
		Activity main = Host.login("demo", "123456");
		scan(scanTab(main), QR + "P11002");
		backToTab(main);
		Activity again = scan(tab(main), QR + "P11002");
		assertShows(again, "您查询的茗香龙井已被验证！！", "茗香龙井，一物一码，扫码验真。");
		assertEquals(330, Host.walletEntry(1, 1).getInt("integral"));
		backToTab(main);
		Host.cameraSees(tab(main), QR + "P31001", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("扫描结果", page.getStringExtra("webViewTitle"));
		assertTrue(Host.fetch(page.getStringExtra("weburl")).contains("您查询的优品鲜奶为正品"));
		assertEquals(3, Host.walletEntry(1, 3).getInt("integral"));
		backToTab(main);
		final CaptureContinueActivity scan = tab(main);
		Host.cameraSees(scan, QR + "NOSUCH", new Callable<Boolean>() {
			public Boolean call() {
				return Host.find(Host.screen(scan), "未查询到该码的信息，请谨防假冒！") != null;
			}
		});
	}

	/** A guest sees the points to claim, gets none, and must log in to answer, read news or comments. */
	@Test
	public void aGuestIsShownThePointsButMustLogInForTheRest() throws Exception {
		CaptureContinueActivity scan = guestScanTab();
		Activity detail = scan(scan, QR + "P11001");
		assertShows(detail, "本次验证获得(10)积分，请登录领取");
		assertEquals(320, Host.walletEntry(1, 1).getInt("integral"));
		for (String row : new String[] { "您是在哪里买到茗香龙井的？", "查看新闻资讯", "查看评论日志" }) {
			tapRow(detail, row);
			assertShows(((AlertDialog) Host.dialog(detail)).getWindow().getDecorView(), "请登录后操作！");
			Host.dialog(detail).dismiss();
		}
		assertNull(Host.follow());
	}

	/** Job 2: continuous scanning checks each code on the server into the list; "finish" opens the list of items. */
	@Test
	public void continuousScanningChecksEachCodeAndFinishOpensTheScannedItems() throws Exception {
		Activity main = Host.login("demo", "123456");
		final CaptureContinueActivity scan = scanTab(main);
		scan.findViewById(R.id.btn_cut).performClick();
		String[] codes = { "C41001", "C41003", "NOSUCH" };
		for (int i = 0; i < codes.length; i++) {
			final int n = i + 1;
			Host.cameraSees(scan, QR + codes[i], new Callable<Boolean>() {
				public Boolean call() {
					return scan.getListScan().size() == n;
				}
			});
		}
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return scan.getCodemap().isEmpty();
			}
		});
		String rows = Host.rows((AdapterView<?>) scan.findViewById(R.id.list_show));
		assertTrue(rows, rows.contains("1、花漾面霜礼盒  HY-0001"));
		assertTrue(rows, rows.contains("2、花漾面霜礼盒 您不是该物品的持有人"));
		assertTrue(rows, rows.contains("3、未知物品 无此物品"));
		scan.findViewById(R.id.btn_finish).performClick();
		Activity list = Host.follow();
		assertEquals(ScanPresentListActivity.class, list.getClass());
		assertEquals(3, scan.getListScan().size());
	}

	/** Job 3: a foreign URL code: open it in the browser, see the code's image and its whole text. */
	@Test
	public void aForeignUrlCodeOpensInTheBrowserAndShowsItsImageAndText() throws Exception {
		CaptureContinueActivity scan = guestScanTab();
		String url = "https://www.example.com/item?id=7";
		Activity result = scan(scan, url);
		assertEquals(DecodeResultForOtherActivity.class, result.getClass());
		tapRow(result, url);
		Host.tap(result, "确定");
		assertNull(Host.follow());
		assertEquals(Intent.ACTION_VIEW, Host.outside.getAction());
		assertEquals(url, Host.outside.getDataString());
		tapRow(result, "查看条码图片");
		Activity image = Host.follow();
		assertEquals(ShowBarcodeActivity.class, image.getClass());
		assertNotNull(((BitmapDrawable) ((ImageView) image.findViewById(R.id.img_barcode)).getDrawable()).getBitmap());
		tapRow(result, "查看详细内容");
		Activity text = Host.follow();
		assertEquals(ShowTextActivity.class, text.getClass());
		assertShows(text, url);
	}

	/** A phone number code dials it; a plain text code is copied. */
	@Test
	public void aPhoneCodeDialsAndATextCodeIsCopied() throws Exception {
		Activity phone = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DecodeResultForOtherActivity.class)
				.putExtra("code", "tel:10086"));
		assertShows(phone, "电话号码");
		tapRow(phone, "10086");
		Host.tap(phone, "确定");
		Host.follow();
		assertEquals("android.intent.action.CALL", Host.outside.getAction());
		assertEquals("tel:10086", Host.outside.getDataString());
		Activity text = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DecodeResultForOtherTextActivity.class)
				.putExtra("code", "会员日 全场八折"));
		Host.tap(text, "复制");
		ClipboardManager clip = (ClipboardManager) text.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("会员日 全场八折", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertShows(Host.screen(text), "复制成功");
	}

	/**
	 * Job 4: from the result, the brand summary page; the questionnaire's answer is sent, marked, and
	 * shown as answered on the next scan; news and comments open for a logged-in user.
	 */
	@Test
	public void fromAResultTheSummaryTheQuestionnaireNewsAndComments() throws Exception {
		Activity main = Host.login("demo", "123456");
		final Activity detail = scan(scanTab(main), QR + "P11001");
		detail.findViewById(R.id.layout_brand_info).performClick();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(Host.fetch(page.getStringExtra("weburl")).contains("明前龙井，清香回甘。"));

		final View row = answer(detail, "您对茗香龙井的口感满意吗？", 1);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) row.findViewById(R.id.textView_integral)).getText().toString().equals("√");
			}
		});

		tapRow(detail, "查看新闻资讯");
		Activity news = Host.follow();
		assertEquals(MyBrandNewsActivity.class, news.getClass());
		assertEquals(11, news.getIntent().getIntExtra("brandid", 0));
		tapRow(detail, "查看评论日志");
		Activity comments = Host.follow();
		assertEquals(CommentActivity.class, comments.getClass());
		assertEquals("P11001", comments.getIntent().getStringExtra("barCode"));

		backToTab(main);
		Activity next = scan(tab(main), QR + "P11002");
		assertEquals("√", ((TextView) row(next, "您对茗香龙井的口感满意吗？").findViewById(R.id.textView_integral))
				.getText().toString());
		assertEquals("", ((TextView) row(next, "您是在哪里买到茗香龙井的？").findViewById(R.id.textView_integral))
				.getText().toString());
	}

	/** An answer that the server refuses marks no question and shows the server's message. */
	@Test
	public void aRefusedAnswerMarksNoQuestion() throws Exception {
		Activity main = Host.login("demo", "123456");
		Activity first = scan(scanTab(main), QR + "P11001");
		final Activity stale = Host.launch(first.getIntent()); // the same result opened twice
		final View answered = answer(first, "您对茗香龙井的口感满意吗？", 0);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) answered.findViewById(R.id.textView_integral)).getText().length() > 0;
			}
		});
		View again = answer(stale, "您对茗香龙井的口感满意吗？", 2);
		Host.awaitText(stale, "您已回答过这个问题");
		assertEquals("", ((TextView) row(stale, "您是在哪里买到茗香龙井的？").findViewById(R.id.textView_integral)).getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.textView_integral).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.progressbar).getVisibility());
	}

	/**
	 * Job 5: a brand's comments; rate and comment (an empty comment is refused with the server's
	 * message), and the new comment shows at the top; my comments on the code.
	 */
	@Test
	public void aNewCommentShowsInTheBrandsListAndInMyCommentsOnTheCode() throws Exception {
		Activity main = Host.login("demo", "123456");
		Activity detail = scan(scanTab(main), QR + "P11001");
		tapRow(detail, "查看评论日志");
		final Activity list = Host.follow();
		waitForRows(list, 2);
		String rows = rows(list);
		assertTrue(rows, rows.indexOf("作者:匿名") < rows.indexOf("作者:茶友老王"));

		Host.tap(list, "添加");
		Activity submit = Host.follow();
		assertEquals(CommentSubmitActivity.class, submit.getClass());
		Host.tap(submit, "完成");
		Host.awaitText(submit, "请填写评论内容");
		Host.dialog(submit).dismiss();
		((RatingBar) submit.findViewById(R.id.ratingBar1)).setRating(4);
		Host.type(submit, "editText_content", "茶香浓郁，值得回购。");
		Host.tap(submit, "完成");
		Host.awaitText(submit, "提交成功");
		Host.tap(submit, "返回");
		assertTrue(submit.isFinishing());
		Host.returns(list, submit);
		assertShows(list, "评论(3份)");
		assertTrue(rows(list).startsWith("作者:张明"));
		assertEquals(4f, ((RatingBar) firstRow(list).findViewById(R.id.comment_level_rate)).getRating(), 0.01f);

		Activity mine = Host.launch(new Intent(list.getIntent()).putExtra("UserCenterCommentActivity", true));
		waitForRows(mine, 1);
		assertTrue(rows(mine), rows(mine).contains("茶香浓郁，值得回购。"));
	}

	/** Job 6: a result with an ad: the package is downloaded and unpacked, played for its time, then the result opens. */
	@Test
	public void aScanWithAnAdPlaysItThenOpensTheResult() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(500, 0); // the device's player takes the sound file
			}
		});
		Activity main = Host.login("demo", "123456");
		Activity wait = scan(scanTab(main), QR + "P12001");
		assertEquals(WaitDialogActivity.class, wait.getClass());
		Activity adv = Host.awaitNext();
		assertEquals(AdvActivity.class, adv.getClass());
		File dir = new File(adv.getFilesDir(), "adv/12");
		assertTrue(new File(dir, "ad.gif").isFile() && new File(dir, "ad.mp3").isFile());
		assertTrue((Boolean) ReflectionHelpers.getField(adv, "mediaPlaying"));
		Activity detail = Host.awaitNext();
		assertEquals(ScanDetailActivity.class, detail.getClass());
		assertTrue(adv.isFinishing());
		assertShows(detail, "您查询的茗香普洱为正品", "当前用户：(张明)+15积分");
	}

	/** A user's U-code opens the business card's page, whose 保存名片 hands the card's fields to a new contact. */
	@Test
	public void aUsersUcodeOpensTheBusinessCardAndSavesItAsAContact() throws Exception {
		Activity main = Host.login("demo", "123456");
		Activity page = scan(scanTab(main), QR + "U00000001");
		assertEquals(WebViewActivity.class, page.getClass());
		Host.pageFinished(page);
		assertShows(page, "名片详情", "保存名片");
		Host.touch(Host.find(Host.screen(page), "保存名片"));
		assertEquals("javascript:addContactForAll();", Host.loadedUrl(page));
		// what the page's addContactForAll() does: it hands its card to the app's bridge
		String html = Host.fetch(page.getIntent().getStringExtra("weburl"));
		Matcher script = Pattern.compile("var card = (\\{.*?\\});\\s*function addContactForAll\\(\\) \\{ android\\.addContact\\(JSON\\.stringify\\(card\\)\\); \\}").matcher(html);
		assertTrue(html, script.find());
		((JavaScriptinterface) shadowOf(Host.webView(page)).getJavascriptInterface("android")).addContact(script.group(1));
		Activity contact = Host.follow();
		assertEquals(ContactSaveActivity.class, contact.getClass());
		assertShows(contact, "张明", "13800000001", "demo@spuu.example", "上海明远贸易有限公司", "上海市浦东新区");
		Host.inSight(Host.find(Host.screen(contact), "上海市浦东新区"));
	}

	// ---- the Scan tab and the camera ----

	/**
	 * A guest's main screen, which opens on the Scan tab: the server up and no session left from an
	 * earlier test in this JVM; its camera's surface comes up.
	 */
	private static CaptureContinueActivity guestScanTab() throws Exception {
		Host.server();
		Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Host.follow(); // its permission requests: granted
		CaptureContinueActivity scan = CaptureContinueActivity.instance;
		Host.surfaceReady(scan.getWindow().getDecorView());
		return scan;
	}

	/** Taps the main screen's Scan tab; its camera's surface comes up. */
	private static CaptureContinueActivity scanTab(Activity main) {
		main.findViewById(R.id.Layout_menu2).performClick();
		Host.idle();
		CaptureContinueActivity scan = tab(main);
		Host.surfaceReady(scan.getWindow().getDecorView());
		return scan;
	}

	private static CaptureContinueActivity tab(Activity main) {
		return (CaptureContinueActivity) ((MainActivity) main).getLocalActivityManager().getActivity("Module2");
	}

	/** Back on the main screen from a result: its tab resumes, which opens the camera again. */
	private static void backToTab(Activity main) {
		((MainActivity) main).getLocalActivityManager().dispatchPause(false); // when the result opened
		((MainActivity) main).getLocalActivityManager().dispatchResume();
		Host.idle();
	}

	/**
	 * Scans a QR code; returns the screen that the app opens for it. As on the device, the main screen
	 * then pauses its tab, which closes the camera; a screen that frames still in the decoder opened
	 * again meanwhile is dropped.
	 */
	private static Activity scan(CaptureContinueActivity scan, String text) throws Exception {
		final Activity[] next = new Activity[1];
		Host.cameraSees(scan, text, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (next[0] = Host.follow()) != null;
			}
		});
		MainActivity.instance.getLocalActivityManager().dispatchPause(false);
		Host.idle();
		Intent again;
		while ((again = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
				&& next[0].getComponentName().equals(again.getComponent()))
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next[0];
	}

	// ---- lists and screens ----

	/** A row of a list on the screen: the list, the row's position there and the row. */
	private static final class Row {
		final AdapterView<?> list;
		final int position;
		final View view;

		Row(AdapterView<?> list, int position, View view) {
			this.list = list;
			this.position = position;
			this.view = view;
		}
	}

	/** The first row of the screen's lists that shows the text (the shown row, else one made by the adapter). */
	private static Row find(Activity a, String text) {
		for (AdapterView<?> list : lists(a.getWindow().getDecorView()))
			for (int i = 0; i < list.getCount(); i++) {
				View row = rowAt(list, i);
				if (Host.find(row, text) != null)
					return new Row(list, i, row);
			}
		throw new AssertionError("no row \"" + text + "\":\n" + Host.texts(a.getWindow().getDecorView()));
	}

	private static View row(Activity a, String text) {
		return find(a, text).view;
	}

	private static View rowAt(AdapterView<?> list, int i) {
		View shown = list.getChildAt(i - list.getFirstVisiblePosition());
		return shown != null ? shown : list.getAdapter().getView(i, null, list);
	}

	/** Taps the row that shows the text. */
	private static View tapRow(Activity a, String text) {
		Row row = find(a, text);
		row.list.performItemClick(row.view, row.position, row.list.getItemIdAtPosition(row.position));
		Host.idle();
		return row.view;
	}

	/** Taps the question and answers it with the option at that index. */
	private static View answer(Activity detail, String question, int option) {
		View row = tapRow(detail, question);
		shadowOf((AlertDialog) Host.dialog(detail)).clickOnItem(option);
		Host.tap(detail, "确定");
		return row;
	}

	private static java.util.List<AdapterView<?>> lists(View v) {
		java.util.List<AdapterView<?>> out = new java.util.ArrayList<AdapterView<?>>();
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
			out.add((AdapterView<?>) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(lists(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The texts of the screen's first list's rows, in order. */
	private static String rows(Activity a) {
		return Host.rows(lists(a.getWindow().getDecorView()).get(0));
	}

	private static View firstRow(Activity a) {
		AdapterView<?> list = lists(a.getWindow().getDecorView()).get(0);
		return list.getAdapter().getView(0, null, list);
	}

	private static void waitForRows(final Activity a, final int n) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				java.util.List<AdapterView<?>> l = lists(a.getWindow().getDecorView());
				return !l.isEmpty() && l.get(0).getCount() == n;
			}
		});
	}

	private static void assertShows(Activity a, String... texts) {
		assertShows(a.getWindow().getDecorView(), texts);
	}

	private static void assertShows(View root, String... texts) {
		String shown = Host.texts(root);
		for (String t : texts)
			assertTrue("no \"" + t + "\" in:\n" + shown, shown.contains(t));
	}
}
