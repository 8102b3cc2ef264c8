/*
 * Walks the app's ways in: consent, device id, login refusals, registration, forgot password,
 * guest mode, a stored user, the main tabs, session renewal and leaving. Each test drives a
 * screen, takes the activity it opens from Host.follow or Host.awaitNext, and asserts on its
 * class, texts, loaded address or the static SysParameter fields.
 */
package com.veltanex.spuu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.SpuuApplication;
import com.veltanex.spuu.model.SpUserNews;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.brand.MyBrandActivity;
import com.veltanex.spuu.activity.user.UserCenterActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.veltanex.spuu.host.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The app's way in, from its start: consent, device id, login, register, guest, main tabs. */
@RunWith(HostRunner.class)
public class WayInTest {
	@Before
	public void freshProcess() throws Exception {
		Host.server();
	}

	@Test
	public void consentCanBeReadAndOnceAgreedIsNotAskedAgain() throws Exception {
		Activity splash = Host.start();
		Host.tap(splash, "阅读《隐私政策》");
		Activity policy = Host.follow();
		assertTrue(policy instanceof WebViewActivity);
		// The splash's policy link opens a web screen, and agreeing is then still tapped on the
		// splash itself.
		assertEquals("https://privacy.loyalty-app.example/", Host.loadedUrl(policy));
		Host.tap(splash, "同意");
		Activity login = Host.awaitNext();
		assertTrue(login instanceof LoginActivity);
		// the login screen shows its consent and check boxes labelled, and opens the policies from theirs
		String t = Host.texts(Host.screen(login));
		// Texts come joined by newlines in screen order, and t is the assertion message, so a
		// failure prints the whole screen.
		assertTrue(t, t.contains("记住密码\n自动登录") && t.contains("我已阅读并同意\n《隐私政策》\n《用户协议》"));
		Host.tap(login, "《隐私政策》");
		// The login screen's policy link loads a different address from the splash's link.
		assertEquals("https://privacy.service.example/", Host.loadedUrl(Host.follow()));
		Host.tap(login, "《用户协议》");
		assertEquals("https://privacy.service.example/agreement.html", Host.loadedUrl(Host.follow()));

		// A second start shows no dialog and keeps running, which is how the test shows that the
		// agreement was remembered.
		Activity again = Host.start();
		assertNull(Host.dialog(again));
		assertFalse(again.isFinishing());
	}

	@Test
	public void theDeviceIdIsTheImeiElseTheAppsOwnIdThatStays() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setImei("864000000000011");
		Host.agree();
		assertEquals("864000000000011", SysParameter.imei);

