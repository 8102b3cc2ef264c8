/*
 * Drives the collection screens end to end: each test logs in through the shared Host helper,
 * walks from the user centre into the collection, then taps, types and waits on screens. The
 * SpuuServer test server holds the data that the assertions later read back. The private helpers
 * build on each other: openCollection feeds openBrand and scanned, scanned feeds giveForm, and
 * lists, rows, rowView, row and more all reach the screen's list through list(). Outside apps such
 * as the camera, crop, gallery and contacts are answered through Robolectric shadows. next() only
 * peeks at a pending result intent, while answer() consumes it, so each click that starts an
 * outside app needs exactly one answer() after it.
 */
package com.veltanex.spuu.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.CaptureContinueActivity;
import com.veltanex.spuu.activity.ContactSaveActivity;
import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.activity.decoderesult.ScanPresentListActivity;
import com.veltanex.spuu.activity.present.AddRecordActivity;
import com.veltanex.spuu.activity.present.PresentBrandListActivity;
import com.veltanex.spuu.activity.present.PresentMsgActivity;
import com.veltanex.spuu.activity.present.PresentMsgRecordActivity;
import com.veltanex.spuu.activity.present.RecordInfoActivity;
import com.veltanex.spuu.activity.present.ReduceCodeListActivity;
import com.veltanex.spuu.activity.present.RegionListActivity;
import com.veltanex.spuu.activity.present.TextEditActivity;
import com.veltanex.spuu.activity.present.TextInfoActivity;
import com.veltanex.spuu.activity.present.UseSelfActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.veltanex.spuu.host.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import server.SpuuServer;

/** My collection: the user's items, give-aways with photo, voice and words, self-use, records. */
@RunWith(HostRunner.class)
public class CollectionTest {
	/**
	 * Prefix carried by each scanned code. scanned() joins it to each bare code the camera sees,
	 * and the range test passes a start code with the prefix and an end code without it.
	 */
	private static final String QR = "http://q.qrapp.example/";
	/** Where the app's recorder writes: the app's data directory on the device. */
	private static final String DATA = "/data/data/com.veltanex.spuu/";

