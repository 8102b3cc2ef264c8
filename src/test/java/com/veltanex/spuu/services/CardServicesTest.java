/*
 * Robolectric tests of the card service screens, each run against data that SpuuServer holds.
 * setUp logs in before every test and stores the result in main, which each test uses as the
 * Context of the intents it builds. The tests wait for asynchronous lists and dialogs through
 * Host, then check screen text, view visibility, the intents started and the records the server
 * kept. Helpers do the repeated steps: rows waits for an exact row count, purchase opens a row's
 * status button, playing reads the play button's background, and brand builds a card's Brand from
 * the server's record.
 */
package com.veltanex.spuu.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.activity.brandcard.ConsumDetailActivity;
import com.veltanex.spuu.activity.brandcard.CouponDetailActivity;
import com.veltanex.spuu.activity.brandcard.CouponHistoryActivity;
import com.veltanex.spuu.activity.brandcard.CustomerServiceActivity;
import com.veltanex.spuu.activity.brandcard.DiscountCouponActivity;
import com.veltanex.spuu.activity.brandcard.FeedbackActivity;
import com.veltanex.spuu.activity.brandcard.FeedbackChaKanActivity;
import com.veltanex.spuu.activity.brandcard.IntegralAndOverActivity;
import com.veltanex.spuu.activity.brandcard.PurchaseHistoryActivity;
import com.veltanex.spuu.activity.brandcard.StoreGroupActivity;
import com.veltanex.spuu.host.Host;
import com.veltanex.spuu.model.Brand;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.veltanex.spuu.host.HostRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.SpuuServer;

/**
 * The card services that a card's services grid (mybrand/ImageDetailFragment) opens: each test logs in
 * through Host.login and then starts the screen with the extras that the grid passes; the points and
 * balance screen is opened from the User centre tab.
 */
@RunWith(HostRunner.class)
public class CardServicesTest {
	/** Where the app's recorder writes the customer-service and rating clips (their RECORDPATH). */
	private static final File CLIP = new File("/data/data/com.veltanex.spuu/record2.amr");