		shadowOf(tm).setImei(null);
		// Clearing the static field makes the next start derive the id again instead of keeping
		// the IMEI from the first half.
		SysParameter.imei = null;
		Host.start();
		String own = SysParameter.imei;
		assertNotNull(own);
		assertNotEquals("", own);
		// the device-id service answers "not supported": the splash still goes on to the login screen
		assertTrue(Host.awaitNext() instanceof LoginActivity);
		// A further start with the IMEI still null must give back the same generated id, so the id
		// is stored rather than made anew each time.
		Host.start();
		assertEquals(own, SysParameter.imei);
	}

	@Test
	public void loginRefusesAnEmptyFieldShowsTheServersMessageAndOpensTheMainScreen() throws Exception {
		Host.agree();
		Activity login = Host.awaitNext();
		assertTrue(login instanceof LoginActivity);
		Host.type(login, "userName", "demo");
		Host.tap(login, "登录");
		// Only the user name is filled. The toast is read at once without waiting, so this refusal
		// comes before any reply.
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		Host.type(login, "passWord", "wrong-one");
		Host.tap(login, "登录");
		// The wrong password is refused with the server's own message, which is awaited; its
		// dialog is dismissed before the retry.
		Host.awaitText(login, "用户名或密码错误");

		Host.dialog().dismiss();
		Host.type(login, "passWord", "123456");
		Host.tap(login, "登录");
		assertTrue(Host.awaitNext() instanceof MainActivity);
		// A fresh BaseActivity that was never created reports the login, so that state is shared
		// rather than held by one screen.
		assertTrue(new com.veltanex.spuu.BaseActivity().isLogined());
	}

	@Test
	public void aNewUserRegistersThenLogsIn() throws Exception {
		Host.agree();
		Activity login = Host.awaitNext();
		Host.tap(login, "注册");
		Activity register = Host.follow();
		assertTrue(register instanceof RegisterActivity);
		Host.type(register, "edt_username", "wangfang");
		Host.type(register, "edt_password", "secret88");
		Host.type(register, "edt_password_again", "secret88");
		Host.tap(register, "注册");
		Activity back = Host.awaitNext();
		assertTrue(back instanceof LoginActivity);
		assertEquals("wangfang", ((TextView) back.findViewById(R.id.userName)).getText().toString());
		Host.type(back, "passWord", "secret88");
		Host.tap(back, "登录");
		assertTrue(Host.awaitNext() instanceof MainActivity);
		assertEquals("wangfang", SysParameter.currentUserName);
	}

	@Test
	public void forgotPasswordOpensItsPageForTheTypedName() throws Exception {
		Host.agree();
		Activity login = Host.awaitNext();
		Host.type(login, "userName", "demo");
		Host.tap(login, "忘记密码");
		Activity page = Host.follow();
		assertTrue(page instanceof WebViewActivity);
		assertEquals("http://api.service.example/api/uu/1.1/user/pwdForget?username=demo", Host.loadedUrl(page));
	}

	@Test
	public void aGuestEntersOnTheScanTabAndIsAskedToLogInForTheOthers() throws Exception {
		MainActivity main = (MainActivity) Host.guest();
		assertFalse(new com.veltanex.spuu.BaseActivity().isLogined());
		assertTrue(main.getLocalActivityManager().getActivity("Module2") instanceof CaptureContinueActivity);
		main.findViewById(R.id.Layout_menu4).performClick();
		Host.idle();
		assertNotNull(Host.find(Host.screen(main), "该功能需要登录后使用"));
		Host.tap(main, "返回");
		assertTrue(Host.follow() instanceof LoginActivity);
	}

	@Test
	public void aStoredUserIsLoggedInAtTheNextStartWithDetailsFromTheServer() throws Exception {
		Host.login("demo", "123456");
		// Emptying the session id and the user id while the stored login stays imitates a new
		// process, so the splash must log in again by itself.
		SysParameter.sid = "";
		SysParameter.currentUserId = 0;
		Activity splash = Host.start();
		assertTrue(splash instanceof SplashActivity);
		assertTrue(Host.awaitNext() instanceof MainActivity);
		assertTrue(new com.veltanex.spuu.BaseActivity().isLogined());
		// The real name read from the local table shows that user details were fetched and saved
		// during that start.
		assertEquals("张明", new UserManager(splash).getUserFromDB().getTrueName());
	}

	@Test
	public void theMainScreensTabsOpenTheirScreensAndShowTheUnreadCount() throws Exception {
		MainActivity main = (MainActivity) Host.login("demo", "123456");
		TextView badge = (TextView) main.findViewById(R.id.main_ti_tx_id);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		// Each tab button maps to one embedded activity, from menu1 and Module1 (home) up to menu4
		// and Module4 (the user centre).
		assertTrue(main.getLocalActivityManager().getActivity("Module1") instanceof HomePageActivity);
		main.findViewById(R.id.Layout_menu2).performClick();
		assertTrue(main.getLocalActivityManager().getActivity("Module2") instanceof CaptureContinueActivity);
		main.findViewById(R.id.Layout_menu3).performClick();
		assertTrue(main.getLocalActivityManager().getActivity("Module3") instanceof MyBrandActivity);
		main.findViewById(R.id.Layout_menu4).performClick();
		assertTrue(main.getLocalActivityManager().getActivity("Module4") instanceof UserCenterActivity);
	}

	@Test
	public void aStaleSessionIsRenewedByLoggingInAgainAndTheRequestStillAnswers() throws Exception {
		MainActivity main = (MainActivity) Host.login("demo", "123456");
		final HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getActivity("Module1");
		// Waits for the first news load, so the session id read next is one that the server
		// accepted.
		Host.waitFor(() -> !((SpuuApplication) home.getApplication()).getSpUserNewsList().isEmpty());
		final String staleSid = SysParameter.sid;
		server.SpuuServer.get().reset(); // the server forgets its sessions
		((SpuuApplication) home.getApplication()).setSpUserNewsList(new java.util.ArrayList<SpUserNews>());
		Host.tap(home, "刷新");
		// Passes only once the session id has changed and the news list is filled again, meaning
		// the refresh logged in anew and was answered.
		Host.waitFor(() -> !staleSid.equals(SysParameter.sid)
				&& !((SpuuApplication) home.getApplication()).getSpUserNewsList().isEmpty());
	}

	@Test
	public void theMenusExitAsksItsQuestionFirst() throws Exception {
		MainActivity main = (MainActivity) Host.login("demo", "123456");
		Host.choose(main, "退出");
		assertTrue(Host.texts(Host.screen(main)).startsWith("确定要退出程序吗？\n确定\n取消"));
		Host.tap(main, "取消");
		assertNull(Host.dialog(main));
	}

	@Test
	public void backTwiceLeavesTheApp() throws Exception {
		MainActivity main = (MainActivity) Host.login("demo", "123456");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press only warns with a toast and leaves the screen running.
		assertEquals(main.getString(R.string.exit_more), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// the process ends with System.exit: the host notes it instead of ending the test's JVM
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Permits every other check, so installing this manager and the rest of the run go on;
			// only exit is turned into an exception.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second back press returned without calling System.exit.
			throw new AssertionError("the app did not end");
		} catch (SecurityException ended) {
			assertEquals("exit 0", ended.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Exit threw before it returned, so a finishing screen shows that finish was called ahead
		// of System.exit.
		assertTrue(main.isFinishing());
	}
}
