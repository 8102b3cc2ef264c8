/*
 * Checks, under the Robolectric host, that the app's parsers turn the server's JSON replies into
 * models: a login reply fills a user and the static session fields in SysParameter, the reply
 * envelope gives success and message, and scan replies give a status, a correct or an error scan,
 * or are merged into the caller's list.
 */
package com.veltanex.spuu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.sping.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.veltanex.spuu.host.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The server's replies, as the screens hand them to the parsers. */
@RunWith(HostRunner.class)
public class ParsersTest {
	static final String LOGIN = "{\"success\":1,\"message\":\"ok\",\"sid\":\"S1\",\"data\":[{\"id\":7,\"userName\":\"li\","
			+ "\"trueName\":\"Li Lei\",\"userNameType\":\"1\",\"email\":\"li@x.cn\",\"tel\":\"139\",\"birthday\":\"2000-01-01\","
			+ "\"sex\":\"1\",\"address\":\"A\",\"company\":\"C\",\"nickName\":\"L\",\"lastLoginTime\":\"2026-12-01 10:00\",\"pic\":\"p\","
			+ "\"isEmailVerified\":\"0\",\"isTelVerified\":\"1\",\"totalBalance\":12.5,\"messageCount\":3,\"notify\":1,"
			+ "\"codeImgUrl\":\"c\",\"small_pic\":\"s\"}]}";

	@Test
	public void loginReplyFillsTheUserAndTheSession() {
		// sid is static and outlives each test, so it is cleared first; the later check then
		// proves this reply set it.
		SysParameter.sid = "";
		// UserManager needs a Context, and the application from RuntimeEnvironment serves for it.
		SpUser u = new UserManager(RuntimeEnvironment.getApplication()).getUserFromJson(LOGIN);
		assertEquals(Integer.valueOf(7), u.getId());
		assertEquals("Li Lei", u.getTrueName());
		assertEquals(3, u.getMessageCount());
		assertEquals(12.5, u.getTotalBalance(), 0.001);
		assertEquals("S1", SysParameter.sid);
		assertEquals("li", SysParameter.currentUserName);
	}

	@Test
	public void envelopeTellsSuccessAndMessage() {
		MessageModel ok = MessageService.parseJsonToMessage("{\"success\":1,\"message\":\"done\"}");
		assertTrue(ok.isSuccess());
		MessageModel no = MessageService.parseJsonToMessage("{\"success\":0,\"message\":\"密码错误\"}");
		assertFalse(no.isSuccess());
		assertEquals("密码错误", no.getMessage());
		// parseJsonToMobileMessage reads the mobileMessage field into the model's message.
		assertEquals("已赠送", MessageService.parseJsonToMobileMessage("{\"success\":1,\"mobileMessage\":\"已赠送\"}").getMessage());
	}

	@Test
	public void scanRepliesSplitIntoCorrectAndWrongCodes() {
		String wrong = "{\"success\":1,\"data\":[{\"barcode\":\"C2\",\"name\":\"茶\",\"brandId\":4,\"status\":2,\"text\":\"无权限\"}]}";
		// The status of the reply's entry comes back as is, here 2; text that is not JSON gives
		// -1, as checked below.
		assertEquals(2, CollectionScanManager.parseStatus(wrong));
		CollectionScan e = CollectionScanManager.parseErrorScan(wrong);
		assertEquals("无权限", e.getErrorInfo());
		assertEquals(4, e.getBrandId());
		String right = "{\"success\":1,\"data\":[{\"barcode\":\"C1\",\"name\":\"茶\",\"status\":0,\"cid\":\"K9\"}]}";
		CollectionScan c = CollectionScanManager.parseCorrectScan(right);
		assertEquals("K9", c.getCustemerId());
		// A reply with no brandId leaves the brand id at -1.
		assertEquals(-1, c.getBrandId());
		assertEquals(-1, CollectionScanManager.parseStatus("not json"));

		// parsScan merges into the caller's own list: the entry whose code matches the reply's
		// barcode (C2) takes the error text, and no customer id is set on it.
		List<CollectionScan> list = new ArrayList<CollectionScan>();
		CollectionScan mine = new CollectionScan();
		mine.setCode("C2");
		list.add(mine);
		CollectionScanManager.parsScan(wrong, list);
		assertEquals("无权限", list.get(0).getErrorInfo());
		assertNull(list.get(0).getCustemerId());
	}
}
