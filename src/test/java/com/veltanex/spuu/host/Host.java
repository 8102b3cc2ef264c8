package com.veltanex.spuu.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.CaptureContinueActivity;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.util.StreamUtils;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Plays the device for the app under Robolectric: launches the manifest's launcher activity and the
 * activities that the app starts, grants the permissions it asks for, runs the main looper while
 * background work comes back, and reads or taps what the screen shows.
 */
public final class Host {
	private Host() {
	}

	/** Starts the replacement server (once a JVM) with fresh data, and gives the app a fresh process's state. */
	public static void server() throws Exception {
		server.SpuuServer.start();
		SysParameter.cleanSysParameter();
		SysParameter.sid = "";
		SysParameter.imei = null;
		SysParameter.currentUserId = 0;
		SysParameter.currentUserName = "";
		SysParameter.currentPassword = "";
		SysParameter.scanJson = null;
		MyConstant.isRefresh = false;
	}

	/** Types into the field with that id name. */
	public static void type(Activity a, String idName, String text) {
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * The app's way in for a registered user: starts the server and the app, agrees to the privacy
	 * policy, logs in on the login screen and returns the main screen.
	 */
	public static Activity login(String user, String password) throws Exception {
		server();
		agree();
		Activity login = awaitNext();
		type(login, "userName", user);
		type(login, "passWord", password);
		tap(login, "登录");
		Activity main = awaitNext();
		follow(); // the main screen asks for its permissions: granted
		return main;
	}

	/** Starts the app and agrees to the privacy policy on its first screen, which it returns. */
	public static Activity agree() throws Exception {
		Activity splash = start();
		tap(splash, "同意");
		return splash;
	}

	/** The way in for a guest, on a started server: agrees, looks around from the login screen, returns the main screen. */
	public static Activity guest() throws Exception {
		agree();
		tap(awaitNext(), "随便看看");
		return follow();
	}

	/** Launches the activity that the manifest marks as the launcher. */
	public static Activity start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		return launch(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		grantRequested(a);
		return a;
	}

	private static final java.util.Map<Activity, Object> answered = new java.util.WeakHashMap<Activity, Object>();

	/** The last intent that the app sent to an outside app (camera, dialer, settings, browser). */
	public static Intent outside;

	/**
	 * Launches the app's activity that the app started next, or returns null when it started none.
	 * An intent for an outside app is kept in {@link #outside}.
	 */
	public static Activity follow() throws Exception {
		Intent next;
		boolean newest = true; // started intents come newest first
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().endsWith(".PermissionRequestActivity"))
				launch(next); // the device's permission dialog: granted
			else if (isApps(next))
				return launch(next);
			else if (newest)
				outside = next;
			newest = false;
		}
		return null;
	}

	private static boolean isApps(Intent intent) {
		if (intent.getComponent() != null)
			return intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
		return false;
	}

	/** Waits for the app to start an activity (timers and replies may come later) and launches it. */
	public static Activity awaitNext() throws Exception {
		final Activity[] next = new Activity[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				next[0] = follow();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Grants what the activity asked for last and tells it so, as the device's permission dialog would. */
	public static void grantRequested(Activity a) {
		ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
		if (req == null || req == answered.get(a))
			return;
		answered.put(a, req);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
		int[] results = new int[req.requestedPermissions.length];
		java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
		idle();
	}

	/** The camera's surface comes up: tells each SurfaceView's callbacks that it was created. */
	public static void surfaceReady(View root) {
		if (root instanceof SurfaceView) {
			SurfaceView sv = (SurfaceView) root;
			for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
				cb.surfaceCreated(sv.getHolder());
		} else if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++)
				surfaceReady(g.getChildAt(i));
		}
		idle();
	}

	/**
	 * The camera sees a code: it hands the app NV21 preview frames holding it, at the camera's preview
	 * size, until the condition holds.
	 */
	public static void cameraSees(final Camera camera, BarcodeFormat format, String text, final Callable<Boolean> until)
			throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		java.util.Map<EncodeHintType, Object> hints = new java.util.HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix m = new MultiFormatWriter().encode(text, format, Math.min(w, h) * 3 / 4, Math.min(w, h) / 2, hints);
		byte[] nv21 = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		int ox = (w - m.getWidth()) / 2, oy = (h - m.getHeight()) / 2;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int mx = x - ox, my = y - oy;
				boolean black = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
				nv21[y * w + x] = (byte) (black ? 10 : 240);
			}
		final byte[] frame = nv21;
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(camera).invokePreviewCallback(frame);
				return until.call();
			}
		});
	}

	/** The Scan screen's camera sees a QR code until the condition holds. */
	public static void cameraSees(CaptureContinueActivity scan, String text, Callable<Boolean> until) throws Exception {
		Camera camera = ReflectionHelpers.getField(scan.cameraManager, "camera");
		cameraSees(camera, BarcodeFormat.QR_CODE, text, until);
	}

	/** AMR-NB data: the header and that many 20 ms frames. */
	public static byte[] amr(int frames) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('#');
		out.write("!AMR\n".getBytes(), 0, 5);
		for (int i = 0; i < frames; i++) {
			byte[] frame = new byte[32];
			frame[0] = 0x3C;
			frame[1] = (byte) i;
			out.write(frame, 0, 32);
		}
		return out.toByteArray();
	}

	/**
	 * Holds the screen's record button: the microphone fills the recorder's file with that many frames
	 * of sound; then lets go. Returns the sound.
	 */
	public static byte[] record(Activity a, int button, File file, int frames) throws Exception {
		file.getParentFile().mkdirs(); // the app's data folder on the device
		View b = a.findViewById(button);
		b.performLongClick();
		idle();
		byte[] voice = amr(frames);
		Files.write(file.toPath(), voice);
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		return voice;
	}

	/** A finger pulls the view (a pull-to-refresh list) down from its top and lets go. */
	public static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 420; y += 20)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 420, 0));
		idle();
	}

	/** The caller gets the result that the finished screen set, as the system hands it back. */
	public static void returns(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** What the server sends for that address, in UTF-8. */
	public static String fetch(String url) throws Exception {
		return fetch(url, "UTF-8");
	}

	/** What the server sends for that address, in that charset. */
	public static String fetch(String url, String charset) throws Exception {
		return fetch(new URL(url).openConnection(), charset);
	}

	/** The reply on the connection, read as the app reads its replies. */
	public static String fetch(URLConnection c, String charset) throws Exception {
		return new String(StreamUtils.read(c.getInputStream()), charset);
	}

	/** The user's wallet entry for a card on the server, shown or removed, or null. */
	public static JSONObject walletEntry(int userId, int cardId) throws Exception {
		JSONArray wallet = server.SpuuServer.get().list("cards", "wallet");
		for (int i = 0; i < wallet.length(); i++)
			if (wallet.getJSONObject(i).getInt("userId") == userId && wallet.getJSONObject(i).getInt("cardId") == cardId)
				return wallet.getJSONObject(i);
		return null;
	}

	/** The activity's web view. */
	public static WebView webView(Activity a) {
		return webView(a.getWindow().getDecorView());
	}

	private static WebView webView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	/** The address that the activity's web view was told to load last. */
	public static String loadedUrl(Activity a) {
		return shadowOf(webView(a)).getLastLoadedUrl();
	}

	/** The activity's web view has loaded the page that it was told to load last: its client hears so. */
	public static void pageFinished(Activity a) {
		pageFinished(a, loadedUrl(a));
	}

	/** The activity's web view has loaded the page at that address: its client hears so. */
	public static void pageFinished(Activity a, String url) {
		WebView web = webView(a);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background threads post their results). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Runs the main looper until the screen (the activity's shown dialog, else the activity) shows the text. */
	public static void awaitText(final Activity a, final String text) throws Exception {
		try {
			waitFor(() -> find(screen(a), text) != null);
		} catch (AssertionError e) {
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + texts(screen(a)));
		}
	}

	/** The activity's latest shown dialog, or null. */
	public static Dialog dialog(Activity a) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && c != a)
				c = ((ContextWrapper) c).getBaseContext();
			if (c == a && d.isShowing())
				return d;
		}
		return null;
	}

	/** The activity's shown dialog's views, else the activity's. */
	public static View screen(Activity a) {
		Dialog d = dialog(a);
		return d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
	}

	/** The first shown view whose text is the given text, else the first that contains it. */
	public static View find(View root, String text) {
		View v = find(root, text, true);
		return v != null ? v : find(root, text, false);
	}

	private static View find(View root, String text, boolean exact) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView) {
			String t = ((TextView) root).getText().toString();
			if (exact ? t.equals(text) : t.contains(text))
				return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text, exact);
				if (v != null)
					return v;
			}
		}
		return null;
	}

	/** Taps the text, as a finger does: the nearest clickable view that holds it takes the click. */
	public static void tap(Activity a, String text) {
		View v = find(screen(a), text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + texts(screen(a)));
		inSight(v);
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		idle();
		grantRequested(a);
	}

	/** Opens the activity's options menu and picks the item with that title. */
	public static void choose(Activity a, String title) {
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				a.onOptionsItemSelected(menu.getItem(i));
				idle();
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	/** A finger taps the middle of the view: the window's views take the touch as on a device. */
	public static void touch(View v) {
		inSight(v);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * Scrolls the view into sight as a finger does; fails unless all of it then shows in its window,
	 * and, where it takes the height it needs, as tall as it is when nothing squeezes it.
	 */
	public static void inSight(View v) {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		idle();
		int tall = 0;
		if (v.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			tall = v.getMeasuredHeight();
			v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		}
		Rect seen = new Rect();
		if (!v.getGlobalVisibleRect(seen) || seen.width() < v.getWidth() || seen.height() < v.getHeight()
				|| v.getHeight() == 0 || v.getHeight() < tall)
			throw new AssertionError(v + " lies out of sight: " + seen + " of " + v.getWidth() + "x" + v.getHeight()
					+ ", " + tall + " tall");
	}

	/** The text of the QR code that the image view shows once loaded, read with zxing as a scanner reads it. */
	public static String qr(final ImageView v) throws Exception {
		waitFor(() -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null);
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}

	/** The texts of all the rows that the list or grid's adapter holds, in order. */
	public static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		return sb.toString();
	}

	/** The texts that the shown views hold, one a line. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), sb);
		}
	}
}
