package com.veltanex.spuu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.SpuuApplication;
import com.veltanex.spuu.activity.HomePageActivity;
import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.activity.brandcard.MyBrandNewsActivity;
import com.veltanex.spuu.activity.user.UserCenterActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.host.Host;
import com.veltanex.spuu.model.SpUserNews;
import com.veltanex.spuu.view.banner.CircleFlowIndicator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.veltanex.spuu.host.HostRunner;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import server.SpuuServer;

/** The Home tab: greeting, news carousel, recommended brands, refresh, the news list and its pages. */
@RunWith(HostRunner.class)
public class HomeTabTest {
	@Test
	public void greetingShowsTheUserAndLastLoginAndTheAvatarOpensTheUserCentre() throws Exception {
		MainActivity main = (MainActivity) Host.login("demo", "123456");
		HomePageActivity home = home(main);
		String shown = Host.texts(laidOut(home));
		assertTrue(shown, shown.contains("尊敬的 张明 您好！"));
		assertTrue(shown, shown.contains("您上次登录时间:2026-12-01 09:30"));
		ImageView avatar = (ImageView) home.findViewById(R.id.imageView1);
		awaitImage(avatar, "avatar.png");

		avatar.performClick();
		Host.idle();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof UserCenterActivity);
	}

	@Test
	public void carouselShowsTheLatestPromotionsAndOpensTheShownOnesPage() throws Exception {
		HomePageActivity home = home((MainActivity) Host.login("demo", "123456"));
		laidOut(home);
		// the newest three news of the app and of the user's cards (1 and 3); card 2's news is not the user's
		assertEquals("SPUU新年感恩回馈", indicatorText(home));
		assertEquals(3, ((SpuuApplication) home.getApplication()).getSpUserNewsList().size());
		View page = shownPage((ViewGroup) home.findViewById(R.id.viewflow));
		awaitImage((ImageView) page.findViewById(R.id.imgView), "news101.png");

		page.performClick();
		WebViewActivity web = (WebViewActivity) Host.follow();
		String url = Host.loadedUrl(web);
		assertTrue(url, url.startsWith("http://api.brandapp.example/api/uu/1.1/news/read?id=101&"));
		assertTrue(fetch(url).contains("<title>SPUU新年感恩回馈</title>"));
	}

	@Test
	public void returningShowsTheCachedBrandsAndRefreshReloadsNewsAndBrands() throws Exception {
		MainActivity main = (MainActivity) Host.login("demo", "123456");
		HomePageActivity home = home(main);
		// the catalogue's cards that the user does not hold, with their logos
		String shown = Host.texts(laidOut(home));
		assertTrue(shown, shown.contains("麦田烘焙会员卡") && shown.contains("花漾美妆会员卡"));
		assertFalse(shown, shown.contains("茗香茶坊会员卡"));
		awaitImage((ImageView) home.findViewById(R.id.imageview1), "card2_logo.png");

		// the user takes card 2 and leaves the home tab; the main screen, opened again from another screen,
		// builds its home from the brands kept for the user and the news kept by the app
		takeCard2();
		main.tabClickFour();
		main = (MainActivity) Host.launch(new Intent(main, MainActivity.class));
		home = home(main);
		assertTrue(Host.texts(laidOut(home)).contains("麦田烘焙会员卡"));
		assertEquals("SPUU新年感恩回馈", indicatorText(home));

		Host.tap(home, "刷新");
		final HomePageActivity h = home;
		Host.waitFor(() -> !Host.texts(laidOut(h)).contains("麦田烘焙会员卡"));
		assertTrue(Host.texts(laidOut(home)).contains("花漾美妆会员卡"));
		assertEquals("麦田吐司周末半价", indicatorText(home));
	}

	@Test
	public void moreNewsListsTheUsersNewsReadOrNotPagedAndOpeningOneMarksItRead() throws Exception {
		HomePageActivity home = home((MainActivity) Host.login("demo", "123456"));
		MyBrandNewsActivity list = moreNews(home);
		String shown = Host.texts(list.getWindow().getDecorView());
		assertTrue(shown, shown.contains("品牌让利") && shown.contains("SPUU  2026-12-10 10:00:00"));
		assertFalse(shown, shown.contains("麦田吐司周末半价"));
		assertFalse(shown, shown.contains("优品生活超市店庆满减")); // the second page
		assertTrue(unread(list, "SPUU新年感恩回馈"));
		assertFalse(unread(list, "扫码积分翻倍周"));

		// scrolled to the end, "more" brings the older news after the last one shown
		final ListView rows = (ListView) list.findViewById(android.R.id.list);
		rows.setSelection(rows.getCount() - 2); // the last news; the footer cannot be selected
		Host.idle();
		Host.tap(list, "点击加载更多");
		Host.waitFor(() -> rows.getAdapter().getCount() == 9 + 1); // and the footer
		rows.setSelection(rows.getCount() - 2); // the last news; the footer cannot be selected
		Host.idle();
		assertTrue(Host.texts(list.getWindow().getDecorView()).contains("积分兑换礼品上新"));

		// the user takes card 2: pulled down, the list brings its news, newer than the newest shown, on top
		takeCard2();
		rows.setSelection(0);
		Host.idle();
		Host.pullDown(list.findViewById(R.id.list_show));
		Host.waitFor(() -> rows.getAdapter().getCount() == 10 + 1);
		assertEquals("麦田吐司周末半价", ((SpUserNews) rows.getAdapter().getItem(0)).getTitle());

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		load((WebViewActivity) Host.follow());
		assertFalse(unread(moreNews(home), "SPUU新年感恩回馈"));
	}

	@Test
	public void webViewShowsTheHandedPageWithItsTitleAndGoesBack() throws Exception {
		HomePageActivity home = home((MainActivity) Host.login("demo", "123456"));
		laidOut(home);
		shownPage((ViewGroup) home.findViewById(R.id.viewflow)).performClick();
		WebViewActivity web = (WebViewActivity) Host.follow();
		assertNotNull(Host.find(Host.screen(web), "正在加载...."));
		assertTrue(load(web).contains("<h1>SPUU新年感恩回馈</h1>"));
		assertNull(Host.dialog(web));
		String shown = Host.texts(web.getWindow().getDecorView());
		assertTrue(shown, shown.contains("品牌让利"));
		Host.tap(web, "SPUU");
		assertTrue(web.isFinishing());
	}

	@Test
	public void failedRepliesHideTheProgressTellTheUserAndAskingAgainAsksTheServer() throws Exception {
		MainActivity main = (MainActivity) Host.login("demo", "123456");
		home(main);
		final int[] brands = new int[1], news = new int[1];
		SpuuServer.get().route("/api/uu/1.1/brand/listRecommend", r -> {
			brands[0]++;
			return null; // not found
		});
		// the main screen opened again before the home tab was left loads its home as at login
		final HomePageActivity home = (HomePageActivity) ((MainActivity) Host.launch(new Intent(main, MainActivity.class)))
				.getLocalActivityManager().getActivity("Module1");
		Host.waitFor(() -> Host.dialog(home) != null && Host.find(Host.screen(home), "请求网络失败，请检查手机网络设置！") != null);
		assertFalse(home.mProgressDialog.isShowing());
		Host.tap(home, "返回");
		laidOut(home);
		Host.tap(home, "刷新");
		Host.waitFor(() -> brands[0] == 2);

		SpuuServer.get().route("/api/uu/1.1/news/listPromotion", r -> {
			news[0]++;
			return null;
		});
		final MyBrandNewsActivity list = moreNews(home);
		assertNotNull(Host.find(Host.screen(list), "加载失败"));
		Host.tap(list, "返回");
		Host.pullDown(list.findViewById(R.id.list_show));
		Host.waitFor(() -> news[0] == 2);
	}

	// ---- helpers ----

	private static HomePageActivity home(MainActivity main) throws Exception {
		final HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getActivity("Module1");
		Host.waitFor(() -> Host.dialog(home) == null
				&& ((ListView) home.findViewById(R.id.list_view)).getAdapter().getCount() > 1);
		return home;
	}

	private static MyBrandNewsActivity moreNews(HomePageActivity home) throws Exception {
		home.findViewById(R.id.img_news_more).performClick();
		final MyBrandNewsActivity list = (MyBrandNewsActivity) Host.follow();
		Host.waitFor(() -> !list.mProgressDialog.isShowing());
		return list;
	}

	/**
	 * Lays the screen out at the display's size as the device would (the main screen's tab bar leaves
	 * the embedded tab no height under Robolectric) and returns its views.
	 */
	private static View laidOut(Activity a) {
		View root = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		return root;
	}

	/** The demo user takes card 2 (the wallet that the card screens keep). */
	private static void takeCard2() throws Exception {
		SpuuServer.get().list("cards", "wallet").put(new JSONObject().put("userId", 1).put("cardId", 2)
				.put("code", "U10000009").put("vip", "1")
				.put("integral", 0).put("restMoney", "0.00").put("messageCount", 0).put("show", 1));
	}

	/** The carousel's page in sight. */
	private static View shownPage(ViewGroup flow) {
		for (int i = 0; i < flow.getChildCount(); i++)
			if (flow.getChildAt(i).getLeft() == flow.getScrollX())
				return flow.getChildAt(i);
		throw new AssertionError("no page in sight");
	}

	/** The title that the carousel's indicator draws. */
	private static String indicatorText(HomePageActivity home) throws Exception {
		Field f = CircleFlowIndicator.class.getDeclaredField("mShowText");
		f.setAccessible(true);
		return (String) f.get(home.findViewById(R.id.viewflowindic));
	}

	/** Whether the news list marks the news with that title unread. */
	private static boolean unread(Activity list, String title) {
		View row = (View) Host.find(list.getWindow().getDecorView(), title).getParent().getParent();
		return row.findViewById(R.id.mybrand_news_unread).getVisibility() == View.VISIBLE;
	}

	/** Waits for the view to show the server's image of that name. */
	private static void awaitImage(final ImageView view, String name) throws Exception {
		final Bitmap served = BitmapFactory.decodeFile(SpuuServer.get().file("img/" + name).getPath());
		Host.waitFor(() -> {
			Drawable d = view.getDrawable();
			if (!(d instanceof BitmapDrawable))
				return false;
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			return b.getWidth() == served.getWidth() && b.getPixel(1, 1) == served.getPixel(1, 1);
		});
	}

	/** The web view loads the page that it was handed: returns the page. */
	private static String load(WebViewActivity web) throws Exception {
		String page = fetch(Host.loadedUrl(web));
		Host.pageFinished(web);
		return page;
	}

	/** Loads a page as the web view does, and returns it. */
	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		return Host.fetch(c, "UTF-8");
	}
}
