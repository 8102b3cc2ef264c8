/*
 * Tests the card's gift exchange, prize lists, shake lottery, prize survey and store screens, each
 * opened directly with the extras described in the class comment and checked against the screen
 * and the test server's wallet. Small Callable builders (shows, filled, holds) give Host.waitFor
 * its conditions, so each step waits for a text on screen, an adapter size or a row's text. The
 * shake test feeds a shadow accelerometer two readings per shake, timed by an instance clock that
 * keeps rising across shakes. calls() drains the application's started intents and keeps only the
 * phone calls.
 */
package com.veltanex.spuu.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.WebViewActionActivity;
import com.veltanex.spuu.activity.brandcard.GiftListActivity;
import com.veltanex.spuu.activity.brandcard.GiftShowActivity;
import com.veltanex.spuu.activity.brandcard.MyPrizeActivity;
import com.veltanex.spuu.activity.brandcard.PhotoActivity;
import com.veltanex.spuu.activity.brandcard.PrizesSurveyActivity;
import com.veltanex.spuu.activity.brandcard.StoreGroupActivity;
import com.veltanex.spuu.activity.brandcard.StoreMapActivity;
import com.veltanex.spuu.activity.brandcard.YaoYiYaoActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.host.Host;
import com.veltanex.spuu.view.banner.ViewFlow;
import com.veltanex.spuu.view.more.PullToMoreListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.veltanex.spuu.host.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gifts, prizes, the shake lottery, prize surveys and stores, each reached from card 1's services grid
 * (mybrand/ImageDetailFragment) after logging in: the tests start each screen with the extras that the
 * grid passes for the demo user's card 1 (茗香茶坊会员卡, 320 points).
 */
@RunWith(HostRunner.class)
public class GiftsTest {
	/**
	 * Card name passed as backname to the screens.
	 */
	private static final String CARD = "茗香茶坊会员卡";

	private static Activity open(Class<?> screen, Intent extras) throws Exception {
		// setClass keeps the caller's extras on the same intent and sets only the screen to start.
		return Host.launch(extras.setClass(RuntimeEnvironment.getApplication(), screen));
	}