	/**
	 * The logged-in activity from setUp; the points test casts it to MainActivity to reach its
	 * tabs.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each screen opened later already has a session; the demo
		// credentials must match a user on the server.
		main = Host.login("demo", "123456");
		// the device's player reads every clip as one second of sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void cardCouponsTheirHistoryAndOneCouponsDetail() throws Exception {
		// Card "1" is the card whose coupons, history and detail are checked below; backname is
		// passed the same way the services grid passes it.
		Activity coupons = Host.launch(new Intent(main, DiscountCouponActivity.class).putExtra("cardid", "1")
				.putExtra("backname", "茗香茶坊会员卡"));
		AdapterView<?> grid = coupons.findViewById(R.id.cheap_gridview);
		// Waiting for exactly 2 rows keeps the assertion from reading the grid before its load
		// finishes; the joined text doubles as the failure message.
		String rows = rows(grid, 2);
		assertTrue(rows, rows.contains("购买茗香龙井享八折") && rows.contains("单笔满100元立减20元"));

		Host.tap(coupons, "历史");
		Activity history = Host.follow();
		assertTrue(history instanceof CouponHistoryActivity);
		AdapterView<?> past = history.findViewById(R.id.youhui_history_gridview);
		assertTrue(rows(past, 1).contains("凭券兑换普洱茶饮一杯"));
		Host.tap(history, "已使用");
		// Switching tabs reloads the grid asynchronously, so the test polls the first row until it
		// shows the used coupon's validity range.
		Host.waitFor(() -> Host.texts(past.getAdapter().getView(0, null, past)).contains("2026-10-01至2099-06-30"));

		// A null view, position 0 and id 0 run the grid's item-click listener as a tap on the
		// first coupon would.
		grid.performItemClick(null, 0, 0);
		Activity detail = Host.follow();
		assertTrue(detail instanceof CouponDetailActivity);
		String texts = Host.texts(Host.screen(detail));
		assertTrue(texts, texts.contains("龙井八折券") && texts.contains("茗香茶坊") && !texts.contains("每次消费限用一张"));
		// the coupon turns over to its rules, and back
		Host.tap(detail, "规则说明");
		// Idling the main looper for two seconds lets the flip animation finish before the texts
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		texts = Host.texts(Host.screen(detail));
		assertTrue(texts, texts.contains("每次消费限用一张") && !texts.contains("茗香茶坊"));
		Host.tap(detail, "每次消费限用一张");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the second flip the front side, container01, shows again.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.container01).getVisibility());
		// Touching the small code opens the enlarged code layout.
		Host.touch(detail.findViewById(R.id.img_u_code));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.img_big_layout).getVisibility());
		Host.touch(detail.findViewById(R.id.img_big)); // the enlarged code shows whole, and a tap puts it away
		assertEquals(View.GONE, detail.findViewById(R.id.img_big_layout).getVisibility());
		detail.findViewById(R.id.img_map_pin).performClick();
		// getNextStartedActivity takes the next intent recorded by the application's shadow; the
		// map pin passes the same cardid on to the store list.
		Intent stores = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StoreGroupActivity.class.getName(), stores.getComponent().getClassName());
		assertEquals("1", stores.getStringExtra("cardid"));
	}

	@Test
	public void aCardWithoutHistoryShowsNoRecordsOnBothTabs() throws Exception {
		Activity coupons = Host.launch(new Intent(main, DiscountCouponActivity.class).putExtra("cardid", "3")
				.putExtra("backname", "优品生活超市卡"));
		// Card "3" has one coupon and no history; waiting for that row makes sure the screen has
		// loaded before History is opened.
		rows((AdapterView<?>) coupons.findViewById(R.id.cheap_gridview), 1);
		Host.tap(coupons, "历史");
		Activity history = Host.follow();
		Host.awaitText(history, "暂无记录");
		Host.tap(history, "已使用");
		// The loading dialog must close first, or the check below could read the first tab's
		// leftover text instead of the second tab's result.
		Host.waitFor(() -> Host.dialog() == null);
		assertNotNull(Host.find(Host.screen(history), "暂无记录"));
	}

	@Test
	public void customerServiceTakesTextAndVoicePlaysItBackAndCalls() throws Exception {
		// The Brand extra comes from the server's record for card 1, so the call panel below lists
		// that card's numbers.
		Activity service = Host.launch(new Intent(main, CustomerServiceActivity.class).putExtra("brand", brand(1)));
		Host.type(service, "edit_txtinfo", "请问普洱有小包装吗？");
		// The clip goes to CLIP through the record button; its playback length is the one second
		// set in setUp.
		Host.record(service, R.id.btn_present_record, CLIP, 50);
		Host.tap(service, "播放");
		// The first tap on Play starts playback, which swaps the button to its stop drawable; the
		// second tap stops it.
		assertTrue(playing(service));
		Host.tap(service, "播放");
		assertFalse(playing(service));

		// each number's call button shows in the call panel only
		assertNull(Host.find(Host.screen(service), "电话 : 400-800-0001"));
		service.findViewById(R.id.img_call).performClick();
		assertNotNull(Host.find(Host.screen(service), "电话 : 400-800-0001"));
		Host.tap(service, "电话:021-61230001");
		Host.follow();
		// Host.outside holds the intent sent outside the app: a call to the tapped number as a
		// tel: uri.
		assertEquals(Intent.ACTION_CALL, Host.outside.getAction());
		assertEquals("tel:021-61230001", Host.outside.getDataString());
		Host.tap(service, "取消");
		// Cancel hides the whole call panel again.
		assertEquals(View.GONE, service.findViewById(R.id.callRelativeLayout).getVisibility());

		Host.tap(service, "提交");
		Host.awaitText(service, "提交成功！");
		// Submissions are appended, so the last entry is the one this test sent.
		JSONArray kept = SpuuServer.get().list("services", "serviceMessages");
		JSONObject last = kept.getJSONObject(kept.length() - 1);
		assertEquals("请问普洱有小包装吗？", last.getString("text"));
		assertEquals(1, last.getInt("cardId"));
		// A non-empty voice field shows that the recorded clip was sent along with the text.
		assertTrue(last.getString("voice").length() > 0);
		Host.tap(service, "返回");
		assertTrue(service.isFinishing());
	}

	@Test
	public void pointsAndBalanceOfMyCardsAndOneCardsTransactions() throws Exception {
		((MainActivity) main).tabClickFour();
		// The User centre tab runs as a child activity in the LocalActivityManager under the id
		// "Module4".
		Activity centre = ((MainActivity) main).getLocalActivityManager().getActivity("Module4");
		Host.waitFor(() -> SysParameter.integralJson != null); // the User centre has my cards' points
		Host.touch(centre.findViewById(R.id.img_money)); // the balance icon
		Activity all = Host.follow();
		// String.valueOf(all) as the message names whichever activity opened if it is the wrong
		// one.
		assertTrue(String.valueOf(all), all instanceof IntegralAndOverActivity);
		AdapterView<?> cards = all.findViewById(R.id.integral_and_over_gridView);
		String rows = rows(cards, 2);
		// Two cards: one with a balance and 320 points, the other with 0 points.
		assertTrue(rows, rows.contains("¥58.50") && rows.contains("积分：320") && rows.contains("积分：0"));

		cards.performItemClick(null, 0, 0);
		Activity log = Host.follow();
		Host.awaitText(log, "积分：320");
		ListView list = log.findViewById(android.R.id.list);
		assertEquals(10 + 1, list.getAdapter().getCount()); // a page of 10 and the "more" footer
		assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("2026-11-28 15:20:00"));
		// Position 10 is the footer; clicking it loads the next page, which brings 13 entries plus
		// the footer, so the second page holds 3.
		list.getAdapter().getView(10, null, list).performClick();
		Host.waitFor(() -> list.getAdapter().getCount() == 13 + 1);
		// Row 12 is the last of the 13 entries, the card's opening gift.
		assertTrue(Host.texts(list.getAdapter().getView(12, null, list)).contains("开卡赠送"));

		// The balance tab reuses the same ListView, so list stays valid; its 5 entries fit on one
		// page plus the footer.
		Host.tap(log, "余额记录");
		Host.awaitText(log, "余额：58.50");
		assertEquals(5 + 1, list.getAdapter().getCount());
		assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("50.00"));
	}

	@Test
	public void aPurchasesDetailRatingItAndViewingTheRating() throws Exception {
		// The purchase history takes the card id as "cid", not "cardid".
		Activity log = Host.launch(new Intent(main, PurchaseHistoryActivity.class).putExtra("cid", "1")
				.putExtra("backname", "茗香茶坊会员卡"));
		Activity detail = purchase(log, 2); // 2026-11-20, after a gift exchange
		assertTrue(detail instanceof ConsumDetailActivity);
		Host.awaitText(detail, "消费时间2026-11-20 14:30:00");
		assertTrue(rows((AdapterView<?>) detail.findViewById(R.id.consum_gridview_id), 1).contains("茗香普洱 357g"));
		String amounts = Host.texts(detail.findViewById(R.id.detail_layout));
		// Host.texts joins a label and its value with a newline, which is why the paid amount is
		// matched across one.
		assertTrue(amounts, amounts.contains("实付款：\n198.0元") && amounts.contains("消费金额：") && amounts.contains("优惠券抵用：")
				&& amounts.contains("使用余额：") && amounts.contains("积分："));
		Host.inSight((View) detail.findViewById(R.id.jifen_tx_id).getParent()); // the last amount, with its label

		Host.tap(detail, "满意度评价");
		Activity rate = Host.follow();
		assertTrue(rate instanceof FeedbackActivity);
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4.5f);
		Host.type(rate, "edit_txtinfo", "普洱醇厚，包装也好。");
		Host.record(rate, R.id.btn_present_record, CLIP, 50);
		Host.tap(rate, "提交");
		Host.awaitText(rate, "提交成功！");
		Host.tap(rate, "返回");
		assertTrue(rate.isFinishing());

		// A fresh launch reloads the purchase from the server, so its detail now carries the
		// rating just sent.
		Activity rated = purchase(Host.launch(new Intent(main, PurchaseHistoryActivity.class).putExtra("cid", "1")
				.putExtra("backname", "茗香茶坊会员卡")), 2);
		Host.waitFor(() -> Host.dialog() == null); // the detail has come
		Host.tap(rated, "已评");
		Activity view = Host.follow();
		assertTrue(view instanceof FeedbackChaKanActivity);
		Host.awaitText(view, "普洱醇厚，包装也好。");
		// The stored 4.5 stars come back, within 0.01.
		assertEquals(4.5f, ((RatingBar) view.findViewById(R.id.ratingBar)).getRating(), 0.01);
		// The one-second media info from setUp shows as a length of "/00:01".
		assertNotNull(Host.find(Host.screen(view), "/00:01"));
		Host.tap(view, "播放");
		assertTrue(playing(view));
	}

	@Test
	public void aRatingWithoutVoiceShowsItsTextAndNoPlayer() throws Exception {
		// Purchase log 209 holds a rating saved without a voice clip.
		Activity view = Host.launch(new Intent(main, FeedbackChaKanActivity.class).putExtra("consumLogId", 209));
		Host.awaitText(view, "味道还行，等位有点久。");
		assertNull(Host.dialog());
		assertNull(Host.find(Host.screen(view), "播放"));
	}

	@Test
	public void aPurchaseIsRatedOnceAndOnlyWithStars() throws Exception {
		// A file the user placed in the shared mp3 folder; the rating screen's teardown must leave
		// it in place.
		File own = new File(Environment.getExternalStorageDirectory(), "mp3/own.mp3");
		own.getParentFile().mkdirs();
		own.createNewFile();
		// The screen is built through ActivityController instead of Host.launch so that the test
		// can destroy it and run its teardown.
		ActivityController<FeedbackActivity> rating = Robolectric.buildActivity(FeedbackActivity.class,
				new Intent(main, FeedbackActivity.class).putExtra("consumLogId", 208)).setup();
		Activity rate = rating.get();
		Host.tap(rate, "提交");
		// A submission without any stars is refused with a prompt.
		Host.awaitText(rate, "请先为这次消费打星");
		Host.tap(rate, "返回");
		rating.destroy();
		assertTrue(own.exists()); // the user's own files in the shared mp3 folder stay

		// Purchase log 211 has already been rated, so the server turns down a second rating even
		// when it has stars.
		Activity again = Host.launch(new Intent(main, FeedbackActivity.class).putExtra("consumLogId", 211));
		((RatingBar) again.findViewById(R.id.ratingBar)).setRating(1f);
		Host.tap(again, "提交");
		Host.awaitText(again, "这笔消费已经评价过了");
	}

	/** Opens the purchase in the transactions' row (its status button). */
	private static Activity purchase(Activity log, int row) throws Exception {
		ListView list = log.findViewById(android.R.id.list);
		// The adapter is set only once the history has loaded.
		Host.waitFor(() -> list.getAdapter() != null);
		// getView with a null convertView builds the row afresh; its status button opens that
		// purchase's detail.
		list.getAdapter().getView(row, null, list).findViewById(R.id.status_btn_id).performClick();
		return Host.follow();
	}

