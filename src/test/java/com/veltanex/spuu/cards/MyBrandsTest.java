/*
 * Drives the My brands tab and reads back both the screens and the server's JSON lists through
 * SpuuServer. It covers the card list and its local table, adding and removing cards, a card's
 * front and services, a paged and pull-refreshed brand list, settings and membership pages. The
 * helpers chain: myBrands logs in and opens the tab, openCard opens the first card, page finds the
 * fragment on show, turnOver flips it, and service taps a named tile. loaded and settle wait on
 * lists and the main looper.
 */
package com.veltanex.spuu.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.activity.MyBrandListDetailActivity;
import com.veltanex.spuu.activity.brandcard.BrandNewsSettingActivity;
import com.veltanex.spuu.activity.brandcard.BrandSafetySettingActivity;
import com.veltanex.spuu.activity.brandcard.MemberActivity;
import com.veltanex.spuu.activity.brandcard.MsgNotificationSettingActivity;
import com.veltanex.spuu.activity.brandcard.MyBrandNewsActivity;
import com.veltanex.spuu.activity.mybrand.ImageDetailActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.biz.BrandManager;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.host.Host;
import com.veltanex.spuu.model.Brand;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.veltanex.spuu.host.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.SpuuServer;

/** The My brands tab: the card list, adding cards, a card's two sides, brand lists, card settings. */
@RunWith(HostRunner.class)
public class MyBrandsTest {