	private static Callable<Boolean> shows(final Activity a, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The screen's texts are read afresh on every poll.
				return Host.texts(Host.screen(a)).contains(text);
			}
		};
	}

	private static Callable<Boolean> filled(final AdapterView<?> v, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// A null adapter means not loaded yet; the count includes any footer row.
				return v.getAdapter() != null && v.getAdapter().getCount() >= count;
			}
		};
	}

	private static Callable<Boolean> holds(final AdapterView<?> v, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Checks the texts of the adapter's rows, once an adapter is set.
				return v.getAdapter() != null && Host.rows(v).contains(text);
			}
		};
	}

	private static Activity giftList() throws Exception {
		Host.login("demo", "123456");
		Activity list = open(GiftListActivity.class,
				new Intent().putExtra("cardid", 1).putExtra("backname", CARD).putExtra("integral", 320));
		Host.waitFor(holds(gifts(list), "青瓷茶杯"));
		// Only one of the three back buttons may show for this label.
		assertEquals(1, backs(list));
		return list;
	}

	/** How many back buttons the screen shows: the code shows the one that its label fits. */
	private static int backs(Activity a) {
		int shown = 0;
		for (int id : new int[] { R.id.btn_back, R.id.btn_back_three, R.id.btn_back_four })
			if (a.findViewById(id).getVisibility() == View.VISIBLE)
				shown++;
		return shown;
	}

	private static ListView gifts(Activity list) {
		// The inner ListView of the pull-to-more wrapper, so item clicks and adapter counts
		// address the rows directly.
		return ((PullToMoreListView) list.findViewById(R.id.list_show)).getRefreshableView();
	}

	@Test
	public void exchangeTakesThePointsAndShowsTheGiftsWithThePointsLeft() throws Exception {
		final Activity list = giftList();
		final ListView lv = gifts(list);
		// each row shows its gift's picture
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = lv.getAdapter().getView(0, null, lv);
				// The first row's picture counts as loaded once its drawable is a bitmap.
				return ((ImageView) row.findViewById(R.id.img_brand)).getDrawable() instanceof BitmapDrawable;
			}
		});
		shadowOf(lv).performItemClick(1); // 青瓷茶杯, 120
		Host.type(list, "edit_search", "茶坊"); // a search between the choices keeps the first
		Host.tap(list, "搜索");
		Host.waitFor(() -> lv.getAdapter().getCount() == 1 + 1); // and the list's footer
		shadowOf(lv).performItemClick(0); // 茶坊十元代金券, 50
		// The spend is the sum of the choices, 120 + 50 = 170.
		assertTrue(Host.texts(Host.screen(list)).contains("消费积分:170"));
		Host.tap(list, "已选");
		// The chosen tab uses list_show_2, a list separate from the main one.
		String chosen = Host.rows((ListView) list.findViewById(R.id.list_show_2));
		assertTrue(chosen, chosen.contains("青瓷茶杯") && chosen.contains("茶坊十元代金券"));
		Host.inSight(list.findViewById(R.id.txt_spend)); // below the list, with the points
		Host.tap(list, "兑换");
		Host.tap(list, "确定");
		Activity show = Host.awaitNext();
		assertTrue(show instanceof GiftShowActivity);
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		// The show screen is started for a result with request code 101.
		assertEquals(101, started.requestCode);
		String texts = Host.texts(show.getWindow().getDecorView());
		// The show screen gives the points before the exchange, 320, and the spend, 170.
		assertTrue(texts, texts.contains("当前积分:320") && texts.contains("花费积分:170"));
		assertEquals(2, ((Gallery) show.findViewById(R.id.gallery)).getAdapter().getCount());
		// The wallet keeps 320 - 170 = 150, which the list's header and the static MyConstant
		// fields also carry.
		assertEquals(150, Host.walletEntry(1, 1).getInt("integral"));
		assertTrue(Host.texts(list.getWindow().getDecorView()).contains("我的积分:150"));
		assertTrue(MyConstant.isExchangeChange);
		assertEquals(150, MyConstant.exchange);

		// the stores near by, for this card
		Host.tap(show, "附近门店");
		Activity stores = Host.awaitNext();
		assertTrue(stores instanceof StoreGroupActivity);
		Host.waitFor(filled((ListView) stores.findViewById(R.id.list_show), 3));

		// back: the points left go back through the list, which closes
		show.findViewById(R.id.btn_back).performClick();
		Host.returns(list, show);
		// The list passes the remaining points up as its own result, in giftIntegral, and then
		// finishes.
		assertEquals(111, shadowOf(list).getResultCode());
		assertEquals(150, shadowOf(list).getResultIntent().getIntExtra("giftIntegral", 0));
		assertTrue(list.isFinishing());
	}

	/** The gift package's list and show screens: the list loads the card's gifts, the show screen the chosen ones. */
	@Test
	public void theGiftPackagesListLoadsTheGiftsAndItsShowScreenShowsTheChosenOnes() throws Exception {
		Host.login("demo", "123456");
		// The gift package's own list class takes score instead of integral.
		Activity list = open(com.veltanex.spuu.activity.gift.GiftListActivity.class,
				new Intent().putExtra("cardid", 1).putExtra("score", 320));
		ListView lv = gifts(list);
		Host.waitFor(holds(lv, "青瓷茶杯"));
		shadowOf(lv).performItemClick(1); // 青瓷茶杯, 120
		Host.tap(list, "兑换");
		Activity show = Host.awaitNext();
		assertTrue(show instanceof com.veltanex.spuu.activity.gift.GiftShowActivity);
		// Only one gift was chosen, so the gallery holds one picture.
		assertEquals(1, ((Gallery) show.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	@Test
	public void tabsSearchAndWhatTheExchangeRefuses() throws Exception {
		Activity list = giftList();
		ListView lv = gifts(list);
		// nothing chosen, or more than the points
		Host.tap(list, "兑换");
		assertTrue(Host.texts(Host.screen(list)).contains("请选择礼物"));
		Host.tap(list, "返回");
		shadowOf(lv).performItemClick(2); // 普洱茶饼, 500
		Host.tap(list, "兑换");
		// 500 points against 320 is refused without an exchange being made.
		assertTrue(Host.texts(Host.screen(list)).contains("花费积分不能大于当前积分"));
		Host.tap(list, "返回");

		// 可兑换: within the points and in stock; 已选: the chosen ones
		Host.tap(list, "可兑换");
		ListView tab = (ListView) list.findViewById(R.id.list_show_2);
		String can = Host.rows(tab);
		assertTrue(can, can.contains("龙井茶礼盒") && can.contains("茶坊十元代金券"));
		assertTrue(can, !can.contains("普洱茶饼") && !can.contains("竹制茶盘"));
		Host.tap(list, "已选");
		// The refused choice stays chosen, so the chosen tab still holds it alone.
		assertEquals(1, tab.getAdapter().getCount());
		assertTrue(Host.rows(tab).contains("普洱茶饼"));

		// the server keeps the stock: the 茶盘 are gone
		Host.tap(list, "全部");
		shadowOf(lv).performItemClick(2);
		shadowOf(lv).performItemClick(3); // 竹制茶盘, none left
		Host.tap(list, "兑换");
		Host.tap(list, "确定");
		// The tray is refused by the server, not the list, and the points stay 320.
		Host.waitFor(shows(list, "竹制茶盘已兑完"));
		Host.tap(list, "返回");
		assertEquals(320, Host.walletEntry(1, 1).getInt("integral"));

		Host.type(list, "edit_search", "咖啡");
		Host.tap(list, "搜索");
		// A search with no hits shows the empty note; the next search with hits hides it again.
		Host.waitFor(shows(list, "暂无礼品"));
		Host.type(list, "edit_search", "茶坊");
		Host.tap(list, "搜索");
		Host.waitFor(holds(lv, "茶坊十元代金券"));
		assertEquals(1 + 1, lv.getAdapter().getCount()); // and the list's footer
		assertEquals(View.GONE, list.findViewById(R.id.not_record_id).getVisibility());
	}

	private static Activity myPrizes(int cardId) throws Exception {
		return open(MyPrizeActivity.class, new Intent().putExtra("cardid", cardId).putExtra("isFrom", "礼品兑换"));
	}

	@Test
	public void myPrizesPendingAndReceivedAndAPrizesPageWithItsStores() throws Exception {
		Host.login("demo", "123456");
		final Activity prizes = myPrizes(1);
		// Pending and received prizes are two grids, switched by the tabs.
		final AdapterView<?> pending = (AdapterView<?>) prizes.findViewById(R.id.dailing_gridView);
		Host.waitFor(filled(pending, 2));
		Host.tap(prizes, "已领奖品");
		AdapterView<?> received = (AdapterView<?>) prizes.findViewById(R.id.yiling_gridView);
		Host.waitFor(filled(received, 1));
		String texts = Host.rows(received);
		assertTrue(texts, texts.contains("茶坊十元代金券") && texts.contains("2026-11-20 15:02"));
		Host.tap(prizes, "待领奖品");
		assertEquals(View.VISIBLE, pending.getVisibility());
		assertEquals(View.GONE, prizes.findViewById(R.id.not_record_id).getVisibility());
		assertTrue(Host.rows(pending).contains("龙井茶礼盒"));

		// card 3: nothing pending, one received; the note of the empty tab does not stay on the other
		Activity three = myPrizes(3);
		// Card 3 has nothing pending, so its empty note shows first.
		Host.waitFor(shows(three, "暂无奖品"));
		Host.tap(three, "已领奖品");
		Host.waitFor(filled((AdapterView<?>) three.findViewById(R.id.yiling_gridView), 1));
		assertEquals(View.GONE, three.findViewById(R.id.not_record_id).getVisibility());

		// pending still belongs to card 1's prize screen, which stays open beneath card 3's.
		shadowOf(pending).performItemClick(1); // 青瓷茶杯, won by a shake
		Activity page = Host.follow();
		assertTrue(page instanceof WebViewActionActivity);
		String url = Host.loadedUrl(page);
		assertTrue(url, url.contains("/gift/html?id=102&num=1"));
		assertTrue(Host.fetch(url).contains("手绘青瓷茶杯一只"));
		// The page's store link opens the store list for this prize.
		Host.touch(Host.find(Host.screen(page), "兑奖地点"));
		Activity stores = Host.follow();
		ListView where = (ListView) stores.findViewById(R.id.list_show);
		Host.waitFor(filled(where, 3));
	}

	@Test
	public void aPendingExchangeCanBeCancelledOnceForItsPoints() throws Exception {
		Host.login("demo", "123456");
		Activity prizes = myPrizes(1);
		AdapterView<?> pending = (AdapterView<?>) prizes.findViewById(R.id.dailing_gridView);
		Host.waitFor(filled(pending, 2));
		shadowOf(pending).performItemClick(0); // 龙井茶礼盒, exchanged for 200
		Activity page = Host.follow();
		String html = Host.fetch(Host.loadedUrl(page));
		// The cancel link is taken from the page's HTML; &amp; is turned back into & before
		// fetching.
		Matcher cancel = Pattern.compile("href=\"([^\"]*gift/cancel[^\"]*)\"").matcher(html);
		assertTrue(html, cancel.find());
		String link = "http://api.giftapp.example" + cancel.group(1).replace("&amp;", "&");
		assertTrue(Host.fetch(link).contains("退回200积分"));
		assertTrue(Host.fetch(link).contains("不能取消"));
		// Only the first fetch returns points: 320 + 200 = 520, while the second fetch of the same
		// link is refused.
		assertEquals(520, Host.walletEntry(1, 1).getInt("integral"));

		prizes = myPrizes(1);
		pending = (AdapterView<?>) prizes.findViewById(R.id.dailing_gridView);
		// Reopened, the grid no longer holds the cancelled prize, leaving one.
		Host.waitFor(filled(pending, 1));
		assertEquals(1, pending.getAdapter().getCount());
	}

	/** The calls that the app asked the dialer for since the last look. */
	private static List<Intent> calls() {
		List<Intent> calls = new ArrayList<Intent>();
		Intent next;
		// getNextStartedActivity removes each intent it returns, so a later call sees only newer
		// intents; intents other than calls are dropped as well.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (Intent.ACTION_CALL.equals(next.getAction()))
				calls.add(next);
		return calls;
	}

	/**
	 * Sensor time in ms, raised with each reading so every shake comes later than the one before;
	 * an instance field, so it starts again for each test.
	 */
	private long clock = 1000;

	private void shake(SensorManager manager, Sensor accelerometer) {
		// Two readings 100 ms apart, x jumping from 0 to 40 while gravity stays on z.
		for (float x : new float[] { 0, 40 }) {
			clock += 100;
			// Sensor timestamps are in nanoseconds, hence clock * 1000000L.
			shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { x, 0, 9.8f }).setTimestamp(clock * 1000000L).build());
		}
		Host.idle();
	}

	@Test
	public void aShakeDrawsFreeThenForPointsAndAWinIsAPrize() throws Exception {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(manager).addSensor(accelerometer);
		Host.login("demo", "123456");
		// Here cardid and integral are strings, unlike the gift list's int integral.
		Activity yao = open(YaoYiYaoActivity.class,
				new Intent().putExtra("cardid", "1").putExtra("integral", "320").putExtra("backname", CARD));
		Host.waitFor(shows(yao, "今天剩余免费摇奖次数：2"));
		assertEquals(1, backs(yao));
		assertEquals(3, ((Gallery) yao.findViewById(R.id.gallery)).getAdapter().getCount());

		Vibrator vibrator = (Vibrator) yao.getSystemService(Context.VIBRATOR_SERVICE);
		shake(manager, accelerometer);
		// A shake buzzes the vibrator for 200 ms.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		Host.waitFor(shows(yao, "很遗憾，本次没有中奖"));
		assertTrue(Host.texts(yao.getWindow().getDecorView()).contains("今天剩余免费摇奖次数：1"));
		// The result dialog is closed before the next shake.
		Host.tap(yao, "返回");
		shake(manager, accelerometer);
		Host.waitFor(shows(yao, "很遗憾，本次没有中奖"));
		Host.tap(yao, "返回");
		assertTrue(Host.texts(yao.getWindow().getDecorView()).contains("今天剩余免费摇奖次数：0"));

		// no free draw left: the next one asks to pay with points
		shake(manager, accelerometer);
		assertTrue(Host.texts(Host.screen(yao)).contains("确定"));
		Host.tap(yao, "确定");
		Host.waitFor(shows(yao, "恭喜您中奖了"));
		// The third draw after the two free ones costs points: 320 - 20 = 300.
		assertTrue(Host.texts(yao.getWindow().getDecorView()).contains("当前积分：300"));
		assertEquals(300, Host.walletEntry(1, 1).getInt("integral"));
		Host.tap(yao, "查看奖品");
		Activity prize = Host.follow();
		assertTrue(prize instanceof WebViewActivity);

		// The won prize then shows in the pending grid of the prize screen.
		Host.tap(yao, "我的奖品");
		Activity prizes = Host.follow();
		AdapterView<?> pending = (AdapterView<?>) prizes.findViewById(R.id.dailing_gridView);
		Host.waitFor(holds(pending, "茶坊十元代金券"));
	}

	private static void answer(Activity survey, ListView questions, int row, int option) {
		// Clicking a question opens a dialog of its options; the option is clicked in the dialog's
		// list and the neutral button confirms it.
		shadowOf(questions).performItemClick(row);
		AlertDialog d = (AlertDialog) Host.dialog(survey);
		shadowOf(d.getListView()).performItemClick(option);
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle();
	}

	private static ListView questions(Activity survey) {
		ViewGroup box = (ViewGroup) survey.findViewById(R.id.scan_listViewContainer);
		// The question list is the container's last child.
		return (ListView) box.getChildAt(box.getChildCount() - 1);
	}

	@Test
	public void aSurveyIsAnsweredWholeAndGivesItsPointsOnce() throws Exception {
		Host.login("demo", "123456");
		Intent grid = new Intent().putExtra("cardid", "1").putExtra("backname", CARD).putExtra("integral", 320);
		Activity survey = open(PrizesSurveyActivity.class, grid);
		Host.waitFor(shows(survey, "成功提交本问卷即得30积分奖励"));
		final ListView questions = questions(survey);
		assertEquals(2, questions.getAdapter().getCount());
		// the list is as tall as the code makes it for its rows: each row fits, the last one shows whole
		Host.waitFor(() -> questions.getChildCount() == 2);
		View last = questions.getChildAt(1);
		assertTrue(last.getBottom() + " > " + questions.getHeight(), last.getBottom() <= questions.getHeight());
		answer(survey, questions, 0, 1);
		Host.tap(survey, "提交");
		// Submitting with one of two questions answered is refused with a note, which is then
		// closed.
		assertTrue(Host.texts(Host.screen(survey)).contains("您还有问题没有回答哦"));
		Host.tap(survey, "返回");
		answer(survey, questions, 1, 2);
		Host.tap(survey, "提交");
		Host.waitFor(shows(survey, "提交成功"));
		// 320 + 30 reward = 350, also copied into MyConstant.questionChange.
		assertEquals(350, Host.walletEntry(1, 1).getInt("integral"));
		assertEquals(350, MyConstant.questionChange);
		JSONObject answer = server.SpuuServer.get().data.get("gifts").getJSONArray("answers").getJSONObject(0);
		// optionIds joins the chosen option of each question with a comma.
		assertEquals("7112,7123", answer.getString("optionIds"));

		survey = open(PrizesSurveyActivity.class, grid);
		Host.waitFor(shows(survey, "成功提交本问卷即得30积分奖励"));
		ListView again = questions(survey);
		// populateItems lays out the new list's rows so they can be clicked.
		shadowOf(again).populateItems();
		answer(survey, again, 0, 0);
		answer(survey, again, 1, 0);
		Host.tap(survey, "提交");
		Host.waitFor(shows(survey, "您已经提交过这份问卷"));
		// A second submission is refused by the server and the points stay 350.
		assertEquals(350, Host.walletEntry(1, 1).getInt("integral"));
	}

	@Test
	public void storesNearestFirstAStoresCallGoesToTheNumberTappedAndItsAlbum() throws Exception {
		// the device is at Xujiahui
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.1925);
		here.setLongitude(121.4330);
		here.setTime(System.currentTimeMillis());
		// The last known GPS fix is what the store list measures distances from; the location
		// permissions are granted so it can be read.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Host.login("demo", "123456");
		Activity group = open(StoreGroupActivity.class,
				new Intent().putExtra("cardid", "1").putExtra("backname", CARD));
		ListView list = (ListView) group.findViewById(R.id.list_show);
		Host.waitFor(filled(list, 3));
		// storeInfoList is read straight from the screen: index 0 is the store nearest the set
		// fix.
		assertEquals("茗香茶坊徐家汇店", ((StoreGroupActivity) group).storeInfoList.get(0).getStoreName());
		assertEquals("茗香茶坊南京西路店", ((StoreGroupActivity) group).storeInfoList.get(1).getStoreName());

		// the map fills the screen below its title, with the stores near by on it
		Host.tap(group, "地图");
		MapView map = (MapView) group.findViewById(R.id.bmapView);
		// More than half the window's height shows that the map fills the space below the title.
		assertTrue(map.getHeight() > group.getWindow().getDecorView().getHeight() / 2);
		Point p = map.getMap().getProjection().toScreenLocation(new LatLng(31.2352, 121.4653)); // 南京西路店
		// The map's projection places that store's position inside the map view.
		assertTrue(p.toString(), p.y > 0 && p.y < map.getHeight() && p.x > 0 && p.x < map.getWidth());

		Host.tap(group, "列表");
		// Row 1 is the second-nearest store.
		shadowOf(list).performItemClick(1);
		Activity store = Host.follow();
		assertTrue(store instanceof StoreMapActivity);
		MapView storeMap = (MapView) store.findViewById(R.id.bmapView);
		assertTrue(storeMap.getHeight() > store.getWindow().getDecorView().getHeight() / 2);
		assertTrue(Host.texts(store.getWindow().getDecorView()).contains("上海市静安区南京西路1266号"));
		store.findViewById(R.id.call_layout).performClick();
		Host.tap(store, "电话 : 021-62880002");
		assertEquals(0, calls().size()); // the device asks first
		Host.tap(store, "电话 : 021-62880002"); // again, once calls are allowed
		List<Intent> calls = calls();
		assertEquals(1, calls.size());
		// The dialled number comes from the row that was tapped.
		assertEquals("tel:021-62880002", calls.get(0).getData().toString());

		store.findViewById(R.id.img_show).performClick();
		Activity album = Host.follow();
		assertTrue(album instanceof PhotoActivity);
		// The indicator dots show once the album's photos have loaded.
		final View dots = album.findViewById(R.id.viewflowindic);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dots.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(2, ((ViewFlow) album.findViewById(R.id.viewflow)).getChildCount()); // the first photo and the next
	}
}