	/** Whether the screen's play button shows that its clip is playing. */
	private static boolean playing(Activity a) {
		// getCreatedFromResId tells which drawable resource the background came from; it is the
		// stop drawable only while the clip plays.
		return shadowOf(a.findViewById(R.id.present_player).getBackground()).getCreatedFromResId() == R.drawable.mp_present_stop;
	}

	/** Waits until the list holds n rows and gives their texts. */
	private static String rows(final AdapterView<?> list, final int n) throws Exception {
		// Both conditions are needed: the adapter is null until the first load, and the count must
		// reach exactly n.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return Host.rows(list);
	}

	/** The card as the services grid passes it (the card lists' Brand). */
	private static Brand brand(int cardId) throws Exception {
		// Picks the server's card record whose id equals cardId.
		JSONObject c = SpuuServer.find(SpuuServer.get().list("cards", "cards"), "id", cardId);
		Brand b = new Brand();
		b.setCardid(cardId);
		b.setTitle(c.getString("title"));
		List<String> tels = new ArrayList<String>();
		// Copies each service number in its server order; an empty array gives an empty list.
		for (int i = 0; i < c.getJSONArray("customerServiceTel").length(); i++)
			tels.add(c.getJSONArray("customerServiceTel").getString(i));
		b.setCustomerServiceTel(tels);
		return b;
	}
}