	@Test
	public void myCardsAreListedAndKeptInTheLocalTable() throws Exception {
		Activity my = myBrands();
		ListView list = (ListView) my.findViewById(R.id.listViewBrand);
		// Both card names come from row 0, so one row of this list holds more than one card.
		assertEquals("茗香茶坊会员卡\n优品生活超市卡\n", Host.texts(list.getAdapter().getView(0, null, list)));
		List<Brand> kept = new BrandManager(my).getBrandFromDB();
		assertEquals(2, kept.size());
		// The first stored card keeps its points as a number and its balance as text with two
		// decimals.
		assertEquals(320, kept.get(0).getIntegral());
		assertEquals("58.50", kept.get(0).getRestMoney());
		// the service numbers come back as they went in
		assertEquals(Arrays.asList("021-61230001", "400-800-0001"), kept.get(0).getCustomerServiceTel());
		// A card with one number reads back as a one-element list.
		assertEquals(Arrays.asList("400-800-0003"), kept.get(1).getCustomerServiceTel());

		// the cards also page six at a time; a slot opens its card
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) my.findViewById(R.id.pagerBrand);
		// Two cards fit in one page of six slots, so there is exactly one page.
		assertEquals(1, pages.getAdapter().getCount());
		View page = pages.getChildAt(0);
		assertEquals("茗香茶坊会员卡", ((TextView) page.findViewById(R.id.brandName01)).getText().toString());
		page.findViewById(R.id.imageBrand02).performClick();
		Activity card = Host.follow();
		// Slot 02 gives position 1, because slot names count from 01 while positions count from 0.
		assertEquals(1, card.getIntent().getIntExtra("position", -1));
	}

	@Test
	public void addingByCategoryAsksBeforeRemovingACardWithPointsAndDoneSavesTheWallet() throws Exception {
		Activity my = myBrands();
		my.findViewById(R.id.imageAdd).performClick();
		Activity classify = Host.follow();
		AdapterView<?> groups = (AdapterView<?>) classify.findViewById(R.id.brand_classify_grid_id);
		Host.waitFor(() -> groups.getAdapter() != null);
		settle();
		// Each category label is followed by its card count: two in the first category and one in
		// the second.
		assertTrue(Host.texts(groups).startsWith("餐饮美食\n2\n购物零售\n1\n"));
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		Activity library = Host.follow();
		ListView cards = loaded(library, R.id.cardInfoListView);
		assertEquals("茗香茶坊会员卡\n320积分\n百年茶坊，专注好茶。\n麦田烘焙会员卡\n0积分\n每日新鲜出炉的面包与蛋糕。\n", Host.texts(cards));

		cards.performItemClick(cards.getChildAt(1), 1, 1); // add
		cards.performItemClick(cards.getChildAt(0), 0, 0); // remove: it has points
		assertNotNull(Host.find(Host.screen(library), "此品牌卡下拥有未消费的积分"));
		Host.tap(library, "取消");
		// The tag of gift_check is 1 while the card is chosen and 0 once it is not, so cancelling
		// left it chosen.
		assertEquals(1, cards.getChildAt(0).findViewById(R.id.gift_check).getTag());
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		Host.tap(library, "继续");
		assertEquals(0, cards.getChildAt(0).findViewById(R.id.gift_check).getTag());
		Host.tap(library, "完成");
		assertTrue(library.isFinishing());
		// Results go back one screen at a time, and the category screen is expected to finish once
		// the library's result reaches it.
		Host.returns(classify, library);
		assertTrue(classify.isFinishing());
		Host.returns(my, classify);

		ListView mine = (ListView) my.findViewById(R.id.listViewBrand);
		// Also waits for the tab's dialog to go, so the local table is read only after its loading
		// ends.
		Host.waitFor(() -> "优品生活超市卡\n麦田烘焙会员卡\n".equals(Host.texts(mine.getAdapter().getView(0, null, mine)))
				&& Host.dialog(my) == null);
		// Card 3 was kept and card 2 added, in the order the list shows them, and card 1 is gone.
		assertEquals(Arrays.asList(3, 2), ids(new BrandManager(my).getBrandFromDB()));
		// The added card's wallet entry may come later, hence the wait before its code is read.
		Host.waitFor(() -> Host.walletEntry(1, 2) != null);
		assertEquals("U10000002", Host.walletEntry(1, 2).getString("code"));
		// a removed card keeps its points, to be found again
		assertEquals(0, Host.walletEntry(1, 1).getInt("show"));
		assertEquals(320, Host.walletEntry(1, 1).getInt("integral"));
		// The server's shown cards follow the same order as the local ones.
		assertEquals("[3,2]", shownCards());
	}

	@Test
	public void searchAndAllListTheLibraryAndACardWithoutPointsGoesWithoutAsking() throws Exception {
		Activity my = myBrands();
		my.findViewById(R.id.imageAdd).performClick();
		Activity classify = Host.follow();
		Host.waitFor(() -> ((AdapterView<?>) classify.findViewById(R.id.brand_classify_grid_id)).getAdapter() != null);
		Host.type(classify, "edit_search", "超市");
		Host.tap(classify, "搜索");
		Activity found = Host.follow();
		ListView cards = loaded(found, R.id.cardInfoListView);
		assertEquals("优品生活超市卡\n0积分\n社区身边的生活超市。\n", Host.texts(cards));
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		// This card has no points, so tapping it unchooses it at once and asks nothing.
		assertNull(Host.dialog(found));
		assertEquals(0, cards.getChildAt(0).findViewById(R.id.gift_check).getTag());

		// The All button sits on the category screen, which is still open under the search result.
		Host.tap(classify, "全部");
		ListView all = loaded(Host.follow(), R.id.cardInfoListView);
		assertEquals(4, all.getAdapter().getCount());
	}

	@Test
	public void aCardShowsItsFrontEnlargesItsCodeAndTurnsOverToItsServices() throws Exception {
		Activity my = myBrands();
		FragmentActivity card = openCard(my);
		View front = page(card);
		assertEquals("张明\n积分:320\n余额:58.50\n2\n", Host.texts(front));
		// The level icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.vip_3, shadowOf(front.findViewById(R.id.img_vip).getBackground()).getCreatedFromResId());

		front.findViewById(R.id.img_barcode).performClick();
		View big = card.findViewById(R.id.img_big_layout);
		assertEquals(View.VISIBLE, big.getVisibility());
		assertEquals("U10000001", Host.qr((ImageView) card.findViewById(R.id.img_big))); // the card's own code
		// Back first closes the enlarged code and leaves the card screen open.
		back(card);
		assertEquals(View.GONE, big.getVisibility());
		assertFalse(card.isFinishing());

		AdapterView<?> services = turnOver(front);
		assertEquals("品牌列表\n商户定位\n最新资讯\n1\n优惠券\n1\n企业推荐\n有奖调查\n摇奖\n礼品兑换\n消费记录\n联系客服\n设置\n",
				Host.texts(services));
		// reading the news clears its count on the card, here and in the local table
		tile(services, "最新资讯");
		// The news screen is read from the started intent rather than followed, and its card id is
		// passed as a string.
		Intent news = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyBrandNewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("1", news.getStringExtra("cardid"));
		// The front's count was 2 and is now 1, the same in the local table.
		assertEquals("1", ((android.widget.TextView) front.findViewById(R.id.tishi_icom_tx_id)).getText().toString());
		assertEquals(1, (int) new BrandManager(card).getBrandById("1").getMessageCount());

		((ViewPager) card.findViewById(R.id.pager)).setCurrentItem(1);
		settle();
		// The second card page shows the same holder with zero points, zero balance and a count of
		// 1.
		assertEquals("张明\n积分:0\n余额:0.00\n1\n", Host.texts(page(card)));
	}

	@Test
	public void aCardsBrandListLoadsMoreRefreshesWithoutDroppingAndOpensABrand() throws Exception {
		Activity brands = service(openCard(myBrands()), "品牌列表");
		ListView list = loaded(brands, R.id.list_show);
		assertEquals(11, list.getAdapter().getCount()); // ten and the footer
		assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).startsWith("茗香普洱\n积分:15"));

		list.getAdapter().getView(10, null, list).performClick(); // 点击加载更多
		// Thirteen is the first ten brands, two more, and the footer.
		Host.waitFor(() -> list.getAdapter().getCount() == 13);
		assertTrue(Host.texts(list.getAdapter().getView(11, null, list)).startsWith("茗香铁观音"));

		// A new brand is added on the server before the pull, so only a refresh can bring it in.
		SpuuServer.get().list("cards", "brands").put(new JSONObject().put("brandId", 199).put("cardId", 1)
				.put("brandName", "茗香新茶").put("summary", "今春新茶。").put("pic", "http://api.spuu.cn/img/brand11.png")
				.put("integral", 30).put("createTime", "20261201100000").put("commendNum", 0));
		settle();
		Host.pullDown(brands.findViewById(R.id.list_show));
		// Fourteen means the new brand went in front while all twelve loaded brands and the footer
		// stayed.
		Host.waitFor(() -> list.getAdapter().getCount() == 14);
		assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).startsWith("茗香新茶"));
		assertTrue(Host.texts(list.getAdapter().getView(1, null, list)).startsWith("茗香普洱"));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity detail = Host.follow();
		assertTrue(detail instanceof MyBrandListDetailActivity);
		// The back button's label is removed, so only the detail texts are compared.
		assertEquals("茗香普洱\n评论数:5\n积分数:15\n陈年普洱，醇厚顺滑。\n", Host.texts(detail.findViewById(R.id.txt_title).getRootView())
				.replace("返回\n", ""));

		// a refresh that the server refuses still ends the pull
		SpuuServer.get().route("/api/uu/1.1/brand/list", r -> SpuuServer.fail("服务繁忙"));
		Host.pullDown(brands.findViewById(R.id.list_show));
		// mState is private, so it is read by reflection; the wait passes once it is back to 0
		// after the refused refresh.
		Host.waitFor(() -> (int) ReflectionHelpers.getField(brands.findViewById(R.id.list_show), "mState") == 0);
	}

	@Test
	public void cardSettingsAreSentAndTheirResultsShown() throws Exception {
		FragmentActivity card = openCard(myBrands());
		Activity settings = service(card, "设置");
		settings.findViewById(R.id.brand_news_set_id).performClick();
		Activity news = Host.follow();
		assertTrue(news instanceof BrandNewsSettingActivity);
		Host.waitFor(() -> news.findViewById(R.id.brandnewslayout).getVisibility() == View.VISIBLE);
		// Coupon notices start switched on, and tapping their label turns them off before saving.
		assertTrue(((android.widget.CheckBox) news.findViewById(R.id.coupon_checkbox_id)).isChecked());
		Host.tap(news, "优惠券/代金券");
		Host.tap(news, "设置");
		Host.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject notify = Host.walletEntry(1, 1).getJSONObject("notify");
		// The server now holds coupon notices off and news notices on.
		assertEquals(0, notify.getInt("ticket"));
		assertEquals(1, notify.getInt("news"));

		settings.findViewById(R.id.brand_safety_set_id).performClick();
		Activity safety = Host.follow();
		assertTrue(safety instanceof BrandSafetySettingActivity);
		Host.waitFor(() -> safety.findViewById(R.id.saftlayout).getVisibility() == View.VISIBLE);
		String password = Host.walletEntry(1, 1).getJSONObject("security").getString("password");
		// A six-character password is made per card and shown exactly as the server stores it.
		assertEquals(6, password.length());
		assertEquals(password, ((android.widget.TextView) safety.findViewById(R.id.random_password_id)).getText().toString());
		Host.tap(safety, "使用积分时确认");
		// Counting toasts first lets the wait notice a new one even if its text matches an earlier
		// toast.
		int toasts = ShadowToast.shownToastCount();
		Host.tap(safety, "设置");
		// The screen closes right after the tap, before the server's reply shows its toast.
		assertTrue(safety.isFinishing());
		Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// Only the confirmation for points is on; the one for balance stays off.
		assertEquals(1, Host.walletEntry(1, 1).getJSONObject("security").getInt("integral"));
		assertEquals(0, Host.walletEntry(1, 1).getJSONObject("security").getInt("balance"));
	}

	@Test
	public void aFailedNotificationSettingSaysOnlyThatSettingFailed() throws Exception {
		Activity settings = service(openCard(myBrands()), "设置");
		settings.findViewById(R.id.brand_news_set_id).performClick();
		Activity news = Host.follow();
		Host.waitFor(() -> news.findViewById(R.id.brandnewslayout).getVisibility() == View.VISIBLE);
		Host.walletEntry(1, 1).put("show", 0); // the card is removed elsewhere meanwhile
		int toasts = ShadowToast.shownToastCount();
		Host.tap(news, "设置");
		Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		settle();
		// After extra settling exactly one toast has been added, so the failure is not followed by
		// another message.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theNewMessageSwitchIsKeptForTheUser() throws Exception {
		MainActivity main = (MainActivity) Host.login("demo", "123456");
		// Switches to the user centre tab directly rather than through its button.
		main.tabClickFour();
		Activity centre = main.getLocalActivityManager().getActivity("Module4");
		centre.findViewById(R.id.btn_set).performClick();
		Activity config = Host.follow();
		config.findViewById(R.id.config_list_mesg).performClick();
		Activity msg = Host.follow();
		assertTrue(msg instanceof MsgNotificationSettingActivity);
		android.widget.CheckBox box = (android.widget.CheckBox) msg.findViewById(R.id.open_news_otheritem_chbox_id);
		assertTrue(box.isChecked());
		// Tapping the row, not the box itself, toggles the box.
		msg.findViewById(R.id.open_news_notification_lay).performClick();
		assertFalse(box.isChecked());
		Host.tap(msg, "设置");
		Host.waitFor(() -> msg.isFinishing());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The switch is saved both in the server's users list and in the local user row.
		assertEquals(0, SpuuServer.find(SpuuServer.get().list("users", "users"), "id", 1).getInt("notify"));
		assertEquals(0, new UserManager(msg).getUserFromDB().getNotify());
	}

	@Test
	public void membershipRulesAndRecommendedCompanies() throws Exception {
		FragmentActivity card = openCard(myBrands());
		page(card).findViewById(R.id.img_card_member).performClick();
		Activity member = Host.follow();
		assertTrue(member instanceof MemberActivity);
		// The member page's address is fetched directly and its rules text is checked.
		String rules = Host.fetch(Host.loadedUrl(member));
		assertTrue(rules, rules.contains("3级 白金会员：积分满800") && rules.contains("您当前为白金会员，积分320"));

		Activity companies = service(card, "企业推荐");
		AdapterView<?> groups = (AdapterView<?>) companies.findViewById(R.id.company_tuijian_list_id);
		Host.waitFor(() -> groups.getAdapter() != null);
		settle();
		assertEquals("茶友推荐\n清心茶艺馆\n山舍茶具坊\n合作伙伴\n麦田烘焙\n", Host.texts(groups));
		// Each group row holds its own grid of companies, and the first item of the first group
		// opens a web page about that company.
		AdapterView<?> firstGroup = (AdapterView<?>) groups.getChildAt(0).findViewById(R.id.company_tuijian_item_grid_id);
		firstGroup.performItemClick(firstGroup.getChildAt(0), 0, 0);
		Activity web = Host.follow();
		assertTrue(web instanceof WebViewActivity);
		String detail = Host.fetch(Host.loadedUrl(web));
		assertTrue(detail, detail.contains("清心茶艺馆"));
	}

	// ---- the way through the app ----

	/** Logs in and opens the My brands tab once its cards have come. */
	private static Activity myBrands() throws Exception {
		MainActivity main = (MainActivity) Host.login("demo", "123456");
		main.tabClickThree();
		Host.idle();
		Activity my = main.getLocalActivityManager().getActivity("Module3");
		ListView list = (ListView) my.findViewById(R.id.listViewBrand);
		// Ready means an adapter with at least one row and no dialog left on the tab.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && Host.dialog(my) == null);
		return my;
	}

	/** Taps the first card of the list. */
	private static FragmentActivity openCard(Activity my) throws Exception {
		ListView list = (ListView) my.findViewById(R.id.listViewBrand);
		// Clicks brand_layout_left of a view built for row 0, which opens the first card.
		list.getAdapter().getView(0, null, list).findViewById(R.id.brand_layout_left).performClick();
		FragmentActivity card = (FragmentActivity) Host.follow();
		assertTrue(card instanceof ImageDetailActivity);
		settle();
		return card;
	}

	/** The card that the pager shows. */
	private static View page(FragmentActivity card) {
		// The support pager marks only its current fragment as visible to the user, so the first
		// such fragment is the card on show; if there is none, the method throws.
		for (Fragment f : card.getSupportFragmentManager().getFragments())
			if (f.getUserVisibleHint())
				return f.getView();
		throw new AssertionError("no card shown");
	}

	/** Taps the card's face and waits for its back, the services grid. */
	private static AdapterView<?> turnOver(View card) throws Exception {
		card.findViewById(R.id.img_card).performClick();
		AdapterView<?> services = (AdapterView<?>) card.findViewById(R.id.card_rear_gridView);
		Host.waitFor(() -> services.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // the two halves of the turn
		assertEquals(View.VISIBLE, card.findViewById(R.id.img_card01).getVisibility());
		return services;
	}

	private static void tile(AdapterView<?> services, String name) {
		for (int i = 0; i < services.getChildCount(); i++)
			if (Host.texts(services.getChildAt(i)).startsWith(name + "\n")) {
				// The index is passed as both the position and the id.
				services.performItemClick(services.getChildAt(i), i, i);
				return;
			}
		throw new AssertionError("no " + name);
	}

	/** Turns the shown card over and opens one of its services. */
	private static Activity service(FragmentActivity card, String name) throws Exception {
		tile(turnOver(page(card)), name);
		return Host.follow();
	}

	private static ListView loaded(Activity a, int listId) throws Exception {
		View v = a.findViewById(listId);
		// Some screens use a plain ListView and others a PullToRefreshListView, whose inner list
		// is taken instead.
		ListView list = v instanceof ListView ? (ListView) v
				: ((com.veltanex.spuu.view.refreshmore.PullToRefreshListView) v).getRefreshableView();
		// Waits for an adapter and for the screen's dialog to close before letting frames run.
		Host.waitFor(() -> list.getAdapter() != null && Host.dialog(a) == null);
		settle();
		return list;
	}

	/** Lets frames and animations run. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static void back(Activity a) {
		// An activity acts on back at key-up, so both halves of the press are sent.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	private static List<Integer> ids(List<Brand> brands) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Brand b : brands)
			ids.add(b.getCardid());
		return ids;
	}

	// ---- the server's side ----

	/** The demo user's shown cards, in wallet order. */
	private static String shownCards() throws Exception {
		JSONArray wallet = SpuuServer.get().list("cards", "wallet");
		JSONArray shown = new JSONArray();
		// Keeps the cardId of each entry of user 1 whose show is 1, in wallet order; the JSONArray
		// then prints as, for example, [3,2].
		for (int i = 0; i < wallet.length(); i++)
			if (wallet.getJSONObject(i).getInt("userId") == 1 && wallet.getJSONObject(i).getInt("show") == 1)
				shown.put(wallet.getJSONObject(i).getInt("cardId"));
		return shown.toString();
	}
}