	/** The device: storage mounted, its data directory, a player that plays any clip for 5 s. */
	@Before
	public void device() {
		// The photo and gallery files go under external storage, which is reported as mounted
		// here; photo() creates any missing parent directories itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// mkdirs leaves an existing directory unchanged, so this can run before every test; the
		// recorder tests write their clip files into it by full path.
		new File(DATA).mkdirs();
		// A MediaInfo of 5000 ms duration and 0 ms preparation delay is given for every data
		// source, so players reach isPlaying without waiting and a clip's length shows as /00:05.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	/** Job 1: my collection by brand; a brand's items (10 a page), its records; an item's page. */
	@Test
	public void browsesTheCollectionByBrandAndOpensAnItemPage() throws Exception {
		Activity collect = openCollection();
		// lists() waits until the progress dialog is gone and some row shows the text, so it also
		// serves as the wait for the first page of brands.
		lists(collect, "茗香龙井");
		lists(collect, "(数量:12)");
		lists(collect, "(数量:3)");
		// Row 0 is the brand counted 12; openBrand also waits until the brand screen shows at
		// least one row.
		Activity brand = openBrand(collect, 0);
		Host.awaitText(brand, "数量：12");
		// Only one page of 10 shows before the footer is tapped; rows() leaves the footer out, so
		// the count goes 10 and then 12 once the second page is appended.
		assertEquals(10, rows(brand));
		more(brand);
		Host.waitFor(() -> rows(brand) == 12);
		// The tabs reuse the same list, so each lists() call waits for the new tab's rows to
		// replace the old ones.
		Host.tap(brand, "增加记录");
		lists(brand, "购买登记");
		Host.tap(brand, "消减记录");
		lists(brand, "自己品尝");
		lists(brand, "生日快乐");
		Host.tap(brand, "现有藏品");
		lists(brand, "LJ-0012");
		// row() clicks a row built by the adapter and then idles the main looper, so the item's
		// web page activity is already started when follow() looks.
		row(brand, 0);
		Activity page = Host.follow();
		assertEquals(WebViewActivity.class, page.getClass());
		String url = Host.loadedUrl(page);
		Host.pageFinished(page);
		Host.awaitText(page, "藏品详情");
		// The page address ends with the item id and a #ks_button:1 fragment; the bridge test
		// later swaps that fragment for #record.
		assertTrue(url, url.endsWith("/item.jsp?id=12#ks_button:1"));
		assertTrue(Host.fetch(url).contains("LJ-0012"));

		// a reload that the server refuses still ends the pull
		SpuuServer.get().route("/api/uu/1.1/collection/brandList", r -> SpuuServer.fail("服务繁忙"));
		// route replaces the brand list answer with a failure for the rest of this test, so the
		// pull-down reload below meets a refusal.
		Host.pullDown(collect.findViewById(R.id.presentListView));
		Host.waitFor(() -> (int) ReflectionHelpers.getField(collect.findViewById(R.id.presentListView), "mState") == 0);
	}

	/** Job 2: a batch scan from the collection; the code range and its items; prune; give away. */
	@Test
	public void aBatchScanListsTheItemsChecksTheRangeAndGoesOnToGiveThemAway() throws Exception {
		// Both codes are scanned one at a time; the resulting list screen counts both as recorded.
		Activity list = scanned(openCollection(), "C41001", "C41002");
		Host.awaitText(list, "已记录数:2");
		lists(list, "HY-0002");
		CheckBox region = (CheckBox) list.findViewById(R.id.chb_region);
		// Checking the range box makes the screen report on the range between the scanned codes:
		// the total, how many can be acted on and how many cannot.
		region.setChecked(true);
		Host.awaitText(list, "区间物品总数:2");
		Host.awaitText(list, "可操作物品:2");
		Host.awaitText(list, "无操作权物品:0");
		// Clicking the operable count opens the list of the range's items.
		list.findViewById(R.id.layout_valid1).performClick();
		Activity items = Host.follow();
		assertEquals(RegionListActivity.class, items.getClass());
		Host.awaitText(items, "数量:2");
		lists(items, "HY-0001");
		region.setChecked(false);
		// rowView builds the row afresh through the adapter, so its delete button is clicked even
		// when the row is not laid out.
		rowView(list, 0).findViewById(R.id.img_del).performClick();
		// The delete is confirmed in a dialog before the recorded count drops from 2 to 1.
		Host.tap(list, "是");
		Host.awaitText(list, "已记录数:1");
		assertFalse(listed(list, "HY-0002"));
		// 完成 is tapped before 赠送, the same order giveForm uses.
		Host.tap(list, "完成");
		Host.tap(list, "赠送");
		Activity give = Host.follow();
		assertEquals(PresentMsgActivity.class, give.getClass());
		Host.awaitText(give, "花漾面霜礼盒");
		// The one code left after the delete fills the form's item field.
		assertEquals("HY-0001", text(give, R.id.edit_cid_content));
	}

	/**
	 * Job 3: gives an item to a contact with a photo (camera, then gallery, each cropped), a voice
	 * clip and words: the item leaves the collection, the server keeps the photo and the voice.
	 */
	@Test
	public void givesAnItemToAContactWithPhotoVoiceAndWords() throws Exception {
		// One provider class serves both authorities; its query picks a cursor by the URI's
		// authority and path.
		Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Device.class, MediaStore.AUTHORITY);
		Activity give = giveForm();
		give.findViewById(R.id.img_contact_phone).performClick();
		// The picker is answered with contact 7, the only contact id for which Device.query
		// returns a phone row.
		answer(give, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// Device returns the number with a country prefix and spaces, and the form's field holds
		// the bare 11 digits.
		assertEquals("13700000008", text(give, R.id.edit_contact_phone));
		assertEquals("王小明", text(give, R.id.edit_contact_name));

		give.findViewById(R.id.btn_present_camera).performClick();
		// next() peeks without consuming, so answer() below still takes this same camera intent;
		// EXTRA_OUTPUT names the file the camera must write.
		Uri shot = next(give).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 1600x1200 landscape photo, so the crop app below takes its centre 1200 square.
		photo(new File(shot.getPath()), 1600, 1200);
		// The camera answers with no data because its result is the file already written at
		// EXTRA_OUTPUT; this answer is what makes the form start the crop.
		answer(give, null);
		Intent crop = next(give);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// cropApp writes the cropped square to the crop intent's EXTRA_OUTPUT before the crop's
		// result is answered.
		cropApp(crop);
		answer(give, null);
		assertNotNull(drawable(give).getBitmap());

		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg");
		photo(picked, 1200, 900);
		// Device.query returns this path in the DATA column for any media store URI, so the
		// gallery answer below resolves to this file.
		Device.photo = picked.getPath();
		give.findViewById(R.id.btn_present_camera_info).performClick();
		answer(give, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		// The gallery pick is cropped by an activity of the app itself, which is followed and then
		// returned to the form.
		Activity cropper = Host.follow();
		Host.returns(give, cropper);
		assertEquals(300, drawable(give).getBitmap().getWidth());

		// The bytes returned by Host.record are kept so they can be compared with the server's
		// stored copy further on.
		byte[] voice = Host.record(give, R.id.btn_present_record, new File(DATA + "record.amr"), 100);
		// The equals sign in the words checks that the text reaches the server record unchanged.
		Host.type(give, "edit_txtinfo", "请收下=心意");
		Host.tap(give, "提交");
		Host.tap(give, "确定");
		Host.awaitText(give, "赠送操作成功！");
		// A finished gift moves the item off the user: owner becomes 0 and ownerTel holds the
		// contact's number.
		assertEquals(0, item("C41001").getInt("owner"));
		assertEquals("13700000008", item("C41001").getString("ownerTel"));
		JSONArray given = SpuuServer.get().list("collection", "reductions");
		// The newest reduction record is the last entry in the server's array.
		JSONObject rec = given.getJSONObject(given.length() - 1);
		assertEquals("王小明", rec.getString("reName"));
		assertEquals("请收下=心意", rec.getString("text"));
		// The uploaded picture is read back from its URL and still has the 300 px width.
		assertEquals(300, ImageIO.read(new URL(rec.getString("picture"))).getWidth());
		// ISO-8859-1 maps each byte to exactly one char and back, so comparing the two strings
		// compares the raw clip bytes.
		assertEquals(new String(voice, "ISO-8859-1"), Host.fetch(rec.getString("record"), "ISO-8859-1"));

		Host.tap(give, "返回");
		assertTrue(give.isFinishing());
		// giveFormFor opens the form the way the scan list would, with no second scan.
		Activity again = giveFormFor("C41002");
		again.findViewById(R.id.present_player).performClick();
		assertEquals(RecordInfoActivity.class, Host.follow().getClass());
	}

	/** Job 4: records and saves a voice clip, plays one, deletes one, and chooses one for the gift. */
	@Test
	public void recordsPlaysDeletesAndChoosesVoiceClips() throws Exception {
		Activity give = giveForm();
		give.findViewById(R.id.present_player).performClick();
		Activity clips = Host.follow();
		assertEquals(RecordInfoActivity.class, clips.getClass());
		lists(clips, "生日祝福");
		lists(clips, "新年快乐");
		// Finishing with words but no recording is refused with a note; that dialog is closed
		// before the clip is recorded.
		Host.tap(clips, "添加");
		Activity add = Host.follow();
		assertEquals(AddRecordActivity.class, add.getClass());
		Host.type(add, "edit_add_record", "谢谢");
		Host.tap(add, "完成");
		Host.awaitText(add, "没有录音");
		Host.tap(add, "返回");
		// Holding the add button records into addrecord.amr in the data directory.
		byte[] voice = Host.record(add, R.id.btn_add_record, new File(DATA + "addrecord.amr"), 101);
		Host.type(add, "edit_add_record", "谢谢");
		Host.tap(add, "完成");
		// The add screen closes itself once the upload ends; returns() then hands its result back
		// to the clip list.
		Host.waitFor(add::isFinishing);
		Host.returns(clips, add);
		lists(clips, "谢谢");
		JSONArray audios = SpuuServer.get().list("collection", "audios");
		JSONObject clip = audios.getJSONObject(audios.length() - 1);
		String url = clip.getString("url");
		assertEquals(new String(voice, "ISO-8859-1"), Host.fetch(url, "ISO-8859-1"));

		// The clip screen's list is a grid, so the test waits for laid-out children and clicks the
		// play button of a real child rather than an adapter-built row.
		ViewGroup grid = (ViewGroup) list(clips);
		Host.waitFor(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).findViewById(R.id.btn_record_play).performClick();
		// The screen keeps a player object whose mediaPlayer field is the Android player; both
		// fields are read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(clips, "player"), "mediaPlayer");
		Host.waitFor(player::isPlaying);
		// The player's source is the server URL saved for the new clip.
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());

		rowView(clips, 1).findViewById(R.id.btn_record_del).performClick();
		Host.tap(clips, "确认");
		Host.waitFor(() -> !listed(clips, "新年快乐"));
		// find searches the same array object the test already holds, so a null result shows that
		// the server removed the entry.
		assertNull(SpuuServer.find(audios, "title", "新年快乐"));

		// Choosing a clip returns it to the give form, which then shows the clip's length in
		// seconds after a slash.
		rowView(clips, 0).findViewById(R.id.btn_record_choice).performClick();
		Host.returns(give, clips);
		Host.awaitText(give, "/" + clip.getString("second"));
		give.findViewById(R.id.present_player).performClick();
		Host.waitFor(() -> ReflectionHelpers.getField(give, "mediaPlayer") != null);
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(give, "mediaPlayer")).isPlaying());
	}

	/** Job 5: message templates: writes one, edits one, deletes one, chooses one for the gift. */
	@Test
	public void writesEditsDeletesAndChoosesMessageTemplates() throws Exception {
		Activity give = giveForm();
		give.findViewById(R.id.img_txt_info).performClick();
		Activity texts = Host.follow();
		assertEquals(TextInfoActivity.class, texts.getClass());
		lists(texts, "祝你生日快乐！");
		Host.tap(texts, "添加");
		Activity write = Host.follow();
		assertEquals(TextEditActivity.class, write.getClass());
		Host.type(write, "edit_content", "新年好");
		Host.tap(write, "完成");
		Host.waitFor(write::isFinishing);
		Host.returns(texts, write);
		lists(texts, "新年好");

		// After the add, row 2 is the birthday template, as the edit form's starting text
		// confirms.
		rowView(texts, 2).findViewById(R.id.img_edit).performClick();
		Activity edit = Host.follow();
		assertEquals("祝你生日快乐！", text(edit, R.id.edit_content));
		Host.type(edit, "edit_content", "生日快乐，天天开心");
		Host.tap(edit, "完成");
		Host.waitFor(edit::isFinishing);
		Host.returns(texts, edit);
		lists(texts, "生日快乐，天天开心");

		// a template already gone from the server keeps its row and says so
		JSONArray messages = SpuuServer.get().list("collection", "messages");
		// The newest template is removed from the server array directly, so deleting its row meets
		// a server that no longer has it.
		JSONObject gone = (JSONObject) messages.remove(messages.length() - 1);
		rowView(texts, 0).findViewById(R.id.img_del).performClick();
		Host.tap(texts, "确认");
		Host.awaitText(texts, "没有这一条");
		Host.tap(texts, "返回");
		assertTrue(listed(texts, "新年好"));
		// The template is put back, so the later count of 2 is taken after one real delete.
		messages.put(gone);

		rowView(texts, 1).findViewById(R.id.img_del).performClick();
		Host.tap(texts, "确认");
		Host.waitFor(() -> !listed(texts, "一点心意"));
		// The server's array is checked as well as the list.
		assertEquals(2, SpuuServer.get().list("collection", "messages").length());

		// Tapping a row's content picks that template and returns its text to the give form.
		rowView(texts, 1).findViewById(R.id.layout_content).performClick();
		Host.returns(give, texts);
		assertEquals("生日快乐，天天开心", text(give, R.id.edit_txtinfo));
	}

	/** Job 6: self-use of a scanned code range; then a past self-use record. */
	@Test
	public void marksARangeAsSelfUsedAndShowsAPastSelfUseRecord() throws Exception {
		Activity collect = openCollection();
		Activity list = scanned(collect, "C41001", "C41002");
		((CheckBox) list.findViewById(R.id.chb_region)).setChecked(true);
		Host.awaitText(list, "可操作物品:2");
		Host.tap(list, "完成");
		Host.tap(list, "自用");
		Activity self = Host.follow();
		assertEquals(UseSelfActivity.class, self.getClass());
		Host.awaitText(self, "共2件");
		// The equals sign in the note checks that the text reaches the reduction record unchanged.
		Host.type(self, "edit_mask", "自己用=送礼");
		Host.tap(self, "提交");
		Host.awaitText(self, "物品已记录为自用,您可以在物品历史记录查看");
		Host.tap(self, "返回");
		// Returning from the success note closes both the self-use screen and the scan list
		// beneath it.
		assertTrue(self.isFinishing());
		assertTrue(list.isFinishing());
		assertTrue(item("C41001").getBoolean("used") && item("C41002").getBoolean("used"));
		JSONArray used = SpuuServer.get().list("collection", "reductions");
		assertEquals("自己用=送礼", used.getJSONObject(used.length() - 1).getString("text"));

		Activity brand = openBrand(collect, 0);
		Host.tap(brand, "消减记录");
		lists(brand, "自己品尝");
		// Row 1 of the reductions tab is the past self-use record; it opens the same screen with
		// the note filled in and no submit button.
		row(brand, 1);
		Activity record = Host.follow();
		assertEquals(UseSelfActivity.class, record.getClass());
		Host.awaitText(record, "珍品记录");
		Host.awaitText(record, "明前龙井礼盒");
		assertEquals("自己品尝", text(record, R.id.edit_mask));
		assertNull(Host.find(Host.screen(record), "提交"));
	}

	/** Job 7: a past gift: to whom, the words, its voice; the items it gave. */
	@Test
	public void showsAPastGiftPlaysItsVoiceAndListsItsItems() throws Exception {
		Activity brand = openBrand(openCollection(), 0);
		Host.tap(brand, "消减记录");
		lists(brand, "生日快乐");
		row(brand, 0);
		Activity gift = Host.follow();
		assertEquals(PresentMsgRecordActivity.class, gift.getClass());
		Host.awaitText(gift, "王芳");
		Host.awaitText(gift, "13700000002");
		Host.awaitText(gift, "生日快乐");
		// The /00:05 length follows from the 5000 ms duration that device() gives every clip.
		Host.awaitText(gift, "/00:05");
		Host.touch(gift.findViewById(R.id.present_player));
		// The screen's player is read by reflection right after the touch, with no wait.
		MediaPlayer player = ReflectionHelpers.getField(gift, "mediaPlayer");
		assertTrue(player.isPlaying());
		// The second name row opens the list of codes that the gift took.
		gift.findViewById(R.id.nameLayout2).performClick();
		Activity items = Host.follow();
		assertEquals(ReduceCodeListActivity.class, items.getClass());
		Host.awaitText(items, "转赠信息");
		lists(items, "LJ-0016");
		lists(items, "LJ-0015");
	}

	/**
	 * Job 8: on an item's page the page's buttons give it away or use it through the bridge; voice
	 * recorded into the page's form.
	 */
	@Test
	public void theItemPageGivesAwayOrUsesThroughTheBridgeAndRecordsVoiceIntoItsForm() throws Exception {
		Activity brand = openBrand(openCollection(), 0);
		row(brand, 0);
		Activity page = Host.follow();
		// The web view is kept so the bridge object it registered can be reached.
		WebView web = Host.webView(page);
		String url = Host.loadedUrl(page);
		Host.pageFinished(page);
		Host.awaitText(page, "操作");
		// btn_save opens the page's action menu; choosing 赠送 makes the app ask the page for
		// isOwner through a javascript URL.
		page.findViewById(R.id.btn_save).performClick();
		Host.tap(page, "赠送");
		assertEquals("javascript:getVar('isOwner')", Host.loadedUrl(page));
		// The page's reply is played by calling setVar on the bridge with the quoted argument that
		// the page's own HTML passes.
		pageCalls(web, "setVar", "isOwner", argument(Host.fetch(url), "setVar"));
		Activity give = Host.follow();
		assertEquals(PresentMsgActivity.class, give.getClass());
		Host.awaitText(give, "明前龙井礼盒");
		assertEquals("LJ-0012", text(give, R.id.edit_cid_content));
		page.findViewById(R.id.btn_save).performClick();
		Host.tap(page, "自用");
		pageCalls(web, "setVar", "isOwner", argument(Host.fetch(url), "setVar"));
		Activity self = Host.follow();
		assertEquals(UseSelfActivity.class, self.getClass());
		Host.awaitText(self, "明前龙井礼盒");

		// The page is reported finished at its #record fragment, after which its buttons drive the
		// recorder.
		Host.pageFinished(page, url.replace("#ks_button:1", "#record"));
		Host.tap(page, "录音");
		File file = new File(DATA + "song.amr");
		byte[] voice = Host.amr(40);
		// The test writes the clip into the recorder's file between the two taps of 录音, so
		// stopping finds these bytes.
		Files.write(file.toPath(), voice);
		Host.tap(page, "录音");
		Host.tap(page, "完成");
		String js = Host.loadedUrl(page);
		// The clip reaches the page's record field as Base64; the javascript URL ends in void(0)
		// so the page is not replaced by the script's value.
		assertEquals("javascript:document.getElementById('record').value='"
				+ java.util.Base64.getEncoder().encodeToString(voice) + "';void(0);", js);
	}

	/** Job 8: a business card page saves its card to the phone's contacts through the bridge. */
	@Test
	public void aBusinessCardPageSavesItsCardToTheContacts() throws Exception {
		Host.login("demo", "123456");
		String url = "http://api.spuu.cn/web/1.0/u/collection/item.jsp?id=3";
		// type businessCard makes btn_save ask the page to add its contact, as the javascript URL
		// checked below shows.
		Activity page = Host.launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra(RuntimeEnvironment.getApplication().getString(R.string.intent_weburl), url)
				.putExtra("backname", 11).putExtra("type", "businessCard"));
		Host.pageFinished(page);
		Host.awaitText(page, "名片详情");
		page.findViewById(R.id.btn_save).performClick();
		WebView web = Host.webView(page);
		assertEquals("javascript:addContactForAll();", Host.loadedUrl(page));
		// addContact is called with the quoted argument taken from the page's HTML, as the page's
		// script would call it.
		pageCalls(web, "addContact", argument(Host.fetch(url), "addContact"));
		Activity card = Host.follow();
		assertEquals(ContactSaveActivity.class, card.getClass());
		assertEquals("茗香龙井", text(card, R.id.edit_name));
		Host.type(card, "edit_mobile", "13700000009");
		Host.tap(card, "完成");
		Host.waitFor(card::isFinishing);
		// The shadow resolver records each insert statement; their values are joined into one
		// string to search for the name and the typed number.
		ShadowContentResolver contacts = shadowOf(card.getContentResolver());
		String saved = "";
		for (ShadowContentResolver.InsertStatement row : contacts.getInsertStatements())
			saved += row.getContentValues() + "\n";
		assertTrue(saved, saved.contains("茗香龙井"));
		assertTrue(saved, saved.contains("13700000009"));
	}

	/** A code range's items come 10 a page, and more appends the next page; the others say why not. */
	@Test
	public void aRangesItemListAppendsTheNextPage() throws Exception {
		Host.login("demo", "123456");
		final Activity items = Host.launch(new Intent(RuntimeEnvironment.getApplication(), RegionListActivity.class)
				.putExtra("ishandler", true).putExtra("startcode", QR + "LJ26000001").putExtra("endcode", "LJ26000016"));
		Host.awaitText(items, "数量:12");
		assertEquals(10, rows(items));
		more(items);
		Host.waitFor(() -> rows(items) == 12);
		// Rows are numbered from 1 with the newest code first: row 0 is LJ-0012 and row 11 is
		// LJ-0001, and each text ends with a newline.
		assertEquals("1、\n明前龙井礼盒\nLJ-0012\n", rowText(items, 0));
		assertEquals("12、\n明前龙井礼盒\nLJ-0001\n", rowText(items, 11));
		// Without ishandler the screen lists the range's items that the user cannot act on, 4
		// here, each row giving its reason.
		Activity others = Host.launch(new Intent(RuntimeEnvironment.getApplication(), RegionListActivity.class)
				.putExtra("startcode", "LJ26000001").putExtra("endcode", "LJ26000016"));
		Host.awaitText(others, "数量:4");
		assertEquals("3、\n明前龙井礼盒\n该物品已自用\n", rowText(others, 2));
	}

	// ---- the way in ----

	/** From the start: log in, the User centre tab, my collection. */
	private static Activity openCollection() throws Exception {
		MainActivity main = (MainActivity) Host.login("demo", "123456");
		// The user centre tab's content runs as the embedded activity Module4 in the main screen's
		// local activity manager.
		main.tabClickFour();
		// Idling creates the tab's activity before its view is searched.
		Host.idle();
		main.getLocalActivityManager().getActivity("Module4").findViewById(R.id.usercenter_list_collect).performClick();
		// awaitNext returns the collection screen that the click started.
		return Host.awaitNext();
	}

	private static Activity openBrand(Activity collect, int row) throws Exception {
		lists(collect, "(数量:");
		row(collect, row);
		Activity brand = Host.follow();
		assertEquals(PresentBrandListActivity.class, brand.getClass());
		// An empty text matches any row, so this waits until at least one row has loaded.
		lists(brand, "");
		return brand;
	}

	/** The batch scan from the collection screen: the camera sees the codes one by one; "finish" lists them. */
	private static Activity scanned(Activity collect, String... codes) throws Exception {
		lists(collect, "(数量:");
		Host.tap(collect, "专属操作");
		final CaptureContinueActivity scan = (CaptureContinueActivity) Host.follow();
		// The camera surface is reported ready before the scanner is shown any codes.
		Host.surfaceReady(scan.getWindow().getDecorView());
		scan.findViewById(R.id.btn_cut).performClick();
		for (int i = 0; i < codes.length; i++) {
			// n is the scan list's size expected after this code, so each code is seen only once
			// the previous one has been taken.
			final int n = i + 1;
			Host.cameraSees(scan, QR + codes[i], () -> scan.getListScan().size() == n);
		}
		// Finish is pressed only after the map of pending codes is empty.
		Host.waitFor(() -> scan.getCodemap().isEmpty());
		scan.findViewById(R.id.btn_finish).performClick();
		Activity list = Host.follow();
		assertEquals(ScanPresentListActivity.class, list.getClass());
		return list;
	}

	/** The give-away form for a scanned item. */
	private static Activity giveForm() throws Exception {
		// Only one code is scanned, so the form carries a single item.
		Activity list = scanned(openCollection(), "C41001");
		Host.tap(list, "完成");
		Host.tap(list, "赠送");
		return Host.follow();
	}

	/** The give-away form as the scan list opens it for one more of the user's items. */
	private static Activity giveFormFor(String code) throws Exception {
		com.veltanex.spuu.model.CollectionScan item = new com.veltanex.spuu.model.CollectionScan();
		item.setCode(code);
		item.setTitle("花漾面霜礼盒");
		com.veltanex.spuu.model.CollectionScan scan = new com.veltanex.spuu.model.CollectionScan();
		// The scan holds its one item in a mutable list; the title is set because the form shows
		// it.
		scan.setList(new java.util.ArrayList<>(java.util.Collections.singletonList(item)));
		return Host.launch(new Intent(RuntimeEnvironment.getApplication(), PresentMsgActivity.class)
				.putExtra("scan", scan).putExtra("from", "ScanPresentListActivity"));
	}

	// ---- the host's apps: camera, crop, gallery, contacts, recorder ----

	/** The intent that the app started last for a result. */
	private static Intent next(Activity a) {
		// peek leaves the intent queued, so answer() can still take it with getNext.
		ShadowActivity.IntentForResult i = shadowOf(a).peekNextStartedActivityForResult();
		return i.intent;
	}

	/** The outside app that the activity started for a result answers RESULT_OK. */
	private static void answer(Activity a, Intent data) {
		// getNext consumes the pending intent, so each answer() matches one started activity, in
		// order.
		ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(i.intent, Activity.RESULT_OK, data);
		// Idling runs the work of the activity's result handling before the test looks at the
		// screen.
		Host.idle();
	}

	/** The camera writes a photo of that size. */
	private static void photo(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		// A blank RGB image: only its size matters to the crop and the width checks.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	/** The system's crop app: the centre square of the image, scaled to outputX x outputY. */
	private static void cropApp(Intent crop) throws Exception {
		BufferedImage in = ImageIO.read(new File(crop.getData().getPath()));
		// side is the shorter edge and out is outputX when the intent has it, else side; for
		// 1600x1200, side is 1200.
		int side = Math.min(in.getWidth(), in.getHeight()), out = crop.getIntExtra("outputX", side);
		BufferedImage square = new BufferedImage(out, out, BufferedImage.TYPE_INT_RGB);
		// The square starts at ((w - side) / 2, (h - side) / 2), which is (200, 0) for 1600x1200,
		// and is drawn scaled to out x out.
		square.getGraphics().drawImage(in.getSubimage((in.getWidth() - side) / 2, (in.getHeight() - side) / 2, side, side),
				0, 0, out, out, null);
		// The result goes to the file named by the crop intent's EXTRA_OUTPUT, where the form
		// reads it.
		ImageIO.write(square, "jpg", new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
	}

	/** The device's contacts (one, with one phone) and media store (the gallery's photo). */
	public static class Device extends ContentProvider {
		/**
		 * Path returned for every media store query; the test sets it before answering the
		 * gallery. It is static because the provider instance is created by Robolectric.
		 */
		static String photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Media store URIs get one row whose DATA column holds photo.
			if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				c.addRow(new Object[] { photo });
				return c;
			}
			// Contact URIs get contact 7 with a name and a has-phone flag of 1.
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { 7, "王小明", 1 });
				return c;
			}
			// Any other URI is treated as the phone query: it returns a number row only when the
			// selection ends in "= 7", otherwise an empty cursor.
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			if (selection.endsWith("= 7"))
				c.addRow(new Object[] { "+86 137 0000 0008" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ---- the web page ----

	/**
	 * The page calls the bridge that the app registered as "android": a method the page can see on
	 * this API level, one marked @JavascriptInterface.
	 */
	private static void pageCalls(WebView web, String name, String... args) throws Exception {
		// "android" is also the name that argument() matches in the page's scripts.
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		// Every argument is a String, so the method is looked up by name with that many String
		// parameters; getMethod finds public methods only.
		Method m = bridge.getClass().getMethod(name, types);
		// A method without @JavascriptInterface could not be called by the page, so the test fails
		// on it before invoking.
		assertTrue(name + " is not visible to the page", m.isAnnotationPresent(JavascriptInterface.class));
		// The cast to Object[] spreads the strings as separate arguments instead of passing the
		// array as one.
		m.invoke(bridge, (Object[]) args);
		Host.idle();
	}

	/** The last quoted argument that the page's script passes to android.<method>. */
	private static String argument(String html, String method) {
		// Matches android.setVar('x') or android.setVar(k,'x') and captures x; the quoted text may
		// hold anything but a quote.
		Matcher m = Pattern.compile("android\\." + method + "\\((?:k,)?'([^']*)'\\)").matcher(html);
		assertTrue(html, m.find());
		return m.group(1);
	}

	// ---- lists and screens ----

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static android.graphics.drawable.BitmapDrawable drawable(Activity a) {
		// Throws ClassCastException if the photo view's drawable is not a bitmap.
		return (android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) a.findViewById(R.id.img_photo))
				.getDrawable();
	}

	/** The screen's list or grid. */
	private static AdapterView<?> list(Activity a) {
		// The ids are tried in order and the first one that is an AdapterView is used, since
		// screens name their list differently.
		for (int id : new int[] { android.R.id.list, R.id.list_show, R.id.present_gridview_id }) {
			View v = a.findViewById(id);
			if (v instanceof AdapterView)
				return (AdapterView<?>) v;
		}
		throw new AssertionError("no list");
	}

	/** The rows that the list holds, without its "more" footer. */
	private static int rows(Activity a) {
		AdapterView<?> lv = list(a);
		// Only a ListView has footers; for a grid every adapter item counts.
		int footers = lv instanceof ListView ? ((ListView) lv).getFooterViewsCount() : 0;
		// A null adapter counts as 0 rows, before the first load.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - footers;
	}

	/** A row as the list's adapter makes it (rows below the screen's edge are not laid out). */
	private static View rowView(Activity a, int position) {
		AdapterView<?> lv = list(a);
		// A null convert view makes the adapter build a new row, so positions outside the screen
		// work too.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The texts of a list's row. */
	private static String rowText(Activity a, int position) {
		return Host.texts(rowView(a, position));
	}

	/** Whether a row of the list shows the text. */
	private static boolean listed(Activity a, String text) {
		// rows() is read again on each pass, so the loop follows a list that changes while it
		// looks.
		for (int i = 0; i < rows(a); i++)
			if (rowText(a, i).contains(text))
				return true;
		return false;
	}

	/** Whether the screen's progress dialog shows. */
	private static boolean busy(Activity a) {
		// mProgressDialog belongs to the app's base activity, so every screen passed to lists()
		// must extend it.
		AlertDialog progress = ((BaseActivity) a).mProgressDialog;
		return progress != null && progress.isShowing();
	}

	/** Waits until a row of the list shows the text. */
	private static void lists(final Activity a, final String text) throws Exception {
		try {
			// Both must hold in the same check: no progress dialog, and the text in a row.
			Host.waitFor(() -> !busy(a) && listed(a, text));
		} catch (AssertionError e) {
			// The timeout is replaced with every text on the screen, so a failure shows what was
			// listed.
			throw new AssertionError("no row \"" + text + "\" in the list:\n" + Host.texts(Host.screen(a)));
		}
	}

	private static void row(Activity a, int position) {
		AdapterView<?> lv = list(a);
		// The position is passed as the row id too; the row view is built fresh by the adapter.
		lv.performItemClick(rowView(a, position), position, position);
		Host.idle();
	}

	/** Taps the list's "more" footer. */
	private static void more(Activity a) {
		ListView lv = (ListView) list(a);
		// With a footer added, the adapter's last item is the "more" footer; clicking its view
		// asks for the next page.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		Host.idle();
	}

	private static JSONObject item(String code) throws Exception {
		// The server's item entry is looked up by its code field.
		return SpuuServer.find(SpuuServer.get().list("collection", "items"), "code", code);
	}
}
